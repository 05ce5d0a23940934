package com.selbero.azimov.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.types.HeaderType;

import java.util.HashMap;
import java.util.Map;

/**
 * Details header for editing an attendee's first and last name.
 */
public class AttendeeNameSection extends HeaderSectionImpl implements FormDataProvider {

	private EditText firstNameInput;
	private EditText lastNameInput;

	/**
	 * Default constructor
	 * 
	 * @param cursor
	 *            The cursor
	 * @param callback
	 *            The callback
	 * @param item
	 *            The item
	 */
	public AttendeeNameSection(Cursor cursor, DetailsCallbacks callback,
			DataObject item) {
		super(cursor, callback, item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected View createView(ViewGroup parent) {
		// The parent is passed where bindHeaderViews expects a header view; only its context is
		// used to inflate.
		return this.bindHeaderViews(null, parent,
				this.getTextGravity(null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected View bindHeaderViews(HeaderType headerType, View headerView,
			int gravity) {
		// view header
		View header = View.inflate(headerView.getContext(),
				R.layout.attendee_edit_details_header, null);

		firstNameInput = (EditText) header
				.findViewById(R.id.first_name);
		firstNameInput.setHint(LocalizedStrings.getAddLeadFirstNameHint());
		// The text fields are prefilled from the attendee item, which must be an EventAttendee or the
		// cast fails.
		firstNameInput.setText(this.getFirstNameText());

		// The first name field takes focus as soon as the header is bound.
		firstNameInput.requestFocus();

		lastNameInput = (EditText) header
				.findViewById(R.id.last_name);
		lastNameInput.setHint(LocalizedStrings.getAddLeadLastNameHint());
		lastNameInput.setText(this.getLastNameText());

		// The theme colour is optional; when it is null the layout's own text colour is kept.
		Integer textColor = ThemeLookup
				.IntBuilder
				.create(this.getContext())
				.withResId(
						R.color.edit_details_header_textColor)
				.getInteger();
		if (textColor != null) {
			firstNameInput.setTextColor(textColor);
			lastNameInput.setTextColor(textColor);
		}

		// The TITLE header has no picture, so the picture reference is cleared before loadPicture
		// runs.
		if (this.getHeaderType() == HeaderType.TITLE) {
			// hide the placeholder
			this.picture = null;

			header.findViewById(R.id.detail_picture_bg)
					.setVisibility(View.GONE);
		} else {
			this.picture = (ImageView) header
					.findViewById(R.id.thumb);
		}

		// load the picture
		this.loadPicture(false);

		// return header
		return header;
	}

	/**
	 * Helper method for placing text into the first name field.
	 * 
	 * @return first name string
	 */
	protected String getFirstNameText() {
		return ((EventAttendee) item).getFirstName();
	}

	/**
	 * Helper method for placing text into the last name field.
	 * 
	 * @return last name string
	 */
	public String getLastNameText() {
		return ((EventAttendee) item).getLastName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<? extends String, ? extends String> collectFormData() {
		Map<String, String> formData = new HashMap<String, String>();
		// The inputs are only set after createView, so collecting before the view exists throws.
		String firstName = firstNameInput.getText().toString();
		String lastName = lastNameInput.getText().toString();

		// Empty names are omitted rather than sent as blanks.
		if (!TextUtils.isEmpty(firstName)) {
			formData.put("first_name", firstName);
		}
		if (!TextUtils.isEmpty(lastName)) {
			formData.put("last_name", lastName);
		}

		return formData;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean shouldAddDecorations() {
		// do not add label styling decorations
		return false;
	}
}
