/*
 * Wraps the external storage state checks and the external directory lookups of Environment and
 * Context.
 */
package callara.client.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class EnvironmentUtils {

    public static boolean isExternalStorageExist() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as present; isExternalStorageMountedReadWrite is the check to use
        // before writing.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageMountedReadWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalCacheDir(Context context) {
        // Can return null when shared storage is unavailable.
        return context.getExternalCacheDir();
    }

    public static File getExternalFilesDir(Context context, String type) {
        // type is a subdirectory such as Environment.DIRECTORY_PICTURES, or null for the root;
        // this too can return null.
        return context.getExternalFilesDir(type);
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
