package com.selbero.azimov.navigation;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.enums.FavoriteStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Indicates an change in the favorite state of a particular data object.
 *
 *
 */
public class FavoriteChange {

    public static class ChangeTarget {
        public final DataObject dataObject;

        public ChangeTarget(DataObject object) {
            dataObject = object;
        }
    }

    private List<ChangeTarget> targets = new ArrayList<ChangeTarget>();
    /**
     * Weak so a posted change does not keep its source alive; the source may be null.
     */
    public final WeakReference<Object> weakSource;

    /**
     * C'tor
     *
     * @param state
     * @param source
     */
    public FavoriteChange(FavoriteStatus state, DataObject source) {
        this(state, source, null);
    }

    /**
     * C'tor
     *
     * @param state
     * @param source
     */
    public FavoriteChange(FavoriteStatus state, DataObject dataObject, Object source) {
        // The state argument is not stored.
        this.targets.add(new ChangeTarget(dataObject));
        this.weakSource = new WeakReference<Object>(source);
    }

    /**
     * C'tor
     *
     * @param state
     * @param source
     */
    public FavoriteChange(List<ChangeTarget> targets, Object source) {
        // A null list leaves the empty default list in place.
        if (targets != null) {
            this.targets = targets;
        }

        this.weakSource = new WeakReference<Object>(source);
    }

    /**
     * Find a target in the target array, returns null if one can not be found
     *
     * @param serial the serial object
     * @return {@link ChangeTarget} or null
     */
    public ChangeTarget findTarget(DataObject serial) {
        ChangeTarget target;
        for (int index = 0; index < targets.size(); index++) {
            target = targets.get(index);

            // Matches by equals on the data object; null targets are skipped.
            if (target.dataObject != null
                    && target.dataObject.equals(serial)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Does the current change object have a change target that is of the
     * passed in type.
     *
     * @param type the type to search for
     * @return true if the type is found
     */
    public boolean containsType(Class<?> type) {
        ChangeTarget target;
        for (int index = 0; index < targets.size(); index++) {
            target = targets.get(index);

            if (target != null
                    && target.dataObject != null
                    && target.dataObject.getClass().equals(type)) {
                return true;
            }
        }

        return false;
    }

}
