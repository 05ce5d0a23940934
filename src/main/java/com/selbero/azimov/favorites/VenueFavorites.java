package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.data.contract.VenueContract;
import com.selbero.azimov.navigation.RankedFavoriteAction;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Collection;
import java.util.Date;

/**
 * Favorites rows for venues, keyed by serial plus pid, where pid is the current database name, so
 * each database keeps its own set of favorites.
 */
public class VenueFavorites extends DatabaseModel {
	// logging tag
	private static final String TAG = "r";

	/**
	 * Return the active value for the given event serial
	 * 
	 * @param eventSerial
	 * @return
	 */
	public static int getActive(long eventSerial) {
		// Rows with active 0 are skipped, so a cleared or missing favorite both return 0.
		Cursor c = getDatabase().query(
				"VenueFavorites",
				new String[] { "active" },
				"serial = ? AND pid = ? AND active <> 0",
				new String[] { Long.toString(eventSerial),
						StorageManager.getDbName() }, null, null, null);
		int rc = 0;
		if (c.moveToFirst()) {
			rc = c.getInt(0);
		}
		c.close();
		return rc;
	}

	/**
	 * Cycle the event interest state
	 * 
	 * @param context
	 * @param event
	 * @return
	 */
	public static int cycleState(Context context, Venue event, int active) {
		// The value wraps at the max rank: with a max rank of 4, the sequence 0, 1, 2 and 3 comes
		// back round to 0, which clears the favorite.
		int i = (active + 1) % RankedFavoriteAction.getMaxRank();
		// State 0 clears the row, state 1 creates or re-flags it, and states of 2 or more only
		// update an existing row.
		if (i == 0) {
			// Clear the state
			clearFavorite(event);
		} else if (i == 1) {
			// Flag favorite, keep active state as default
			addFavorite(event);
		} else {
			// Add interest
			setActive(context, event, i);
		}
		return i;
	}

	/**
	 * Build the production favorites query
	 * 
	 * @param context
	 * @param ids
	 * @param types
	 * @return
	 */
	public static QueryCursorLoader buildVenueQuery(Context context,
			String ids, String[] types) {
		// Core query, ordering on sort_order then name
		SqlQuery query = new SqlQuery();
		// The ids string is placed into the SQL text as it is, so it must be a comma-separated
		// list of numbers and must not be empty, or the IN clause is invalid.
		query.append("SELECT DISTINCT serial AS _id FROM venue");
		query.append(" WHERE serial IN (" + ids + ") ");
		// An empty types array adds no filter on display type.
		if (types.length > 0) {
			query.append(" AND "
					+ VenueContract.DisplayTypeColumns.DISPLAY_TYPE_KEY
					+ " IN ('" + TextUtils.join("','", types) + "')");
		}
		query.append(" ORDER BY sort_order, name");
		return new QueryCursorLoader(context, query);
	}

	/**
	 * Flag an item as a favorite
	 */
	public static void addFavorite(Venue event) {
		// Both sync flags are reset to 0, so the row counts as unsynchronised locally and
		// externally, and on first insert the venue tags are added.
		saveFavorite(event, 0, 0, 1, null);
	}

	/**
	 * Update a favorite
	 * 
	 * @param event
	 * @param synchronisedValue
	 * @param active
	 * @param timestamp
	 * @param target
	 */
	public static void updateFavorite(Venue event,
			int synchronisedValue, int active, String timestamp,
			int target) {
		// Choose which synchronisation flags to set
		switch (target) {
		// Target 0 passes 0 for both flags; any other value of synchronisedValue is ignored.
		case 0:
			// Reset both synchronisation flags
			saveFavorite(event, 0, 0, active,
					timestamp);
			break;
		// A null flag is left out of the ContentValues, so the stored column keeps its current
		// value.
		case 1:
			// Set the local synchronisation flag only
			saveFavorite(event, synchronisedValue, null, active,
					timestamp);
			break;
		case 2:
			// Set the external synchronisation flag only
			saveFavorite(event, null, synchronisedValue, active,
					timestamp);
			break;
		// Unknown targets write nothing.
		default:
			break;
		}
	}	

	/**
	 * Insert or update a favorite
	 * 
	 * @param event
	 * @param synchronised
	 * @param synchroniseExt
	 * @param active
	 * @param timestamp
	 */
	public static void saveFavorite(Venue event, Integer synchronised,
			Integer synchroniseExt, int active, String timestamp) {
		// Create the flag
		String serial = String.valueOf(event.getSerial());
		// Null flags are left out of the ContentValues, so an update leaves those columns
		// unchanged.
		ContentValues values = new ContentValues();
		if (synchronised != null) {
			values.put("synchronised", synchronised);
		}
		if (synchroniseExt != null) {
			values.put("synchronisedext", synchroniseExt);
		}		
		values.put("active", active);

		// Test for existing
		if (findActive(Controller.getContext(), event.getSerial()) == null) {
			// Test the synch
			if (synchronised != null && synchronised == 0
					&& synchroniseExt != null && synchroniseExt == 0) {
				// Add the venue tags when both flags are reset
				ProductBase.getInstance().getComponent(TagSyncService.class).addVenueTags(event);
			}
			
			// Insert
			values.put("serial", serial);
			values.put("pid", StorageManager.getDbName());
			values.put("name", event.getName());
			// The timestamp is only written on update; an insert takes whatever the table supplies
			// for it.
			getDatabase().insert("VenueFavorites", null, values);
		} else {
			// Use the given timestamp, or now
			values.put("timestamp",
					timestamp == null ? DateUtil.formatDatabaseDate(new Date())
							: timestamp);

			// Update
			getDatabase().update(
					"VenueFavorites",
					values,
					"serial = ? AND pid = ?",
					new String[] { serial, StorageManager.getDbName() });
		}
	}

