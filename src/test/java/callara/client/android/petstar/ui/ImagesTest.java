/*
 * Exercises the gallery picker, its folder list and preview, the camera capture and the image
 * viewer. A MediaStore provider lists real JPEG files written into Robolectric's external storage.
 * gallery seeds four photos before each test. The tally add screen is driven through its photo
 * source sheet into MultiImageSelectorActivity or a camera capture, and shownPhotoSize follows the
 * result into ShowImagesActivity to read back the pixel size of the file it shows. Each screen's
 * result is passed back to its caller by hand with receiveResult.
 */
package callara.client.android.petstar.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.Await;
import callara.client.android.Views;
import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.find.tools.tally.TallyAddActivity;
import dravidor.tools.client.android.R;
import me.nereo.multiimageselector.MultiImageSelectorActivity;
import me.nereo.multiimageselector.PreviewImagesActivity;

/** The image jobs: gallery picker with folders and preview, camera, and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /** The gallery as MediaStore lists it (path, name, date added), newest first as the picker asks. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; gallery clears it so rows don't
         * carry over between tests. Each row must match the projection's three columns (path,
         * name, date added), since MatrixCursor.addRow rejects a row of another length.
         */
        static final List<Object[]> ROWS = new ArrayList<>();
        static String scanned;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets all rows in insertion order, with selection and sortOrder ignored,
            // so photo must be called newest first.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /** The media scan the platform runs on a file:// camera output (targetSdk < 30), giving a content uri for it. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the path the platform is asked to scan, which is where the camera test
            // writes its shot.
            scanned = arg;
            Bundle out = new Bundle();
            // Answers with content uri id 1 whatever the path.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File c1, c2, c3, pet;

    @Before
    public void gallery() throws Exception {
        Gallery.ROWS.clear();
        // Marks external storage as mounted, so the picker and camera find a card to use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card
        File root = Environment.getExternalStorageDirectory();
        // Dates added of 400, 300, 200 and 100 keep the rows in descending order. c1 is the
        // newest, so its Camera folder is the one the picker opens on. The Pets photo is 400x320,
        // while the others are 40x30.
        c1 = photo(new File(root, "DCIM/Camera/c1.jpg"), 400);
        pet = photo(new File(root, "Pictures/Pets/p.jpg"), 300, 400, 320);
        c2 = photo(new File(root, "DCIM/Camera/c2.jpg"), 200);
        c3 = photo(new File(root, "DCIM/Camera/c3.jpg"), 100);
        // Registers Gallery under the MediaStore authority, so MediaStore queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    private static File photo(File file, long dateAdded) throws Exception {
        return photo(file, dateAdded, 40, 30);
    }

    private static File photo(File file, long dateAdded, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // A blank RGB image of the given size, written as a real JPEG so that ImageIO can read its
        // size back later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Gallery.ROWS.add(new Object[] {file.getAbsolutePath(), file.getName(), dateAdded});
        return file;
    }

    @Test
    public void theAddScreenTakesAPhotoFromAGalleryFolder() throws Exception {
        TallyAddActivity tally = Robolectric.buildActivity(TallyAddActivity.class).setup().get();
        // pet_text_614 is the sheet entry that leads to the gallery picker.
        choose(tally, "pet_text_614");
        Intent pick = shadowOf(tally).getNextStartedActivityForResult().intent;
        // visible() attaches the window, so the folder popup can be shown.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().visible().get();
        GridView grid = picker.findViewById(R.id.grid);
        Await.until("the gallery", () -> grid.getAdapter().getCount() > 0);
        TextView folder = picker.findViewById(R.id.category_btn);
        assertEquals("Camera", folder.getText().toString()); // the newest photo's folder
        assertEquals(3, grid.getAdapter().getCount());

        folder.performClick();
        ListView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Folder rows read as "name (count)": Camera holds c1, c2 and c3, and Pets holds the one
        // large photo.
        assertEquals("Camera (3)", text(folders, 0));
        assertEquals("Pets (1)", text(folders, 1));
        folders.performItemClick(null, 1, 1);
        // The folder switch is posted; 100 ms of looper time lets it apply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Pets", folder.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
        assertTrue(String.valueOf(((SimpleDraweeView) cell).getController()).contains(".thumb")); // a large photo

        grid.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Uri.fromFile(pet).toString(), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").get(0));
        shadowOf(tally).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 400x320 with no rotation: the add screen kept the photo's own orientation.
        assertArrayEquals(new int[] {400, 320}, shownPhotoSize(tally));
    }

    @Test
    public void theCameraPhotoComesBackUpright() throws Exception {
        // A camera activity is registered so the capture intent resolves and the add screen can
        // start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        TallyAddActivity tally = Robolectric.buildActivity(TallyAddActivity.class).setup().get();
        choose(tally, "pet_text_36");
        Intent capture = shadowOf(tally).getNextStartedActivityForResult().intent;
        // Starting the capture had the platform scan its target file, so the Gallery provider
        // recorded the path the camera must write.
        File shot = new File(Gallery.scanned); // the camera writes the photo there
        photo(shot, 0);
        // The 40x30 shot is tagged in EXIF as rotated by 90 degrees.
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        shadowOf(tally).receiveResult(capture, Activity.RESULT_OK, null);
        // Turned upright, the shown copy is 30 wide and 40 high.
        assertArrayEquals(new int[] {30, 40}, shownPhotoSize(tally));
    }

    /** Opens the add screen's photo source sheet and taps a source. */
    private static void choose(TallyAddActivity tally, String source) throws Exception {
        tally.findViewById(R.id.camera_icon).performClick();
        Await.until("the photo source sheet", () -> ShadowDialog.getLatestDialog() != null);
        // Views.find locates the sheet entry by its text.
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), source).performClick();
    }

    /** Waits for the add screen to show the photo it was given, opens it in the viewer and reads its size. */
    private static int[] shownPhotoSize(TallyAddActivity tally) throws Exception {
        View icon = tally.findViewById(R.id.camera_icon);
        String copies = BaseApplication.app.getImageTmpDir().getPath(); // rotated copies go there
        // images don't decode on the JVM: the icon's image request names the file it shows
        Await.until("the photo on the add screen", () -> String.valueOf(((SimpleDraweeView) icon).getController()).contains(copies));
        Thread.sleep(700); // the icon's listener drops a second tap within 666 ms of wall-clock time
        icon.performClick();
        // Tapping the photo icon opens the viewer, with the shown file's uri as the only entry of
        // URIS.
        String[] uris = shadowOf(tally).getNextStartedActivityForResult().intent.getStringArrayExtra(ShowImagesActivity.URIS);
        assertEquals(1, uris.length);
        // Uri.parse(...).getPath() turns the file uri back into a path for ImageIO.
        BufferedImage image = ImageIO.read(new File(Uri.parse(uris[0]).getPath()));
        return new int[] {image.getWidth(), image.getHeight()};
    }

    @Test
    public void multiPickStopsAtTheLimitAndThePreviewChecksAndUnchecks() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Multi-select with a limit of two, started from a plain host activity.
        MultiImageSelectorActivity.launchMultiForResult(host, 2, null, 64003);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().visible().get();
        GridView grid = picker.findViewById(R.id.grid);
        Await.until("the gallery", () -> grid.getAdapter().getCount() > 0);
        // The right title counts picks as 完成 (done) followed by selected/limit.
        assertEquals("完成(0/2)", title(picker, RIGHT));
        // Checks the first two Camera photos, c1 and c2.
        check(grid, 0);
        check(grid, 1);
        assertEquals("完成(2/2)", title(picker, RIGHT));
        assertEquals("preview(2)", ((TextView) picker.findViewById(R.id.preview)).getText().toString());
        // A third check is refused with the limit toast, and the count stays at 2/2.
        check(grid, 2);
        assertEquals("您最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", title(picker, RIGHT));

        // Tapping the cell rather than its checkmark opens the preview at that photo, c3.
        grid.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        // The preview gets its intent after a parcel round trip, as a real start delivers it.
        PreviewImagesActivity preview = Robolectric.buildActivity(PreviewImagesActivity.class, delivered(open.intent)).setup().visible().get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        View check = preview.findViewById(R.id.check_layout);
        // The preview opens on c3, position 3 of 3.
        assertEquals("3/3", title(preview, TITLE));
        // Reset so the next toast is known to come from this click.
        ShadowToast.reset();
        // Checking c3 is refused while c1 and c2 fill the limit.
        check.performClick();
        assertEquals("您最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        assertEquals("2/3", title(preview, TITLE));
        // On c2 the check toggles it off, leaving 1/2.
        check.performClick();
        assertEquals("完成(1/2)", title(preview, RIGHT));
        pager.setCurrentItem(2);
        // Back on c3 the check now succeeds, giving 2/2; the done button is found by that text.
        check.performClick();
        Views.find(preview.getWindow().getDecorView(), "完成(2/2)").performClick();

        assertTrue(preview.isFinishing());
        // The preview's result goes back to the picker, which finishes with c1 and c3 in grid
        // order.
        shadowOf(picker).receiveResult(open.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(Uri.fromFile(c1).toString(), Uri.fromFile(c3).toString()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void theViewerDeletesAfterTheConfirmAndReturnsTheRest() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] uris = {Uri.fromFile(c1).toString(), Uri.fromFile(c2).toString(), Uri.fromFile(c3).toString()};
        // Request code 7, opening at index 1, so the title reads 2/3.
        ShowImagesActivity.launchToEdit(host, 7, uris, 1);
        ActivityController<ShowImagesActivity> screen = Robolectric.buildActivity(ShowImagesActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().visible();
        ShowImagesActivity viewer = screen.get();
        assertEquals("2/3", title(viewer, TITLE));
        // The save button is hidden in edit mode.
        assertEquals(View.GONE, viewer.findViewById(R.id.download).getVisibility());

        // 删除 is the delete action; the deletion waits for the confirm dialog's positive button.
        Views.find(viewer.getWindow().getDecorView(), "删除").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion apply; the viewer then shows c3 at the same index, 2 of 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", title(viewer, TITLE));
        viewer = screen.recreate().get(); // a rotation keeps the deletion
        assertEquals("2/2", title(viewer, TITLE));
        // The left title button closes the viewer with RESULT_OK and the remaining uris, c1 and
        // c3.
        viewer.findViewById(callara.client.android.uilibrary.R.id.left_view_layout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertArrayEquals(new String[] {uris[0], uris[2]}, shadowOf(viewer).getResultIntent().getStringArrayExtra(ShowImagesActivity.URIS));
    }

    @Test
    public void theViewerSavesAPhotoToTheGallery() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShowImagesActivity.launch(host, Uri.fromFile(c1).toString());
        ShowImagesActivity viewer = Robolectric.buildActivity(ShowImagesActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        // Opened without edit, the viewer shows a plain title and the download button.
        assertEquals("查看图片", title(viewer, TITLE));
        viewer.findViewById(R.id.download).performClick();
        Await.until("the save ends", () -> ShadowToast.getTextOfLatestToast() != null);
        // the copy; MediaStore's insertImage after it can't decode on the JVM, so the toast says it failed
        File copy = new File(viewer.getExternalFilesDir(Environment.DIRECTORY_DCIM), c1.getName());
        // The copy goes to the app's external DCIM dir under the original name, byte for byte.
        assertArrayEquals(Files.readAllBytes(c1.toPath()), Files.readAllBytes(copy.toPath()));

        // given only a null image, the viewer has nothing to show or save and closes
        ShowImagesActivity.launch(host, (String) null);
        // A null uri leaves nothing to show, so the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ShowImagesActivity.class, shadowOf(host).getNextStartedActivity()).setup().get().isFinishing());
    }

    /**
     * The title and right-text ids come from the shared UI library's title bar, not from this
     * module's R.
     */
    private static final int TITLE = callara.client.android.uilibrary.R.id.titleTextView;
    private static final int RIGHT = callara.client.android.uilibrary.R.id.rightTextView;

    private static String title(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void check(GridView grid, int position) {
        // Clicks the checkmark inside a fresh cell view for the position, which toggles selection
        // instead of opening the preview.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.checkmark).performClick();
    }

    /** The intent as the started activity gets it: through a parcel, as the system passes it. */
    private static Intent delivered(Intent intent) {
        // Writes the intent into a Parcel and reads it back; the data position must be reset to 0
        // before reading, and the parcel is recycled afterwards.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static String text(ListView list, int position) {
        // Builds the folder row view for the position and reads its name text.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }
}
