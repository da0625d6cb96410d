/*
 * Base activity that passes its lifecycle events to a ModuleManager holding pluggable modules.
 * onCreate builds the manager, registers the UI and picker modules and restores their state, all
 * before the base onCreate runs. Each setContentView variant hands the root view to the modules,
 * and later callbacks are forwarded after the base handling. The getters expose module instances
 * held by the manager, and the picker callbacks are empty defaults.
 */
package callara.client.android.petstar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.BaseActivity;
import callara.client.android.petstar.module.BaseModule;
import callara.client.android.petstar.module.ModuleManager;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.module.UIModule;

import java.util.List;

public class PetstarActivity extends BaseActivity implements PickerModule.PickerMediaModuleCallback{
    private ModuleManager mModuleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so the manager is not null while the base onCreate runs,
        // including any setContentView call it triggers.
        mModuleManager = new ModuleManager(this);

        mModuleManager.registerModule(UIModule.class);

        mModuleManager.registerModule(PickerModule.class);

        // Done after registration so the registered modules receive the saved bundle, which is
        // null on a fresh start.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout root is the first child of the android.R.id.content container; if it is
        // missing, modules are not told about the view.
        View contentView = mModuleManager.getActivity().findViewById(android.R.id.content);
        if (contentView != null && contentView instanceof ViewGroup) {
            View view = ((ViewGroup) contentView).getChildAt(0);
            if (view != null) {
                mModuleManager.onActivityCreateView(view);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mModuleManager.onActivityCreateView(view);
    }

    /**
     * Subclasses add further modules through this.
     */
    protected void registerModule(Class<? extends BaseModule> moduleClz) {
        mModuleManager.registerModule(moduleClz);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        mModuleManager.onActivityCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every notification posted by the app each time the screen resumes, before modules
        // resume.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        mModuleManager.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These guards skip forwarding when the manager was never created.
        if (mModuleManager != null) {
            mModuleManager.onActivityPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mModuleManager != null) {
            mModuleManager.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mModuleManager != null) {
            mModuleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Modules hear of the finish only after the base finish has run.
        super.finish();
        if (mModuleManager != null) {
            mModuleManager.onActivityFinish();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mModuleManager != null) {
            mModuleManager.onActivityRelease();
        }
    }

    /**
     * Each getter returns whatever module instance the manager holds.
     */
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
