/*
 * Holds the detail sections for the model object that the host's navigation resolves to, and ties
 * them to the host's lifecycle. loadSections maps each row of the details-display query to a
 * section with a factory from the DetailProvider. It keeps the header apart, drops sections that
 * fail the visibility check, and hands lifecycle-aware sections to the host on the main thread.
 * The list is rebuilt and swapped in whole; clearSections, detachSections and getSections act on
 * whichever list is current.
 */
package com.selbero.azimov.menu;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;

import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.details.DetailsData;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.sections.HeaderSectionImpl;
import com.selbero.azimov.services.ProfileDataLoader;
import com.selbero.azimov.util.AccessChecks;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import androidx.fragment.app.FragmentActivity;

public class SectionManager implements DetailsData {
	protected List<DetailsRow> sections = new Vector<DetailsRow>();
	protected HeaderSectionImpl header;

	protected final DetailsCallbacks host;
	protected final DetailProvider factoryProvider;
	protected final Context context;
	protected final DataObject user;

	public SectionManager(DetailsCallbacks host, DetailProvider provider) {
		this.host = host;
		factoryProvider = provider;
		context = this.host.getActivity().getApplicationContext();
		user = loadUser();
		// With no navigation or no resolved model the user is null and no profile load starts.
		// getTitle needs a non-null user.
		if (user != null) {
			startAttendeeSync();
		}
	}

	private void addSectionItem(final DetailsRow section) {
		addSection((LifecycleListener) section);
	}

	private void startAttendeeSync() {
		// Only attendee objects are refreshed, and only once the event base is ready. The id is
		// passed as its decimal string.
		if (user.isOfType("attendee")
				&& ProfileDataLoader.isEventbaseReady()) {
			final ProfileDataLoader manual = new ProfileDataLoader(
					user.getId() + "");
			manual.load();
		}
	}

	private DataObject loadUser() {
		final Nav nav = host.getNavigation();
		return nav == null ? null : nav.resolveModel();
	}

	private Cursor queryItems() {
		return DetailsDisplayQueries.queryDetailsDisplay(
				user, null);
	}

	protected CursorMapper createSectionFactory() {
		return factoryProvider.createDetailsSection(user, host);
	}

	@Override
	public void populateMenu(Menu menu) {
	}

	/**
	 * Subclasses can override to do additional work
	 */
	protected void addSection(LifecycleListener details) {
		host.addListener(details);
		// The sections are loaded in the background, after the screen has started: like the
		// header, a section added to a started screen gets its start now (its bus registration).
		androidx.fragment.app.Fragment screen = host.getFragmentReference().get();
		if (screen != null && screen.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
			details.onStart();
		}
	}

	@Override
	public void clearSections() {
		synchronized (sections) {
			for (int i = 0; i < sections.size(); i++) {
				DetailsRow row = sections
						.get(i);
				row.clear();
			}
		}
		if (header != null) {
			header.clear();
		}
	}

	public FragmentActivity getActivity() {
		return host.getActivity();
	}

	@Override
	public void detachSections() {
		synchronized (sections) {
			for (int i = 0; i < sections.size(); i++) {
				DetailsRow row = sections
						.get(i);
				row.detach();
			}
			// Emptying the list after detaching makes later clear or detach calls do nothing.
			sections.clear();
		}
	}

	@Override
	public DataObject getUser() {
		return user;
	}

	@Override
	public void loadSections() {
		Cursor items = null;
		try {
			final List<DetailsRow> newSections = new Vector<DetailsRow>();
			items = queryItems();
			final CursorMapper factory = createSectionFactory();
			while (items.moveToNext()) {
				DetailsRow section = factory.map(items);
				if (section != null) {
					if (section instanceof HeaderSectionImpl) {
						// The header is kept out of the list. If several rows map to headers the
						// last one wins, and a query with no header row leaves the previous header
						// in place.
						header = (HeaderSectionImpl) section;
					} else if (AccessChecks.isVisible(section)) {
						if (section instanceof LifecycleListener) {
							// Registering a listener touches the host and the fragment lifecycle,
							// so it is posted to the main thread while the cursor loop continues
							// here.
							Util.runOnMainThread(() -> addSectionItem(section));
						}
						newSections.add(section);
					}
				}
			}
			// The old list is replaced only after the whole cursor has been read, so an
			// IllegalArgumentException part way through keeps the previous sections.
			sections = newSections;
		} catch (IllegalArgumentException e) {
			Logger.debug(this, "createSections " + e.getMessage());
		} finally {
			CursorUtils.closeCursor(items);
		}
	}

	@Override
	public List<DetailsRow> getSections() {
		// The view wraps the list current at call time. A later loadSections assigns a new list,
		// so views obtained earlier keep showing the old one.
		return Collections.unmodifiableList(sections);
	}

	@Override
	public String getTitle() {
		return user.getTitle();
	}

	@Override
	public HeaderSectionImpl getHeader() {
		return header;
	}
}
