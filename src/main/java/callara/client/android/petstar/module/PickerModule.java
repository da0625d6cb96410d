/*
 * Launches image sources, namely a multi-image selector and the system camera, for results and
 * turns what comes back into URIs handed to a callback. Launchers choose a request code, and
 * ModuleManager forwards onActivityResult here. Each code selects a branch that either passes the
 * URI straight through or first runs the file through an asynchronous rotation step in
 * BusinessControllers, showing a progress dialog until that step finishes. The system camera
 * writes to a path kept in mLastCameraPicOutPath, which is saved and restored with instance state
 * so the result can still be found if the host is recreated while the camera is open.
 */
package callara.client.android.petstar.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.UriUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multiimageselector.MultiImageSelectorActivity;

public class PickerModule extends BaseModule {
    /**
     * Request codes sit in one 64000 range and are tested against every code the host forwards, so
     * they must stay distinct from any other request codes the host or its other modules use.
     */
    public static final int REQUEST_CODE_CAMERA = 64000;
    public static final int REQUEST_CODE_PICKER_SINGLE = 64002;
    public static final int REQUEST_CODE_PICKER_MULTI = 64003;
    public static final int REQUEST_CODE_SYSTEM_CAMERA = 64004;
    public static final int REQUEST_CODE_SYSTEM_CAMERA_AND_CROP_AVATAR = 64005;
    public static final int REQUEST_CODE_PICKER_SINGLE_AND_CROP_AVATAR = 64006;
    public static final int REQUEST_CODE_CROP = 64007;

    private ModuleManager mModuleManager;
    /**
     * Cleared in onActivityRelease. Every use checks it for null, so results or rotations that
     * finish after release are dropped.
     */
    private PickerMediaModuleCallback mPickerMediaModuleCallback;

    /**
     * Absolute path the camera was told to write to. It is set by makeLastCameraOutputFile and
     * cleared once either system-camera result code is handled, whether or not the capture
     * succeeded.
     */
    private String mLastCameraPicOutPath;

    public PickerModule(ModuleManager moduleManager, PickerMediaModuleCallback pickerMediaModuleCallback) {
        mModuleManager = moduleManager;
        mPickerMediaModuleCallback = pickerMediaModuleCallback;
    }

