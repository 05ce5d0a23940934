package com.selbero.azimov.data;

/**
 * An item that only carries a title and is not backed by the database.
 */
public class TitleItem extends DataObject {

    /**
     * The id comes from the title's hash, so equal titles share an id and a null name throws.
     */
    public TitleItem(String name) {
        super(name.hashCode());

        this.name = name;
    }

    @Override
    protected void closeCursor() {
        // nothing to do
    }

    @Override
    public String getTableName() {
        // Any attempt to query this object's table fails at once.
        throw new RuntimeException("Title Object is not backed by the database");
    }

}
