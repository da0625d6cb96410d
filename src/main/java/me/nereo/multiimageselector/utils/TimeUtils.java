package me.nereo.multiimageselector.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The day a photo file was last changed, as "yyyy-MM-dd", for the grid's timeline label.
     */
    public static String formatPhotoDate(String path) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(new File(path).lastModified()));
    }
}