    @Override
    public void onActivityCreateView(View contentView) {
    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the camera path if the host was recreated while the camera app was in front. A
        // null bundle means a fresh start and leaves the current value as it is.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Uses the same key that onActivityRestoreInstanceState reads; the two must change
            // together.
            outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        }
    }

    @Override
    public void onActivityRelease() {
        // Dropping the callback lets pending rotation listeners still close their dialogs without
        // delivering images to a released host.
        mPickerMediaModuleCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here the result intent itself carries the image URI, so no rotation step runs and the
        // URI goes to the callback unchanged.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            Uri photoUri = data.getData();
            if (photoUri != null) {
                if (mPickerMediaModuleCallback != null) {
                    mPickerMediaModuleCallback.onChoiceImage(photoUri);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICKER_SINGLE && resultCode == Activity.RESULT_OK && data != null) {
            // The selector returns path strings under EXTRA_RESULT; a single pick uses only the
            // first entry.
            List<String> uris = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (uris != null && !uris.isEmpty()) {
                Uri photoUri = UriUtils.parseUri(uris.get(0));
                if (photoUri != null) {
                    // The parsed URI's path is wrapped as a File for rotation, and the listener
                    // receives the rotated file.
                    BusinessControllers.getInstance().rotationPicReturnFile(new File(photoUri.getPath()), new Listener<File>() {

                        @Override
                        public void onStart(Controller controller) {
                            DialogUtils.getInstance().showProgressDialog(mModuleManager.getActivity(), "请稍候...", false);
                        }

                        @Override
                        public void onNext(Controller controller, File result, Object... otherResults) {
                            // The dialog closes before the file is validated, so an invalid result
                            // file ends quietly with no callback.
                            DialogUtils.getInstance().dismissDialog(mModuleManager.getActivity());

                            if (FileUtils.checkFile(result)) {
                                if (mPickerMediaModuleCallback != null) {
                                    mPickerMediaModuleCallback.onChoiceImage(Uri.fromFile(result));
                                }
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // A failure only closes the dialog; the callback is never told about
                            // it.
                            DialogUtils.getInstance().dismissDialog(mModuleManager.getActivity());
                        }

                    });
                }
            }
        } else if (requestCode == REQUEST_CODE_PICKER_MULTI && resultCode == Activity.RESULT_OK && data != null) {
            // Multi-pick results use the same EXTRA_RESULT list, but every entry is converted and
            // rotated as one batch.
            List<String> uriStrs = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (uriStrs != null && !uriStrs.isEmpty()) {
                List<File> files = new ArrayList<File>();
                for (int i = 0; i < uriStrs.size(); i++) {
                    // Strings that fail to parse are skipped, so files can be shorter than
                    // uriStrs. For example, three paths with one that cannot be parsed yield two
                    // files.
                    Uri photoUri = UriUtils.parseUri(uriStrs.get(i));
                    if (photoUri != null) {
                        files.add(new File(photoUri.getPath()));
                    }
                }

                // The batch is sent even if every entry failed to parse, in which case the list is
                // empty.
                BusinessControllers.getInstance().rotationPicReturnFiles(files, new Listener<List<File>>() {

                    @Override
                    public void onStart(Controller controller) {
                        DialogUtils.getInstance().showProgressDialog(mModuleManager.getActivity(), "请稍候...", false);
                    }

                    @Override
                    public void onNext(Controller controller, List<File> result, Object... otherResults) {
                        DialogUtils.getInstance().dismissDialog(mModuleManager.getActivity());

                        // Unlike the single-file branches, this branch does not check the result
                        // files with FileUtils.checkFile before converting them to URIs.
                        List<Uri> uris = new ArrayList<Uri>();
                        for (int i = 0; i < result.size(); i++) {
                            Uri photoUri = Uri.fromFile(result.get(i));
                            uris.add(photoUri);
                        }

                        if (mPickerMediaModuleCallback != null) {
                            mPickerMediaModuleCallback.onChoiceImages(uris);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        DialogUtils.getInstance().dismissDialog(mModuleManager.getActivity());
                    }

                });
            }
        } else if (requestCode == REQUEST_CODE_SYSTEM_CAMERA) {
            // The data intent is not consulted here; the captured image is read from the
            // remembered output path instead. The branch runs only when that path was set before
            // launch.
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mLastCameraPicOutPath)) {
                BusinessControllers.getInstance().rotationPicReturnFile(new File(mLastCameraPicOutPath), new Listener<File>() {

                    @Override
                    public void onStart(Controller controller) {
                        DialogUtils.getInstance().showProgressDialog(mModuleManager.getActivity(), "请稍候...", false);
                    }

                    @Override
                    public void onNext(Controller controller, File result, Object... otherResults) {
                        DialogUtils.getInstance().dismissDialog(mModuleManager.getActivity());
                        if (FileUtils.checkFile(result)) {
                            if (mPickerMediaModuleCallback != null) {
                                mPickerMediaModuleCallback.onChoiceImage(Uri.fromFile(result));
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        DialogUtils.getInstance().dismissDialog(mModuleManager.getActivity());
                    }

                });
            }
            // Cleared whatever the result code, so a cancelled capture leaves no stale path for a
            // later result.
            mLastCameraPicOutPath = null;
        } else if (requestCode == REQUEST_CODE_SYSTEM_CAMERA_AND_CROP_AVATAR) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mLastCameraPicOutPath)) {
            }
            mLastCameraPicOutPath = null;
        } else if (requestCode == REQUEST_CODE_PICKER_SINGLE_AND_CROP_AVATAR && resultCode == Activity.RESULT_OK
                && data != null) {
            List<String> uris = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (uris != null && !uris.isEmpty()) {
                Uri photoUri = UriUtils.parseUri(uris.get(0));
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK && data != null) {
            // Crop results pass their URI straight to the callback without rotation.
            Uri uri = data.getData();
            if (uri != null) {
                if (mPickerMediaModuleCallback != null) {
                    mPickerMediaModuleCallback.onChoiceImage(uri);
                }
            }
        }
    }

    @Override
    public String getModuleName() {
        // Fixed module name returned regardless of host.
        return "PickerModule";
    }

    /**
     * The output file is created first so its path is remembered before the camera starts. If no
     * file can be made, a toast is shown and nothing is launched.
     */
    public void launchCameraToAvatarForResult() {
        File file = makeLastCameraOutputFile();
        if (file != null) {
            Intent intent = IntentUtils.photoCapture(file.getAbsolutePath());
            // Checks that some app can handle the capture intent before starting it; otherwise a
            // long toast is shown instead.
            if (IntentUtils.isIntentAvailable(mModuleManager.getActivity(), intent)) {
                mModuleManager.getActivity().startActivityForResult(intent, REQUEST_CODE_SYSTEM_CAMERA_AND_CROP_AVATAR);
            } else {
                ToastUtils.show(mModuleManager.getActivity(), "无法调用相机,请尝试用系统自带的相机拍照后,从相册选择", Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.show(mModuleManager.getActivity(), "SD卡不可用，无法调用系统相机");
        }
    }

    public void launchPickerForResult() {
        // Passes false through to the selector's single-pick launcher; the result returns under
        // REQUEST_CODE_PICKER_SINGLE and goes through the rotation branch.
        MultiImageSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), false, REQUEST_CODE_PICKER_SINGLE);
    }

    public void launchPickerToAvatarForResult() {
        MultiImageSelectorActivity.launchSingleForResult(mModuleManager.getActivity(), false, REQUEST_CODE_PICKER_SINGLE_AND_CROP_AVATAR);
    }

    /**
     * Overload chain: the shorter forms fill publicPetId with 0 and isNotChangePet with false
     * before reaching the three-argument versions.
     */
    public void launchCameraToShareForResult(boolean jumpToAttention) {
        launchCameraToShareForResult(jumpToAttention, 0);
    }

    public void launchPickerToShareForResult(boolean jumpToAttention) {
        launchPickerToShareForResult(jumpToAttention, 0);
    }

    public void launchCameraToShareForResult(boolean jumpToAttention, long publicPetId) {
        launchCameraToShareForResult(jumpToAttention, publicPetId, false);
    }

    public void launchPickerToShareForResult(boolean jumpToAttention, long publicPetId) {
        launchPickerToShareForResult(jumpToAttention, publicPetId, false);
    }

    public void launchCameraToShareForResult(boolean jumpToAttention, long publicPetId, boolean isNotChangePet) {
    }

    /**
     * Share options travel in a Bundle under string keys for the selector. The result comes back
     * as REQUEST_CODE_PICKER_SINGLE, so it is handled by the same single-pick rotation branch.
     */
    public void launchPickerToShareForResult(boolean jumpToAttention, long publicPetId, boolean isNotChangePet) {
        Bundle params = new Bundle();
        params.putBoolean("jumpToAttention", jumpToAttention);
        params.putBoolean("isNotChangePet", isNotChangePet);
        params.putLong("defaultPetId", publicPetId);
        MultiImageSelectorActivity.launchToShareForResult(mModuleManager.getActivity(), REQUEST_CODE_PICKER_SINGLE, params);
    }

    /**
     * Party variant that sends partyId and partyTitle in place of the pet fields, under the same
     * request code.
     */
    public void launchPickerToShareForResult(boolean jumpToAttention, long partyId, String partyTitle) {
        Bundle params = new Bundle();
        params.putBoolean("jumpToAttention", jumpToAttention);
        params.putLong("partyId", partyId);
        params.putString("partyTitle", partyTitle);
        MultiImageSelectorActivity.launchToShareForResult(mModuleManager.getActivity(), REQUEST_CODE_PICKER_SINGLE, params);
    }

    public void showAvatarActionMenu() {
        ActionSheet.createBuilder(mModuleManager.getActivity(), mModuleManager.getActivity().getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "手机相册选取").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index follows the order given to setOtherButtonTitles: 0 is the
                        // first title, which starts the camera, and 1 is the album picker.
                        if (index == 0) {
                            launchCameraToAvatarForResult();
                        } else if (index == 1) {
                            launchPickerToAvatarForResult();
                        }
                    }

                }).show();
    }

    public void showShareActionMenu() {
        ActionSheet.createBuilder(mModuleManager.getActivity(), mModuleManager.getActivity().getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "视频", "相册").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            launchCameraToShareForResult(false);
                        } else if (index == 2) {
                            launchPickerToShareForResult(false);
                        }
                    }

                }).show();
    }

    public void showSharePhotoActionMenu(final long petId, final int eventId) {
        ActionSheet.createBuilder(mModuleManager.getActivity(), mModuleManager.getActivity().getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // petId becomes the default pet, and true is passed for
                            // isNotChangePet.
                            launchCameraToShareForResult(false, petId, true);
                        } else if (index == 1) {
                            launchPickerToShareForResult(false, petId, true);
                        }
                    }

                }).show();
    }

    /**
     * Overwrites any earlier remembered path, setting it to null when the application cannot
     * create a file, so a later system-camera result finds an empty path and skips processing.
     */
    public File makeLastCameraOutputFile() {
        File file = BaseApplication.app.makeSystemCameraOutputFile();
        if (file != null) {
            mLastCameraPicOutPath = file.getAbsolutePath();
        } else {
            mLastCameraPicOutPath = null;
        }
        return file;
    }

    /**
     * The host passed in by ModuleManager receives single images through onChoiceImage and
     * multi-pick batches through onChoiceImages.
     */
    public interface PickerMediaModuleCallback {
        void onChoiceImage(Uri imageUri);

        void onChoiceImages(List<Uri> imageUris);
    }
}
