package callara.client.android.utils.java;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Puts an empty .nomedia file in the folder so the gallery skips its images.
     */
    public static void makeNoMediaFile(File dir) {
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the file is there and holds something.
     */
    public static boolean checkFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
