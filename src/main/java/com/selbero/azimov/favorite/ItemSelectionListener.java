/*
 * Callback that receives the details row a user selected.
 */
package com.selbero.azimov.favorite;

import com.selbero.azimov.interfaces.DetailsRow;

public interface ItemSelectionListener
{
    void onItemSelected(DetailsRow row);
}
