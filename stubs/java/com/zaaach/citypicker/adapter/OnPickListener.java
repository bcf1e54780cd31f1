/* Stand-in for CityPicker (com.zaaach.citypicker.adapter): callbacks of the city dialog. */
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    void onPick(int position, City data);

    void onCancel();

    /** Asks the app to locate; this stand-in has no locate entry and never calls it. */
    void onLocate();
}
