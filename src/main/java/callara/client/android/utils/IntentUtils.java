/*
 * Builds intents to open a link and to take a photo, and checks that some activity can handle an
 * intent before it is started.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentUtils {

    public static Intent openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.parseUri(url));
        // NEW_TASK lets this intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // A null intent counts as unavailable; MATCH_DEFAULT_ONLY counts only activities that take
        // implicit launches.
        return intent != null && context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * The system camera, writing its photo to the given path.
     */
    public static Intent photoCapture(String outPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this file Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        return intent;
    }
}
