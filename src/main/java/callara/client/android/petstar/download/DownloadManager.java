/*
 * Queues an update APK on the Android system download service so it is saved to the public
 * Downloads folder, then stores the returned download id through LocalSystemStore and shows a
 * toast. The whole sequence sits in one try block, so an exception from the service lookup, the
 * URI parsing or the enqueue shows the long failure toast instead of propagating.
 */
package callara.client.android.petstar.download;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.LocalSystemStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.UriUtils;

public class DownloadManager {

    public static void downloadUpdateApkFile(Context context, String url) {
        try {
            android.app.DownloadManager downloadManager = (android.app.DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(UriUtils.parseUri(url));
            // The destination is a fixed file name in the public Downloads directory, so every
            // queued update is given the same name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"DravidorTools.apk");
            request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");
            // enqueue returns an id right away while the system service does the transfer; the id
            // is saved with the application-wide context rather than the caller's context.
            long downloadApkId = downloadManager.enqueue(request);
            LocalSystemStore.getInstance().saveDownloadApkId(BaseApplication.app, downloadApkId);
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_643));
        } catch (Exception e) {
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_750), Toast.LENGTH_LONG);
        }
    }
}
