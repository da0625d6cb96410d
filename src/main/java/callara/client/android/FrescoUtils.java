package callara.client.android;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

public class FrescoUtils {

    /**
     * Fresco must be initialized before this is called. The null argument sends no caller context
     * to request listeners.
     */
    public static void prefetchToBitmapCache(String uri) {
        Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), null);
    }

    public static void prefetchToDiskCache(String uri) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
    }

    /**
     * Fresco's uri of a drawable resource: res:///id.
     */
    public static Uri getUriFromRes(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
