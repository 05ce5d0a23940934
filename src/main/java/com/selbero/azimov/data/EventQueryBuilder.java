/*
 * Collects event filters through chained setters into fields where null, false or -1 mean "not
 * set", then turns them into one SqlQuery when buildQuery runs. buildQuery appends joins first,
 * then a WHERE chain, a GROUP BY and an optional ORDER BY. Which joins are added depends on which
 * filters are set and on which optional tables (Allowed, event_category_closure,
 * event_top_filter_links) exist in the open database. Bound values go through addArg in the same
 * order as their placeholders are appended. buildLoader wraps a freshly built query in a
 * QueryCursorLoader, so every setter call must come before it.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.GlobalStats;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

/**
 * Build events queries
 */
public class EventQueryBuilder {

    Event.TimeStatus type;
    Date startDate;
    Date endDate;
    Long[] speakerIds;
    Location location;
    /**
     * Only read when a location is set, as the distance handed to GlobalStats.getBoundingBox.
     */
    double radius = -1;
    /**
     * -1 means no price filter. 0 keeps free events and 1 keeps paid ones. Any other value adds no
     * condition.
     */
    int priceFilter = -1;
    /**
     * -1 means unset. Otherwise this is the top filter serial, matched through the link table or
     * through the event column.
     */
    long topFilter = -1;
    String topFilterIds;
    Context context;
    boolean whatsOnOnly = false;
    String categoryIds;
    String orderBy;
    String extraWhere;
    boolean hasParent = false;

    // when true, child events are not filtered out
    boolean excludeChildren = false;
    /**
     * Window length in seconds; -1 disables the window filter.
     */
    private long lastHours = -1;

    /**
     * -1 disables the parent category filter. Any value of 0 or more joins the category closure.
     */
    private long parentCategoryRef = -1;

    /*
     * build a new query builder for the current controller
     * context
     */
    public EventQueryBuilder() {
        // The context is taken once here and is only used by buildLoader.
        context = Controller.getContext();
    }

    public EventQueryBuilder setRadius(double radiusInMeters) {
        radius = radiusInMeters;
        return this;
    }

    public EventQueryBuilder setPriceFilter(int filter) {
        priceFilter = filter;
        return this;
    }

    /*
     * Only include events that overlap the period of the given length (in seconds) that ends now
     */
    public EventQueryBuilder setLastHours(long hours) {
        lastHours = hours;
        return this;
    }

    /*
    * set a time filter (happening "now" or "in the future")
    */
    public EventQueryBuilder setTimeFilter(Event.TimeStatus timefilter) {
        this.type = timefilter;
        return this;
    }

    // set the normalized category list string
    public EventQueryBuilder setCategoryIds(String ids) {
        this.categoryIds = ids;
        return this;
    }

    public EventQueryBuilder setParentCategory(long parentRef) {
        this.parentCategoryRef = parentRef;
        return this;
    }

    public EventQueryBuilder setSpeakerIds(Collection<Long> ids) {
        // Copies the collection into an array; a null collection throws here.
        speakerIds = ids.toArray(new Long[ids.size()]);
        return this;
    }

    public EventQueryBuilder setStartDate(Date start) {
        this.startDate = start;
        return this;
    }

    public EventQueryBuilder setWhatsOnOnly(boolean whatson) {
        this.whatsOnOnly = whatson;
        return this;
    }

    public EventQueryBuilder setSpeakerIdArray(Long[] speakerIds) {
        this.speakerIds = speakerIds;
        return this;
    }

    public QueryCursorLoader buildLoader() {
        // Builds a new query on each call, so the loader sees the filters as they are at this
        // moment.
        return new QueryCursorLoader(context, buildQuery());
    }

    public EventQueryBuilder setTopFilter(long topFilterRef) {
        this.topFilter = topFilterRef;
        return this;
    }

    public EventQueryBuilder setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public EventQueryBuilder setEndDate(Date end) {
        this.endDate = end;
        return this;
    }

