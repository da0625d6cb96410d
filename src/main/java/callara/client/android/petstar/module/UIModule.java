/*
 * Looks up views by id and sets their visibility or click listener. The lookup root is either the
 * activity content view captured in onActivityCreateView or a view the caller passes in. When the
 * root or the matching view is missing, the call is skipped silently, so id-only calls made before
 * onActivityCreateView do nothing. The module also parses color strings, using the activity's vi
 * color as the default.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.OnClickListener;
import callara.client.android.utils.Helper;

public class UIModule extends BaseModule {
    private ModuleManager mModuleManager;

    /**
     * This is the lookup root for the id-only overloads; it stays null until onActivityCreateView
     * runs.
     */
    private View mContentView;

    public UIModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public void onActivityCreateView(View contentView) {
        mContentView = contentView;
    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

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

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getModuleName() {
        return "UIModule";
    }

    /**
     * visibility takes the View constants such as View.GONE or View.VISIBLE. A missing root or an
     * unmatched id is ignored rather than raising an error.
     */
    public void setViewVisibility(int viewId, int visibility) {
        if (mContentView != null) {
            View v = mContentView.findViewById(viewId);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * This overload searches the given view instead of the captured content view, so callers can
     * reach views outside the activity's main layout.
     */
    public void setViewVisibility(View view, int viewId, int visibility) {
        if (view != null) {
            View v = view.findViewById(viewId);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public void setViewOnClickListener(int viewId, View.OnClickListener onClickListener) {
        if (mContentView != null) {
            View v = mContentView.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    public void setViewOnClickListener(View view, int viewId, View.OnClickListener onClickListener) {
        if (view != null) {
            View v = view.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * This is the same lookup, typed to the project's OnClickListener. That type must be a
     * View.OnClickListener, since it is passed to setOnClickListener; its implementations override
     * onClickNotFast, as LauncherActivity does.
     */
    public void setViewInertOnClickListener(int viewId, OnClickListener onClickListener) {
        if (mContentView != null) {
            View v = mContentView.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    public void setViewInertOnClickListener(View view, int viewId, OnClickListener onClickListener) {
        if (view != null) {
            View v = view.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Parses a color string, falling back to the "vi" color resource.
     */
    public int parseColor(String color) {
        // The default color is resolved through the activity held by the ModuleManager, so this
        // call needs that activity to be present.
        return Helper.parseColor(color, mModuleManager.getActivity().getResources().getColor(R.color.vi));
    }
}
