/*
 * Receives a download's percent progress and its final item, whose downloaded flag tells success.
 */
package com.renlara.pipcamera.store;

public interface DownloadCallback {
    void downloadCallback(RowItem rowItem);
    void progressCallback(int number);
}
