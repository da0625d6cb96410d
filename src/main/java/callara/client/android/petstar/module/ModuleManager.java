/*
 * Coordinates a fixed set of feature modules for one host screen, which is either an activity or a
 * fragment depending on the constructor used. Callers register the module classes they want. Each
 * forwarded lifecycle or result event then walks the built-in class-name list in its fixed order
 * and passes the event only to registered names. Module instances are created lazily by getModule
 * on first use and then cached, so every event and typed getter for one class reaches the same
 * object.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    /**
     * Built-in dispatch order, set the same way by both constructors: share, picker, UI. A class
     * that is registered but absent from this list never receives events.
     */
    private final List<String> mModuleClazzNames = new ArrayList<String>();
    /**
     * Names added through registerModule. Duplicates are harmless because dispatch only tests
     * membership, so each module still gets exactly one call per event.
     */
    private final List<String> mRegistedModuleClazzNames = new ArrayList<String>();

    /**
     * Only one of mActivity and mFragment is set, depending on the constructor; the other stays
     * null, and getModule and getActivity use that null to choose the host.
     */
    private PetstarActivity mActivity;
    private PetstarFragment mFragment;

    private PickerModule mPickerModule;
    private ThirdShareModule mThirdShareModule;
    private UIModule mUIModule;

    public ModuleManager(PetstarFragment fragment) {
        mFragment = fragment;

        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
    }

    public ModuleManager(PetstarActivity activity) {
        mActivity = activity;

        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
    }

    /**
     * Registration only records the name; no instance is built until an event or getter first asks
     * for it. Registering after an event has been forwarded does not replay that event.
     */
    public void registerModule(Class<? extends BaseModule> moduleClz) {
        mRegistedModuleClazzNames.add(moduleClz.getName());
    }

    /**
     * Every forwarding method below uses the same loop: walk the built-in order, skip unregistered
     * names, and let getModule build the instance on first need. With nothing registered, the call
     * does nothing.
     */
    public void onActivityCreateView(View contentView) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityCreateView(contentView);
            }
        }
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityRestoreInstanceState(savedInstanceState);
            }
        }
    }

    public void onActivityCreate() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityCreate();
            }
        }
    }

    public void onActivityResume() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityResume();
            }
        }
    }

    public void onActivityPause() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityPause();
            }
        }
    }

    public void onActivityFinish() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityFinish();
            }
        }
    }

    public void onActivitySaveInstanceState(Bundle outState) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivitySaveInstanceState(outState);
            }
        }
    }

    public void onActivityRelease() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityRelease();
            }
        }
    }

    /**
     * Every registered module sees every result, so each one must filter by its own request codes;
     * the picker, for example, ignores codes outside its own set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Matches the fully qualified class name against each known module and builds the matching one
     * on first request. An unrecognized name returns null. The picker gets the activity when one
     * is set, otherwise the fragment, as the callback for chosen images.
     */
    public BaseModule getModule(String module) {
        BaseModule baseModule = null;
        if (PickerModule.class.getName().equals(module)) {
            if (mPickerModule == null) {
                mPickerModule = new PickerModule(this, mActivity == null ? mFragment : mActivity);
            }
            baseModule = mPickerModule;
        } else if (ThirdShareModule.class.getName().equals(module)) {
            if (mThirdShareModule == null) {
                mThirdShareModule = new ThirdShareModule(this);
            }
            baseModule = mThirdShareModule;
        } else if (UIModule.class.getName().equals(module)) {
            if (mUIModule == null) {
                mUIModule = new UIModule(this);
            }
            baseModule = mUIModule;
        }

        return baseModule;
    }

    /**
     * The typed getters create the module even if it was never registered, but an unregistered
     * module still receives no lifecycle events.
     */
    public ThirdShareModule getThirdShareModule() {
        return (ThirdShareModule) getModule(ThirdShareModule.class.getName());
    }

    public PickerModule getPickerModule() {
        return (PickerModule) getModule(PickerModule.class.getName());
    }

    public UIModule getUIModule() {
        return (UIModule) getModule(UIModule.class.getName());
    }

    /**
     * In fragment mode the activity is looked up from the fragment on each call rather than
     * cached, then cast to PetstarActivity.
     */
    public PetstarActivity getActivity() {
        return mActivity == null ? (PetstarActivity) mFragment.getActivity() : mActivity;
    }

}
