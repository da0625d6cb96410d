/*
 * Fragment version of the module-hosting activity. onCreate builds the ModuleManager after the
 * base onCreate and registers the UI and picker modules. The fragment's view reaches the modules
 * in onViewCreated, and saved state is restored later, in onActivityCreated. Other lifecycle calls
 * are forwarded after the base handling, with onDestroy sent as the finish event. Unlike the
 * activity, it does not check for null or clear notifications.
 */
package callara.client.android.petstar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import callara.client.android.library.BaseFragment;
import callara.client.android.petstar.module.BaseModule;
import callara.client.android.petstar.module.ModuleManager;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.module.UIModule;

import java.util.List;

public class PetstarFragment extends BaseFragment implements PickerModule.PickerMediaModuleCallback{

    private ModuleManager mModuleManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is passed to the manager as the host.
        mModuleManager = new ModuleManager(this);

        mModuleManager.registerModule(UIModule.class);

        mModuleManager.registerModule(PickerModule.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Modules get the view before the base onViewCreated runs.
        mModuleManager.onActivityCreateView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // State is restored after the view is passed to the modules; savedInstanceState is null on
        // a fresh start.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    protected void registerModule(Class<? extends BaseModule> moduleClz) {
        mModuleManager.registerModule(moduleClz);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        mModuleManager.onActivityCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mModuleManager.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mModuleManager.onActivityPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mModuleManager.onActivitySaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mModuleManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mModuleManager.onActivityFinish();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        mModuleManager.onActivityRelease();
    }

    public ThirdShareModule getThirdShareModule() {
        return mModuleManager.getThirdShareModule();
    }

    public PickerModule getPickerModule() {
        return mModuleManager.getPickerModule();
    }

    public UIModule getUIModule() {
        return mModuleManager.getUIModule();
    }

    /**
     * Empty defaults; subclasses override these to receive the chosen image Uris.
     */
    @Override
    public void onChoiceImage(Uri photoUri) {
    }

    @Override
    public void onChoiceImages(List<Uri> photoUris) {
    }
}
