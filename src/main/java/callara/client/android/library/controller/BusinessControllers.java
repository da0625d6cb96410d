/*
 * Runs the app's background business work behind one shared instance: checking the version,
 * clearing the file cache, fetching ads, scanning the gallery, unpacking a bundled asset zip,
 * downloading, rotating and saving images, and looking up provinces and cities. Most asynchronous
 * methods wrap the caller's Listener in a Controller and call callStart. They then hand a Runnable
 * to an inherited scheduler (runToAsyncThread or runToAsyncCommandQueueWithIO), or subscribe to a
 * Fresco data source, and return the Controller. Results go out through callNext and end with
 * callComplete, or with callError carrying a ClientException. Output files land in directories
 * supplied by BaseApplication.app, mostly getImageTmpDir. The name lookups reread provinces.json
 * from the assets on every call.
 */
package callara.client.android.library.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.reflect.TypeToken;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.CheckVersionBean;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.bean.StartAdsBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Image;
import callara.client.android.library.entity.ImageFolder;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.EnvironmentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.UriUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import dravidor.client.android.corelibrary.GsonUtils;
import dravidor.client.android.corelibrary.ZipUtils;

/**
 * Final, with a private constructor, so getInstance is the only way in; it keeps no state of its
 * own beyond the holder, and each call's state lives in its Controller and the files it writes.
 */
