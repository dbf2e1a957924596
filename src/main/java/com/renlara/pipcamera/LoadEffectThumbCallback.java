/*
 * Callbacks through which loaders and adapters hand effect items, details, bitmaps and a finish
 * signal to the screen.
 */
package com.renlara.pipcamera;

import com.renlara.pipcamera.store.RowItem;

public interface LoadEffectThumbCallback {
    void onEffectThumbLoaded(EffectItem effectItem, String key);
    void onLoadingFinished();
    void onEffectDetailLoaded(EffectItem effectItem);
    void onBitmapLoaded();
    void onRowItemLoaded(RowItem rowItem);
}
