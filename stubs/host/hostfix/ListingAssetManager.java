// Host fix for Robolectric, not app code (see README): Robolectric's AssetManager.list reports
// nested files with their whole relative path ("a/x.png") where Android lists the names directly
// under the folder ("a"). This shadow keeps each name's first path segment, once.
package hostfix;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowAssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(value = AssetManager.class, minSdk = 34, shadowPicker = ListingAssetManager.Picker.class)
public class ListingAssetManager extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        Set<String> firstSegments = new LinkedHashSet<>();
        for (String name : names) {
            firstSegments.add(name.split("/")[0]);
        }
        return firstSegments.toArray(new String[0]);
    }

    public static class Picker implements ShadowPicker<ShadowAssetManager> {
        @Override
        public Class<? extends ShadowAssetManager> pickShadowClass() {
            return ListingAssetManager.class;
        }
    }
}