public final class BusinessControllers extends BaseControllers {

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this nested class, and JVM
     * class initialization ensures it is built once without explicit locking.
     */
    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }

    private BusinessControllers() {
    }

    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //检查更新
    public Controller checkVersion(Listener<CheckVersionBean> listener) {
        // The pattern shared by the network methods: callStart before scheduling, then callNext
        // and callComplete on success. A ClientException from the store is forwarded unchanged;
        // any other exception becomes a ClientException with a fixed message, so the listener's
        // error is always a ClientException.
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CheckVersionBean result = HttpBusinessStore.getInstance().checkVersion();
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException("检查版本失败"));
                }
            }
        });
        return controller;
    }

    //清除文件缓存
    public Controller clearFileCache(Listener<Boolean> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null directory is reported as a storage error instead of success, so
                    // callers can tell an unavailable directory from a cleared one.
                    File file = BaseApplication.app.getTmpDir(true, true, null);
                    if (null != file) {
                        // The directory is first renamed with a millisecond suffix, e.g. tmp
                        // becomes tmp_<millis>, and only the renamed copy is deleted, so the
                        // original path is free as soon as renameTo returns.
                        File newFile = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());
                        if (file.renameTo(newFile)) {
                            FileUtils.deleteQuietly(newFile);
                        }
                        // Success is sent whether or not renameTo worked; when the rename fails
                        // nothing is deleted and the directory stays where it was.
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException("清除缓存时发生错误,请检查SD卡状态"));
                    }
                } catch (Exception e) {
                    callError(controller, new ClientException("清除缓存时发生错误"));
                }
            }
        });
        return controller;
    }

    public Controller getConfigure(Listener<StartAdsBean> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The app's screen dpi from ScreenUtils goes with the request; errors follow
                    // the same ClientException rule as checkVersion.
                    StartAdsBean result = HttpBusinessStore.getInstance().getStartAds(ScreenUtils.getDpi(BaseApplication.app));
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException("获取启动页广告图失败"));
                }
            }
        });
        return controller;
    }

    public Controller getNormalAds(Listener<AdListBean> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flow as getConfigure, but the request takes no dpi argument.
                    AdListBean result = HttpBusinessStore.getInstance().getNormalAds();
                    callNext(controller, result);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException("获取启动页广告图失败"));
                }
            }
        });
        return controller;
    }

    public Controller getAllPhoto(Listener<List<ImageFolder>> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally below closes it on every exit, including
                // the empty-result return and the return on cancellation.
                Cursor cursor = null;
                try {
                    try {
                        List<ImageFolder> allImageFolder = new ArrayList<ImageFolder>();
                        String[] IMAGE_PROJECTION = {
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATE_ADDED
                        };
                        // External images are queried for path, display name and date added,
                        // newest first; because of that order, the first image met for a folder
                        // becomes its cover.
                        cursor = MediaStore.Images.Media.query(BaseApplication.app.getContentResolver(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_PROJECTION, null,
                                IMAGE_PROJECTION[2] + " DESC");
                        // A null or empty cursor still yields one callNext with an empty list and
                        // then callComplete, so the listener always receives a list.
                        if (cursor == null || cursor.getCount() == 0) {
                            callNext(controller, new ArrayList<ImageFolder>(allImageFolder));
                            callComplete(controller);
                            return;
                        }
                        cursor.moveToFirst();
                        // count is the number of images added since the last partial delivery;
                        // filterSize is the pixel edge above which a thumbnail file is made.
                        int count = 0;
                        int filterSize = 300;
                        File tmpThumbDir = BaseApplication.app.getImageTmpDir();
                        do {
                            try {
                                // Cancellation is checked once per row; returning here sends
                                // neither complete nor error, while the outer finally still closes
                                // the cursor.
                                if (controller.isCancel()) {
                                    return;
                                }
                                String path = cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[0]));
                                String name = cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[1]));
                                long date = cursor.getLong(cursor.getColumnIndex(IMAGE_PROJECTION[2]));
                                String thumb = null;
                                File imageFile = new File(path);
                                // wh holds width and height; e.g. a 4000x3000 photo exceeds 300 on
                                // a side and gets a thumbnail, while a 200x250 image keeps thumb
                                // null and its original path serves for display.
                                int[] wh = BitmapUtils.getBitmapSize(imageFile);
                                if (wh[0] > filterSize || wh[1] > filterSize) {
                                    //超过300时用原图路径的MD5作为缩略图的文件名
                                    String tmpThumbFileName = MD5.md5(path) + ".thumb";
                                    File tmpThumbFile = new File(tmpThumbDir, tmpThumbFileName);
                                    if (callara.client.android.utils.java.FileUtils.checkFile(tmpThumbFile)) {
                                        //由于缩略图文件名是由原图的file地址MD5得出来的，所以每次都可以在之前的缓存中直接使用
                                        thumb = tmpThumbFile.getAbsolutePath();
                                    } else {
                                        // Whatever fails checkFile at that path is removed before
                                        // regeneration, so saveBitmap starts from no file.
                                        tmpThumbFile.delete();
                                        // The EXIF rotation decides whether the sampled bitmap is
                                        // turned before saving, so cached thumbnails are stored
                                        // upright and need no rotation when reused.
                                        int digree = BitmapUtils.getExifRotation(imageFile.getAbsolutePath());
                                        if (digree == 0) {
                                            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(
                                                    imageFile, filterSize, filterSize);
                                            if (null != bitmap && !bitmap.isRecycled()) {
                                                BitmapUtils.saveBitmap(tmpThumbFile, bitmap);
                                                thumb = tmpThumbFile.getAbsolutePath();
                                                // Only the file path is kept, so the bitmap is
                                                // recycled right after it is written.
                                                bitmap.recycle();
                                            }
                                        } else {
                                            Bitmap orginBitmap = BitmapUtils.decodeSampledBitmapFromFile(imageFile,
                                                    filterSize, filterSize);
                                            if (orginBitmap != null && !orginBitmap.isRecycled()) {
                                                Bitmap bitmap = BitmapUtils.rotaingBitmap(digree, orginBitmap);
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    BitmapUtils.saveBitmap(tmpThumbFile, bitmap);
                                                    thumb = tmpThumbFile.getAbsolutePath();
                                                    bitmap.recycle();
                                                }
                                                // If rotaingBitmap returned its input, that object
                                                // was already recycled just above, and this check
                                                // stops a second recycle.
                                                if (orginBitmap != null && !orginBitmap.isRecycled()) {
                                                    orginBitmap.recycle();
                                                }
                                            }
                                        }
                                    }
                                }
                                // thumb is null here when the image is small enough or when
                                // thumbnail creation produced no bitmap.
                                Image image = new Image(path, thumb, name, date);
                                File imageFolderFile = imageFile.getParentFile();
                                // A new ImageFolder is built for every row and used as a probe;
                                // contains and indexOf decide whether it matches a folder already
                                // in the list, so merging depends on how ImageFolder defines
                                // equality.
                                ImageFolder imageFolder = new ImageFolder();
                                imageFolder.name = imageFolderFile.getName();
                                imageFolder.path = imageFolderFile.getAbsolutePath();
                                imageFolder.cover = image;
                                // A new folder keeps this image as cover and starts its image
                                // list; on a match the image is appended to the existing folder
                                // and the probe object is dropped.
                                if (!allImageFolder.contains(imageFolder)) {
                                    List<Image> images = new ArrayList<Image>();
                                    images.add(image);
                                    imageFolder.images = images;
                                    allImageFolder.add(imageFolder);
                                    count++;
                                } else {
                                    ImageFolder folder = allImageFolder.get(allImageFolder.indexOf(imageFolder));
                                    folder.images.add(image);
                                    count++;
                                }
                            } catch (Exception e) {
                                // A row that throws is skipped; in a do-while, continue jumps to
                                // the moveToNext condition, so that row never reaches the batch
                                // check below.
                                continue;
                            }
                            // Partial delivery every 20 images: with 45 images, callNext fires
                            // after the 20th and 40th and again after the loop with all 45. Each
                            // call gets a new outer list, but the ImageFolder objects inside are
                            // the same ones this loop keeps appending to.
                            if (count == 20) {
                                callNext(controller, new ArrayList<ImageFolder>(allImageFolder));
                                count = 0;
                            }
                        } while (cursor.moveToNext());
                        // The final callNext always sends the whole list, even when the last batch
                        // of 20 was just sent, so a total of 40 is delivered twice.
                        callNext(controller, new ArrayList<ImageFolder>(allImageFolder));
                        callComplete(controller);
                    } catch (Exception e) {
                        // A failure outside a single row, such as in the query itself, ends with
                        // one error and no complete.
                        e.printStackTrace();
                        callError(controller, new ClientException("加载相册失败"));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public void unZipAssetsRes() {
        runToAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Unpacks the asset app/app.zip into cacheDir/assets/app through the scheduler;
                // the caller gets no signal when or whether extraction finished.
                unZipAssetsResSync("app", "app");
            }
        });
    }

    private void deleteAssetsResSync(String fromFolderName, String resName) {
        // Removes cacheDir/assets/<fromFolderName>/<resName> and everything under it, ignoring any
        // failure.
        File cacheFolder = new File(BaseApplication.app.getCacheDir(), "assets");
        File assetsFolder = new File(cacheFolder, fromFolderName);
        File resFolder = new File(assetsFolder, resName);
        FileUtils.deleteQuietly(resFolder);
    }

    private void unZipAssetsResSync(String fromFolderName, String resName) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File cacheFolder = new File(BaseApplication.app.getCacheDir(), "assets");
            // The extraction target is cacheDir/assets/<resName>; fromFolderName only selects the
            // folder inside the APK assets.
            File resFolder = new File(cacheFolder, resName);
            // Extraction runs only when the target folder is missing or empty. A non-empty folder
            // counts as already unpacked; an unzip that fails partway removes the folder again.
            if (!resFolder.exists()) {
                resFolder.mkdirs();
            } else if (resFolder.exists() && resFolder.isDirectory()) {
                if (resFolder.list().length > 0) {
                    return;
                }
                // An empty directory is deleted and recreated, so extraction always starts from a
                // fresh empty folder.
                FileUtils.deleteQuietly(resFolder);
                resFolder.mkdirs();
            }
            is = BaseApplication.app.getResources().getAssets().open(fromFolderName + "/" + resName + ".zip");
            ZipUtils.unZipFolder(is, resFolder.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partial output makes the next call see a missing folder and extract
            // again instead of taking a half-filled folder as done.
            FileUtils.deleteQuietly(new File(new File(BaseApplication.app.getCacheDir(), "assets"), resName));
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    public Controller downloadPic(final String uriString, Listener<File> listener) {
        final Controller controller = new Controller(listener, uriString);
        callStart(controller);
        try {
            // FULL_FETCH as the lowest permitted level lets the pipeline go to the network when no
            // cache holds the image; auto rotation applies the EXIF orientation during decode.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            // The callbacks run on AsyncExecutor; this method returns the controller without
            // waiting for them.
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    FileOutputStream fos = null;
                    try {
                        // The name is the MD5 of the URI string, so the same URI always maps to
                        // the same file in getImageTmpDir, and the delete before writing replaces
                        // any earlier download.
                        String newFileName = MD5.md5(uriString) + ".jpg";
                        File newFile = new File(BaseApplication.app.getImageTmpDir(), newFileName);
                        newFile.delete();
                        fos = new FileOutputStream(newFile);
                        // The saved file is a JPEG at quality 100 re-encoded from the decoded
                        // bitmap, not a byte copy of the source.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        IOUtils.closeQuietly(fos);
                        callNext(controller, newFile);
                        callComplete(controller);
                    } catch (Exception e) {
                        IOUtils.closeQuietly(fos);
                        callError(controller, new ClientException("下载图片失败"));
                    } finally {
                        // Evicting the decoded image from the memory cache after every result,
                        // success or not, keeps full-size bitmaps from staying in memory; only the
                        // memory cache is touched.
                        Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException("下载图片失败"));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            // Failures in parsing the URI or building the request land here right after callStart,
            // before any callback.
            callError(controller, new ClientException("下载图片失败"));
        }
        return controller;
    }

    public Controller downloadPicToBitmap(final String uriString, Listener<Bitmap> listener) {
        final Controller controller = new Controller(listener, uriString);
        callStart(controller);
        try {
            // The resize options ask the pipeline to downsample toward the screen's width and
            // height, so the bitmap is sized for display rather than full resolution.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true)
                    .setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(BaseApplication.app), ScreenUtils.getScreenHeight(BaseApplication.app))).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // Fresco only keeps the callback's bitmap valid inside this method, so the
                        // listener gets the result of Bitmap.createBitmap instead of the argument
                        // itself.
                        Bitmap bm = Bitmap.createBitmap(bitmap);
                        callNext(controller, bm);
                        callComplete(controller);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callError(controller, new ClientException("下载图片失败"));
                    } finally {
                        Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException("下载图片失败"));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            callError(controller, new ClientException("下载图片失败"));
        }
        return controller;
    }

    public Controller rotationPicReturnBitmap(final File file, Listener<Bitmap> listener) {
        final Controller controller = new Controller(listener, file);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // EXIF rotation in degrees; 0 delivers the sampled decode as is, any other value
                // rotates it first. Both paths decode within BaseApplication's camera maximum
                // width and height.
                int digree = BitmapUtils.getExifRotation(file.getAbsolutePath());
                if (digree == 0) {
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_WIDTH, BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_HEIGHT);
                    callNext(controller, bitmap);
                    callComplete(controller);
                } else {
                    Bitmap orginBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_WIDTH, BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_HEIGHT);
                    if (orginBitmap != null && !orginBitmap.isRecycled()) {
                        Bitmap bitmap = BitmapUtils.rotaingBitmap(digree, orginBitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            callNext(controller, bitmap);
                            callComplete(controller);
                        } else {
                            callError(controller, new ClientException("图片转换失败"));
                        }
                        // rotaingBitmap may return its input; the original is recycled only when a
                        // separate bitmap came back, so the bitmap handed to the listener is never
                        // recycled here.
                        if (bitmap != orginBitmap) {
                            orginBitmap.recycle();
                        }
                    } else {
                        callError(controller, new ClientException("图片转换失败"));
                    }
                }
            }
        });
        return controller;
    }

    public Controller rotationPicReturnFile(final File filePath, Listener<File> listener) {
        final Controller controller = new Controller(listener, filePath);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                OutputStream os = null;
                try {
                    // Unlike the list variant, this always writes a new file, even at zero
                    // rotation, so the result is the downsampled copy rather than the input file.
                    int digree = BitmapUtils.getExifRotation(filePath.getAbsolutePath());
                    if (digree == 0) {
                        Bitmap orginBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_WIDTH, BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_HEIGHT);
                        if (orginBitmap != null && !orginBitmap.isRecycled()) {
                            // The output name is System.nanoTime() plus .jpg in getImageTmpDir,
                            // giving a distinct file per call; nothing here removes these files.
                            File compressFile = new File(BaseApplication.app.getImageTmpDir(), System.nanoTime() + ".jpg");
                            BitmapUtils.saveBitmap(compressFile, orginBitmap);
                            callNext(controller, compressFile);
                            callComplete(controller);

                            // The listener only receives the file, so the bitmap can be recycled
                            // after the callbacks.
                            if (orginBitmap != null && !orginBitmap.isRecycled()) {
                                orginBitmap.recycle();
                            }
                        } else {
                            callError(controller, new ClientException("图片转换失败"));
                        }
                    } else {
                        Bitmap originBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_WIDTH, BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_HEIGHT);
                        if (originBitmap != null && !originBitmap.isRecycled()) {
                            Bitmap bitmap = BitmapUtils.rotaingBitmap(digree, originBitmap);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                File compressFile = new File(BaseApplication.app.getImageTmpDir(), System.nanoTime() + ".jpg");
                                BitmapUtils.saveBitmap(compressFile, bitmap);
                                callNext(controller, compressFile);
                                callComplete(controller);

                                bitmap.recycle();
                            } else {
                                callError(controller, new ClientException("图片转换失败"));
                            }

                            // If rotaingBitmap returned the same object, bitmap.recycle above
                            // already recycled it and this check skips it.
                            if (originBitmap != null && !originBitmap.isRecycled()) {
                                originBitmap.recycle();
                            }
                        } else {
                            callError(controller, new ClientException("图片转换失败"));
                        }
                    }
                } catch (Exception e) {
                    callError(controller, new ClientException("旋转图片失败"));
                } finally {
                    IOUtils.closeQuietly(os);
                }

            }
        });
        return controller;
    }

    public Controller rotationPicReturnFiles(final List<File> filePaths, Listener<List<File>> listener) {
        final Controller controller = new Controller(listener, filePaths);
        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                // result keeps input order: files with zero rotation go in unchanged, rotated ones
                // are replaced by new nanoTime-named copies, and a file that fails is left out.
                List<File> result = new ArrayList<File>();
                OutputStream os = null;
                for (File filePath : filePaths) {
                    try {
                        int digree = BitmapUtils.getExifRotation(filePath.getAbsolutePath());
                        if (digree == 0) {
                            result.add(filePath);

                        } else {
                            Bitmap orginBitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_WIDTH, BaseApplication.DEFAULT_CAMERA_IMGAGE_MAX_HEIGHT);
                            if (orginBitmap != null && !orginBitmap.isRecycled()) {
                                Bitmap bitmap = BitmapUtils.rotaingBitmap(digree, orginBitmap);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    File compressFile = new File(BaseApplication.app.getImageTmpDir(), System.nanoTime() + ".jpg");
                                    BitmapUtils.saveBitmap(compressFile, bitmap);
                                    result.add(compressFile);
                                    bitmap.recycle();
                                } else {
                                    // A failed file reports callError but the loop goes on, so the
                                    // listener can see errors and then callNext and callComplete
                                    // for the files that worked.
                                    callError(controller, new ClientException("图片转换失败"));
                                }

                                if (orginBitmap != null && !orginBitmap.isRecycled()) {
                                    orginBitmap.recycle();
                                }
                            } else {
                                callError(controller, new ClientException("图片转换失败"));
                            }
                        }
                    } catch (Exception e) {
                        callError(controller, new ClientException("图片转换失败"));
                    } finally {
                        IOUtils.closeQuietly(os);
                    }
                }
                // Only an empty result ends in the final error; e.g. three inputs with one failure
                // give one error call and then a two-file list.
                if (result.isEmpty()) {
                    callError(controller, new ClientException("旋转图片失败"));
                } else {
                    callNext(controller, result);
                    callComplete(controller);
                }
            }
        });
        return controller;
    }

    public Controller savePicToFile(final String fileName, final int drawableId, Listener<File> listener) {
        final Controller controller = new Controller(listener, drawableId);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // An empty name or a non-positive resource id is rejected up front; the catch
                    // below wraps this, like every failure here, in a new ClientException.
                    if (TextUtils.isEmpty(fileName) || drawableId <= 0) {
                        throw new ClientException();
                    }
                    bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), drawableId);
                    if (bitmap == null || bitmap.isRecycled()) {
                        throw new ClientException();
                    }
                    File file = new File(BaseApplication.app.getImageTmpDir(), fileName);
                    BitmapUtils.saveBitmap(file, bitmap);
                    callNext(controller, file);
                    callComplete(controller);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                } finally {
                    // The decoded bitmap is created here, so it is recycled after saving or
                    // failing and never reaches the listener.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        });
        return controller;
    }

    public Controller savePicToFile(final String fileName, final View view, Listener<File> listener) {
        final Controller controller = new Controller(listener, view);
        callStart(controller);
        // Same flow as the resource variant, with the extra argument 200 given to
        // runToAsyncCommandQueueWithIO.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (TextUtils.isEmpty(fileName) || view == null) {
                        throw new ClientException();
                    }
                    // BitmapUtils renders the bitmap from the view; being created here, it is
                    // recycled in the finally.
                    bitmap = BitmapUtils.getViewBitmap(view);
                    if (bitmap == null || bitmap.isRecycled()) {
                        throw new ClientException();
                    }
                    File file = new File(BaseApplication.app.getImageTmpDir(), fileName);
                    BitmapUtils.saveBitmap(file, bitmap);
                    callNext(controller, file);
                    callComplete(controller);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                } finally {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }, 200);
        return controller;
    }

    public Controller savePicToFile(final String fileName, final Bitmap bm, final boolean isRecycle, Listener<File> listener) {
        final Controller controller = new Controller(listener, bm, isRecycle);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(fileName) || bm == null || bm.isRecycled()) {
                        throw new ClientException();
                    }
                    File file = new File(BaseApplication.app.getImageTmpDir(), fileName);
                    BitmapUtils.saveBitmap(file, bm);
                    callNext(controller, file);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException("保存图片失败"));
                } finally {
                    // The caller's bitmap stays the caller's unless isRecycle is true; then it is
                    // recycled after the attempt, whether the save succeeded or not.
                    if (isRecycle && bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            }
        });
        return controller;
    }

    public Controller savePicToSystem(final Context context, final String uriString, Listener<Uri> listener) {
        final Controller controller = new Controller(listener, uriString);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Storage must be both present and mounted read-write; otherwise the error is
                    // reported without any download.
                    boolean isSDCardExist = EnvironmentUtils.isExternalStorageExist();
                    boolean isSDCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (isSDCardExist && isSDCardEnable) {
                        // The target is the app's own external DCIM folder with the MD5 of the URI
                        // as name, so a second save of the same URI finds the file and skips the
                        // download.
                        File picFolder = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
                        String newFileName = MD5.md5(uriString) + ".jpg";
                        final File targetFile = new File(picFolder, newFileName);

                        if (!callara.client.android.utils.java.FileUtils.checkFile(targetFile)) {
                            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true).build();
                            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
                            // Subscribing only registers callbacks; the runnable ends here and the
                            // result arrives later on AsyncQueueExecutor.
                            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                @Override
                                public void onNewResultImpl(Bitmap bitmap) {
                                    try {
                                        BitmapUtils.saveBitmap(targetFile, bitmap);
                                        Uri uri = addToSpecialMediaDB(targetFile);
                                        // When MediaStore returns no URI, the listener still gets
                                        // a file URI for targetFile, so this path reports success
                                        // once the bitmap is saved.
                                        if (uri != null) {
                                            callNext(controller, uri);
                                            callComplete(controller);
                                        } else {
                                            callNext(controller, Uri.fromFile(targetFile));
                                            callComplete(controller);
                                        }
                                    } catch (Exception e) {
                                        callError(controller, new ClientException("保存图片失败,请检查SD卡"));
                                    } finally {
                                        Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                    }
                                }

                                @Override
                                public void onFailureImpl(DataSource dataSource) {
                                    callError(controller, new ClientException("保存图片失败,请检查网络"));
                                }
                            }, AsyncQueueExecutor.getInstance());
                        } else {
                            Uri uri = addToSpecialMediaDB(targetFile);
                            if (uri != null) {
                                callNext(controller, uri);
                                callComplete(controller);
                            } else {
                                callNext(controller, Uri.fromFile(targetFile));
                                callComplete(controller);
                            }
                        }
                    } else {
                        callError(controller, new ClientException("保存图片失败,SD卡不可用"));
                    }
                } catch (Exception e) {
                    callError(controller, new ClientException("保存图片失败"));

                }
            }
        });
        return controller;
    }

    public Controller savePicToSystem(final Context context, final File file, Listener<Uri> listener) {
        final Controller controller = new Controller(listener, file);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isSDCardExist = EnvironmentUtils.isExternalStorageExist();
                    boolean isSDCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (isSDCardExist && isSDCardEnable) {
                        // A null or missing source file is reported as an error before any copy.
                        if (file != null && file.exists()) {
                            File picFolder = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
                            File targetFile = new File(picFolder, file.getName());
                            // The copy in the external DCIM folder keeps the source name and is
                            // skipped when a file there already passes checkFile.
                            if (!callara.client.android.utils.java.FileUtils.checkFile(targetFile)) {
                                FileUtils.copyFile(file, targetFile);
                            }
                            // addToSpecialMediaDB receives the source file, and a null URI ends in
                            // an error here, whereas the URI-string variant falls back to a file
                            // URI.
                            Uri uri = addToSpecialMediaDB(file);
                            if (uri != null) {
                                callNext(controller, uri);
                                callComplete(controller);
                            } else {
                                callError(controller, new ClientException("保存图片失败"));
                            }
                        } else {
                            callError(controller, new ClientException("file is null or not exists"));
                        }
                    } else {
                        callError(controller, new ClientException("保存图片失败，SD卡不可用"));
                    }
                } catch (Exception e) {
                    callError(controller, new ClientException("保存图片失败"));
                }

            }
        });
        return controller;
    }

    public Uri addToSpecialMediaDB(File file) {
        Uri uri = null;
        try {
            LogUtils.e("file path :" + file.getAbsolutePath() + " fileName : " + file.getName());
            // insertImage adds the image to MediaStore with the file name as title and returns the
            // new content URI as a string, or null when the insert fails.
            String imageUri = MediaStore.Images.Media.insertImage(BaseApplication.app.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            try {
                String title = file.getName();
                String[] projections = new String[]{MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED};
                long dateAdded = 0;
                long dateModified = 0;
                // Rows are matched by title equal to the file name; with several rows, the dates
                // of the last one are kept.
                Cursor cursor = BaseApplication.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, "title = ?", new String[]{title}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                        // A zero DATE_ADDED is replaced with the current time in seconds, the
                        // unit of MediaStore dates.
                        if (dateAdded == 0) {
                            dateAdded = System.currentTimeMillis() / 1000;
                        }
                    }
                    cursor.close();
                }
                // A missing modified date is filled from dateAdded on every row with that title;
                // if no row matched, both values are still 0 and 0 is written.
                if (dateModified == 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, dateAdded);
                    BaseApplication.app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "title = ?", new String[]{title});
                }
            } catch (Exception e) {
                // Failures in the date fix are swallowed so that scanning and the returned URI
                // still go ahead.
                e.printStackTrace();
            }
            // The file is passed both to MediaScannerConnection and to a scan broadcast.
            MediaScannerConnection.scanFile(BaseApplication.app, new String[]{file.getAbsolutePath()}, null, null);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            BaseApplication.app.sendBroadcast(intent);
            // Any exception before this line leaves uri null, which the save methods treat as
            // their fallback or error case.
            uri = UriUtils.parseUri(imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    private LinkedList<ProvinceBean> getAllProvincesSync() {
        InputStream is = null;
        try {
            is = BaseApplication.app.getResources().getAssets().open("provinces.json");
            // The asset is read fully as text, trimmed, and parsed into a LinkedList through a
            // Gson type token; any failure yields an empty list instead of an exception.
            return GsonUtils.getInstance().parse(new TypeToken<LinkedList<ProvinceBean>>() {
            }.getType(), IOUtils.toString(is).trim());
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<ProvinceBean>();
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    public ProvinceBean getProvinceByNameSync(String provinceName) {
        ProvinceBean province = null;
        if (TextUtils.isEmpty(provinceName)) {
            return province;
        }
        // An exact match on name or pinyin returns at once; otherwise the last partial match in
        // either direction wins. E.g. for input ABC and entries AB then ABCD, neither is exact and
        // ABCD is returned as the later partial match.
        LinkedList<ProvinceBean> provinces = getAllProvincesSync();
        if (provinces != null && !provinces.isEmpty()) {
            for (ProvinceBean p : provinces) {
                if (provinceName.equals(p.provinceName) || provinceName.equals(p.getPinyin())) {
                    return p;
                }
                if (provinceName.contains(p.provinceName) || p.provinceName.contains(provinceName)
                        || provinceName.contains(p.getPinyin()) || p.getPinyin().contains(provinceName)) {
                    province = p;
                }
            }
        }
        return province;
    }

    public int getProvincePositionByNameSync(String provinceName) {
        // 0 is returned for empty input and when nothing matches, the same value as a match at the
        // first position; matching follows getProvinceByNameSync, stopping on an exact match and
        // otherwise keeping the last partial index.
        int provincePosition = 0;
        if (TextUtils.isEmpty(provinceName)) {
            return provincePosition;
        }
        LinkedList<ProvinceBean> provinces = getAllProvincesSync();
        if (provinces != null && !provinces.isEmpty()) {
            int i = 0;
            for (ProvinceBean p : provinces) {
                if (provinceName.equals(p.provinceName) || provinceName.equals(p.getPinyin())) {
                    provincePosition = i;
                    break;
                }
                if (provinceName.contains(p.provinceName) || p.provinceName.contains(provinceName)
                        || provinceName.contains(p.getPinyin()) || p.getPinyin().contains(provinceName)) {
                    provincePosition = i;
                }
                i++;
            }
        }
        return provincePosition;
    }

    public CityBean getCityByNameSync(String cityName) {
        CityBean city = null;
        if (TextUtils.isEmpty(cityName)) {
            return city;
        }
        // Cities are searched across all provinces in file order; an exact name or pinyin match
        // returns at once, otherwise the last partial match anywhere is kept.
        LinkedList<ProvinceBean> provinces = getAllProvincesSync();
        if (provinces != null && !provinces.isEmpty()) {
            for (ProvinceBean p : provinces) {
                List<CityBean> cityBeens = p.citys;
                if (cityBeens != null && !cityBeens.isEmpty()) {
                    for (CityBean c : cityBeens) {
                        if (cityName.equals(c.name) || cityName.equals(c.getPinyin())) {
                            return c;
                        }
                        if (cityName.contains(c.name) || c.name.contains(cityName)
                                || cityName.contains(c.getPinyin()) || c.getPinyin().contains(cityName)) {
                            city = c;
                        }
                    }
                }
            }
        }
        return city;
    }

    public int getCityPositionByNameSync(String cityName) {
        int cityPosition = 0;
        if (TextUtils.isEmpty(cityName)) {
            return cityPosition;
        }
        LinkedList<ProvinceBean> provinces = getAllProvincesSync();
        if (provinces != null && !provinces.isEmpty()) {
            for (ProvinceBean p : provinces) {
                List<CityBean> cityBeens = p.citys;
                if (cityBeens != null && !cityBeens.isEmpty()) {
                    // i restarts at 0 for each province, so the result is an index within that
                    // province's own city list and does not say which province; a later partial
                    // match in another province overwrites an earlier one.
                    int i = 0;
                    for (CityBean c : cityBeens) {
                        if (cityName.equals(c.name) || cityName.equals(c.getPinyin())) {
                            return i;
                        }
                        if (cityName.contains(c.name) || c.name.contains(cityName)
                                || cityName.contains(c.getPinyin()) || c.getPinyin().contains(cityName)) {
                            cityPosition = i;
                        }
                        i++;
                    }
                }
            }
        }
        return cityPosition;
    }
}
