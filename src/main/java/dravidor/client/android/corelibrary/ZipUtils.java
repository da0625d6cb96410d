package dravidor.client.android.corelibrary;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip stream under outDir, making its folders; leaves the stream open.
     */
    public static void unZipFolder(InputStream zip, String outDir) throws Exception {
        ZipInputStream zis = new ZipInputStream(zip);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(outDir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                FileUtils.copyToFile(zis, file);
            }
        }
    }
}
