/*
 * Callback that receives the AppsData list built by LoadAppData.
 */
package com.renlara.pipcamera.inHouse;

import java.util.ArrayList;

public interface LoadAppDataCallback {
    void onAppDataLoaded(ArrayList<AppsData> appsDataArrayList);
}