    /*
     * only include events that are not the parent of another event
     */
    public EventQueryBuilder setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
        return this;
    }

    /*
    * build a simple sql query object
    */
    public SqlQuery buildQuery() {
        SqlQuery query = new SqlQuery();

        // Stays null without a location. Every later use of box sits behind the same location
        // check.
        RectF box = null;
        if (location != null) {
            box = GlobalStats.getBoundingBox(location, radius);
        }
        String allowedClause = "";
        // The Allowed table is optional. When it is present, the inner join drops events without
        // an Allowed row and the allowed column is added to the select list.
        boolean hasAllowed = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "Allowed");
        if (hasAllowed) {
            allowedClause = ", allowed";
        }
        String selection = "SELECT DISTINCT " + Event.columns().join() + allowedClause + " FROM event";
        query.append(selection);

        if (hasAllowed) {
            query.append(" JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // when there is a category filter with more than one filter applied
        // and the event must have all of these filters applied, we need
        // to do something more complicated than a straight join.

        boolean categoryAndJoin = !TextUtils.isEmpty(categoryIds) && categoryIds.contains(",")
                && AppConfig.isScheduleCategoryFilterAnd()
                && SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "event_category_closure");


        // AND mode is used only for a comma-separated list, with the config switch on and the
        // closure table present. Otherwise the ids go into the plain IN join below, which keeps
        // events linked to any one of them.
        if (!categoryAndJoin || parentCategoryRef > -1) {
            // join the category closure to each event since the parent category can
            // be used to find child events
            if (parentCategoryRef > -1) {
                // Closure rows tie each category to its ancestors, so the parent_ref condition
                // added later matches events filed anywhere under the given category. One event
                // can yield several rows here, which the final GROUP BY collapses.
                query.append(
                        " JOIN event_event_category_links as eeclsub"
                                + " ON event.serial = eeclsub.event "
                        + " JOIN event_category_closure AS closure"
                                + " ON eeclsub.event_category = closure.child_ref ");
            }

            if (!categoryAndJoin && !TextUtils.isEmpty(categoryIds)) {
                // The ids are inserted as text, so categoryIds must already be a comma-separated
                // list of serials such as "3,8".
                query.append(" JOIN event_event_category_links ON event.serial = event_event_category_links.event"
                        + " AND event_event_category_links.event_category IN (" + categoryIds + ")");
                query.append(" JOIN event_category ON event_category.serial = event_event_category_links.event_category");
            }
        }

        boolean categoryColors = AppConfig.isEnableCategoryColorInSchedule();
        if (categoryColors) {
            // Without LEFT, events lacking a category link are removed by the join itself. Even
            // with LEFT, the background_color condition further down removes rows whose joined
            // category has no color.
            boolean leftJoin = AppConfig.isCategoryColorInScheduleAllowLeftJoin();

            query.append(((leftJoin) ? " LEFT" : "") + " JOIN event_event_category_links AS main_event_event_category_links"
                    + " ON main_event_event_category_links.event = event.serial");
            query.append(((leftJoin) ? " LEFT" : "") + " JOIN event_category" +
                    " AS main_event_category" +
                    " ON main_event_category.serial" +
                    " = main_event_event_category_links.event_category");
        }

        // Venue joins are LEFT joins, so events without a venue are kept.
        query.append(" LEFT JOIN venue ON event.venue = venue.serial");
        query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // link to parent or child events so they can be filtered out below
        if (hasParent) {
            // Joining on event_parent finds events that have children, and the IS NULL check below
            // keeps only those without any. The other branch joins on event_child so that events
            // which are children get dropped.
            query.append(" LEFT JOIN event_event_links ON event_event_links.event_parent = event.serial");

        } else if (!excludeChildren) {
            query.append(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
        }

        final String TOP_FILTER_LINK_TABLE = "event_top_filter_links";
        boolean topFilterJoin = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), TOP_FILTER_LINK_TABLE);
        // When the link table exists, a top filter is matched through this join. Without it, the
        // event.top_filter_ref condition further down is used instead.
        if (topFilter != -1 && topFilterJoin) {
            query.append(" JOIN " + TOP_FILTER_LINK_TABLE
                    + " ON " + TOP_FILTER_LINK_TABLE + ".event = event.serial"
                    + " AND " + TOP_FILTER_LINK_TABLE + ".top_filter = " + topFilter);
        }

        // Append any extra JOIN clauses
        if (!TextUtils.isEmpty(extraWhere))
            query.append(extraWhere);

        // WHERE 1 is always true, so each following condition can start with AND.
        query.append(" WHERE 1");

        if (whatsOnOnly) {
            query.append(" AND event.show_whatson=1");
        }

        if (type != null) {
            // NOW keeps events running at the current database time and FUTURE keeps those not yet
            // started. Any other status adds nothing.
            switch (type) {
                case NOW:
                    query.append(" AND event.time_start <= datetime('now')"
                            + " AND event.time_stop >= datetime('now')");
                    break;

                case FUTURE:
                    query.append(" AND event.time_start > datetime('now')");
                    break;

            }
        }

        if (startDate != null) {
            // ?1 and ?2 take the first two args. Later plain ? placeholders are numbered after the
            // largest index used so far, so addArg calls must follow append order.
            query.append(" AND event.time_start >= ?1"
                    + " AND event.time_start < ?2");

            query.addArg(DateUtil.formatDatabaseDate(startDate));

            // default end date of one day later
            if (endDate == null) {
                // A start at 00:00 gives an end at 00:00 the next day (86,400,000 ms later), with
                // the start inclusive and the end exclusive. The default is written back to
                // endDate, so it stays for later builds on this builder.
                endDate = new Date(startDate.getTime() + DateUtils.DAY_IN_MILLIS);
            }

            query.addArg(DateUtil.formatDatabaseDate(endDate));

        }

        if (topFilter != -1 && !topFilterJoin)
            query.append(" AND event.top_filter_ref=" + topFilter);

        if (!TextUtils.isEmpty(topFilterIds))
            query.append(" AND event.top_filter_ref IN (" + topFilterIds + ")");


        // optional category filter by parent
        if (parentCategoryRef > -1) {
            // Pairs with the closure join added above; the value is bound as a string.
            query.append(" AND closure.parent_ref = ?");
            query.addArg("" + (parentCategoryRef));
        }

        if (categoryAndJoin) {
            // Each top-level category (parent_ref 0 or NULL) scores 0 if none of the chosen ids
            // lie under it. It scores 1 if the event is linked to a chosen id under it, and
            // -5000000 otherwise, so the sum is positive only when every group holding a chosen id
            // is matched. Example with ids 5 and 7: if 5 is under root A and 7 under root B, an
            // event linked only to 5 sums to 1 - 5000000 and is dropped. If both ids are under A,
            // that event sums to 1 and stays.
            query.append(" AND (SELECT Sum(CASE WHEN (SELECT Count() " +
                    "           FROM   event_category_closure AS closure " +
                    "           WHERE  ec.serial = closure.parent_ref " +
                    "                  AND closure.child_ref IN ("+ categoryIds +")) " +
                    "                 ==  0 " +
                    "                 THEN  0 " +
                    "                 WHEN (SELECT Count() " +
                    "           FROM   event_category_closure AS closure " +
                    "                  JOIN event_event_category_links AS eecl_filter " +
                    "                    ON closure.child_ref = " +
                    "                       eecl_filter.event_category " +
                    "                       AND eecl_filter.event = event.serial " +
                    "           WHERE  ec.serial = closure.parent_ref " +
                    "                  AND closure.child_ref IN ("+ categoryIds +")) > 0 " +
                    "                 THEN 1 " +
                    "                 ELSE -5000000 " +
                    "               end) " +
                    "        FROM   event_category AS ec " +
                    "       WHERE  ( ec.parent_ref = 0 " +
                    "                 OR ec.parent_ref IS NULL )) > 0");
        }

        if (categoryColors) {
            query.append(" AND main_event_category.background_color IS NOT NULL");
        }

        if (location != null) {
            // check the bounding box
            query.append(" AND venue.gps_long >= " + (box.left < box.right ? box.left : box.right)
                    + " AND venue.gps_long <= " + (box.left < box.right ? box.right : box.left)
                    + " AND venue.gps_lat >= " + (box.top < box.bottom ? box.top : box.bottom)
                    + " AND venue.gps_lat <= " + (box.top < box.bottom ? box.bottom : box.top));
        }

        if (priceFilter != -1) {
            if (priceFilter == 0) {
                // Free means an empty, 'Free', '0' or NULL price. The paid branch below is the
                // exact negation.
                query.append(" AND (price=''");
                query.append(" OR price='Free'");
                query.append(" OR price='0'");
                query.append(" OR price IS NULL)");
            } else if (priceFilter == 1) {
                query.append(" AND (price<>''");
                query.append(" AND price<>'Free'");
                query.append(" AND price<>'0'");
                query.append(" AND price IS NOT NULL)");

            }
        }

        if (speakerIds != null) {
            // The ids are joined with commas into an IN list. An empty array yields IN (), which
            // SQLite accepts and which matches no rows.
            query.append(" AND event.serial IN ("
                    + TextUtils.join(",", speakerIds) + ")");
        }

        if (hasParent) {
            query.append(" AND event_event_links.event_parent IS NULL");
        } else if (!excludeChildren) {
            query.append(" AND event_event_links.event_child IS NULL");
        }

        if (hasAllowed) {
            // Events whose Allowed row is marked invisible are dropped here, after the join.
            query.append(" AND event.serial NOT IN (SELECT id FROM Allowed"
                    + " WHERE allowed = " + Visibility.invisible.getColumnValue()
                    + " AND type = 'event')");
        }

        if (lastHours > -1) {
            // Example: 3600 gives 3,600,000 ms, so events overlapping the last hour pass, meaning
            // they start before now and end after one hour ago.
            long lastMillis = lastHours * 1000;
            Timestamp last = new Timestamp(System.currentTimeMillis() - lastMillis);
            Timestamp tdy = new Timestamp(System.currentTimeMillis());

            query.append(" AND event.time_start < ?");
            query.append(" AND event.time_stop > ?");

            // Argument order follows the placeholders: now is bound for time_start, then the
            // window start for time_stop.
            query.addArg(tdy.toString());
            query.addArg(last.toString());
        }

        // group by is here because when we join on the category closure we will
        // have duplicate events for each child parent relationship. In our case
        // we want to absolutely avoid duplicates.
        query.append(" GROUP BY event.serial");

        if(!TextUtils.isEmpty(orderBy)) {
            // orderBy is appended as raw SQL after GROUP BY, for example "event.time_start".
            query.append (" ORDER BY "+orderBy);
        }

        return query;
    }

    public EventQueryBuilder setExcludeChildren(boolean excludeChildren) {
        this.excludeChildren = excludeChildren;
        return this;
    }
}
