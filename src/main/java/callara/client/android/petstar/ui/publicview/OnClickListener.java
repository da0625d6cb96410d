package callara.client.android.petstar.ui.publicview;

import android.view.View;

/**
 * Base click listener that drops repeat clicks arriving within 666 ms of the last accepted one.
 */
public abstract class OnClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        if (!isFastDoubleClick(666)) {
            onClickNotFast(view);
        }
    }

    public abstract void onClickNotFast(View view);

    // A click within ms of the last accepted click counts as a double click and is ignored
    public boolean isFastDoubleClick(int ms){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero or negative gap, such as after the clock moves back, is not counted as a double
        // click, so the click is accepted and resets the time.
        if (0 < timeD && timeD < ms) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
