package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A part of a screen that ModuleManager creates on demand and drives with the host's lifecycle,
 * in the host's order: create view, restore, create, resume, pause, save, result, finish, release.
 */
public abstract class BaseModule {

    public abstract void onActivityCreateView(View contentView);

    public abstract void onActivityCreate();

    public abstract void onActivityRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onActivityResume();

    public abstract void onActivityPause();

    public abstract void onActivityFinish();

    public abstract void onActivitySaveInstanceState(Bundle outState);

    public abstract void onActivityRelease();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract String getModuleName();
}
