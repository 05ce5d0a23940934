/*
 * A details row type that adds one setter, so the paged sections can hand the header height down
 * to the row.
 */
package com.selbero.azimov.details;

import com.selbero.azimov.interfaces.DetailsRow;

/**
 * A details row that is a page header: a page holding only it sizes it to the header height
 * (data/ActionSection).
 */
public interface HeaderRow extends DetailsRow {

    void setHeaderHeight(int headerHeight);
}
