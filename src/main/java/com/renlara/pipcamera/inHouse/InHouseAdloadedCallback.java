/*
 * One-method callback contract that hands a listener an ArrayList of AdInfo entries.
 */
package com.renlara.pipcamera.inHouse;

import java.util.ArrayList;

public interface InHouseAdloadedCallback {
    void AdloadedCallback(ArrayList<AdInfo> adInfoArrayList);
}
