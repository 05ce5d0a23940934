/*
 * Tab model for detail screens: it reads each details_display_tabs row together with the display
 * styles of its details_display rows. loadTabs builds the list for one display type, turning each
 * style key into a holder through the DetailProvider screen. findTabIdForItem searches that list
 * for the tab holding a given style. Instances travel as Parcels, and equality uses only the id.
 */
package com.selbero.azimov.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.core.app.ProductBase;
import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class of tab row in database
 *
 */
public class Section implements Parcelable {

    private long id;

    private String name;

    private List<DetailsDisplayQueries.StyleHolder> items;

    public Section(long id, String name, List<DetailsDisplayQueries.StyleHolder> items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    public Section(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // Reads fields in the order writeToParcel writes them: id, name, then the item list.
        items = in.readArrayList(DetailsDisplayQueries.StyleHolder.class.getClassLoader());
    }

    /**
     * Returns the id of the first tab, in sort order, with a holder whose style equals the given
     * one, or -1 if none has it.
     */
    public static long findTabIdForItem(DataObject item, DetailsDisplayQueries.DetailsStyle style) {
        long id = -1;
        ArrayList<Section> sections = Section.loadTabs(item
                .getDetailsDisplayType());

        // Loop over all sections and check if the style is in it
        for (Section section : sections) {
            List<DetailsDisplayQueries.StyleHolder> list = section.getItems();

            if (list != null) {
                for (DetailsDisplayQueries.StyleHolder holder : list) {
                    if (style.equals(holder.getStyle())) {
                        id = section.getId();
                        break;
                    }
                }

                // Only a positive id ends the search, so a match on a tab with id 0 does not stop
                // the loop.
                if (id > 0) {
                    return id;
                }
            }
        }
        return id;
    }

    public static ArrayList<Section> loadTabs(String type) {
        ArrayList<Section> listTabs = new ArrayList<>();

        // Without the tabs table the result is an empty list.
        if (SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "details_display_tabs")) {
            DetailProvider provider = ProductBase.getInstance().getScreen(
                    DetailProvider.class);

            SqlQuery q = new SqlQuery();
            // One row per tab with a comma list of the style keys of its display rows of the given
            // type.
            q.append("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");
            q.addArg(type);

            Cursor c = DatabaseManager.getOpenDatabase().runQuery(q);

            if (c != null) {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    String name = c.getString(1);
                    // The split keys keep the order GROUP_CONCAT gave them, and each key is looked
                    // up through the provider.
                    String[] uuids = c.getString(2).split(",");

                    List<DetailsDisplayQueries.StyleHolder> items = new ArrayList<>(uuids.length);

                    for (String uuid : uuids) {
                        items.add(provider.getDisplayStyle(uuid));
                    }

                    listTabs.add(new Section(id, name, items));
                }

                c.close();
            }
        }

        return listTabs;
    }

    public long getId() {
        return id;
    }

    public List<DetailsDisplayQueries.StyleHolder> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two sections are equal when their ids match; names and items are not compared.
        return (o instanceof Section) && ((Section) o).id == id;
    }

    @Override
    public int hashCode() {
        // Casts the long id to int, so ids that differ only in the high 32 bits get the same hash.
        return (int) this.id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