	/**
	 * Mark the given list of favorites as synchronised.
	 * 
	 * @param favorites
	 */
	public static void markSynchronised(Collection<Integer> favorites) {
		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		// The ids are joined into the SQL text, so an empty collection gives "IN ()", which is
		// invalid SQL.
		getDatabase().update(
				"VenueFavorites",
				values,
				"_id IN (" + TextUtils.join(",", favorites) + ") AND pid = ?",
				new String[] { StorageManager.getDbName() });
	}

	/**
	 * Returns true if the item is in the favorites
	 * 
	 * @param context
	 * @param event
	 * @return
	 */
	public static boolean isFavorite(Context context, long event) {
		// Any active value of 1 or more counts as a favorite.
		Cursor c = getDatabase().query(
				"VenueFavorites",
				new String[] { "serial" },
				"serial = ? AND pid = ? AND active >= 1",
				new String[] { Long.toString(event),
						StorageManager.getDbName() }, null, null, null);
		boolean rc = c.moveToFirst();
		c.close();
		return rc;
	}

	/**
	 * Return the serial active value if the item has been modified.  Otherwise,
	 * return nothing
	 * 
	 * @param context
	 * @param event
	 * @return
	 */
	public static Integer findActive(Context context, long event) {
		Cursor c = getDatabase().query(
				"VenueFavorites",
				new String[] { "active" },
				"serial = ? AND pid = ?",
				new String[] { Long.toString(event),
						StorageManager.getDbName() }, null, null, null);
		// Null means no row exists for this serial and pid, which is different from a row with
		// active 0. If there are several rows, the last one read wins.
		Integer active = null;
		if (c != null) {
			while (c.moveToNext()) {
				active = c.getInt(0);
			}
			c.close();
		}
		return active;
	}

	/**
	 * Remove the associated favorite
	 * 
	 * @param serial
	 */
	public static void removeFavorite(long serial) {
		// This builds a Venue holding only the serial, which is all clearFavorite reads. The row
		// is kept with its flags reset, not deleted.
		clearFavorite(new Venue(serial));
	}

	/**
	 * Set the active state
	 * 
	 * @param context
	 * @param event
	 * @param active
	 */
	public static void setActive(Context context, Venue event, int active) {
		ContentValues values = new ContentValues();
		values.put("active", active);
		values.put("synchronised", 0);
		values.put("synchronisedext", 0);
		values.put("timestamp", DateUtil.formatDatabaseDate(new Date()));
		// Only existing rows are updated; if no row exists, nothing is created.
		getDatabase().update(
				"VenueFavorites",
				values,
				"serial = ? AND pid = ?",
				new String[] { String.valueOf(event.getSerial()),
						StorageManager.getDbName() });
	}

	/**
	 * Reset the given event.
	 * 
	 * @param event
	 */
	public static void clearFavorite(Venue event) {
		ContentValues values = new ContentValues();
		// The sync flags are reset as well, so the clear is picked up by both sync passes.
		values.put("active", "0");
		values.put("synchronised", "0");
		values.put("synchronisedext", "0");		
		values.put("timestamp", DateUtil.formatDatabaseDate(new Date()));
		getDatabase().update(
				"VenueFavorites",
				values,
				"serial = ? AND pid = ?",
				new String[] { String.valueOf(event.getSerial()),
						StorageManager.getDbName() });
	}

	/**
	 * Get a projection to be used in querying the venue favorites table.
	 * 
	 * @return
	 */
	public static String getProjection() {
		return UserDataDatabase.queryJoinedColumn("VenueFavorites", "serial",
				"pid", "active");
	}

	/**
	 * Get a cursor to all unsynchronised favorites
	 * 
	 * @return
	 */
	public static Cursor getUnsynchronisedCursor() {
		// The cursor stays open; the caller must close it.
		return getDatabase().query("VenueFavorites",
				new String[] { "_id", "serial", "timestamp", "active" },
				"pid = ? AND synchronised=0",
				new String[] { StorageManager.getDbName() }, null, null, null);
	}

	/**
	 * Get a cursor to all favorites not yet synchronised externally
	 * 
	 * @return
	 */
	public static Cursor getUnsynchronisedExtCursor() {
		// The cursor stays open; the caller must close it.
		return getDatabase().query("VenueFavorites",
				new String[] { "_id", "serial", "timestamp", "active" },
				"pid = ? AND synchronisedext=0",
				new String[] { StorageManager.getDbName() }, null, null, null);
	}
}
