package callara.client.android.petstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.Views;
import stubs.server.ServerAddress;
import stubs.server.StandInServer;

/**
 * Starts the app as a user does, with Robolectric as the device (outside the default test run):
 *
 *   mvn -q test -Dtest=AppStart [-Dapp.seconds=8] [-Dapp.taps="name;#id;..."] [-Dserver.address=127.0.0.1:8090]
 *
 * It starts the server stand-in, points the app at it, launches the manifest's launcher activity with
 * the real application, lets the main looper run (app.seconds, then 3 s after each tap), follows each
 * screen the app opens, and prints the screen in front: its activity (and the dialog shown over it)
 * and visible view tree with ids and texts, the toasts shown since, and what it starts outside the app.
 * A tap names a view by its text, or by #id (its resource name); "back" presses the back key. When a
 * screen finishes, the one below it comes back to the front with the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private Activity front;
    /** The screens opened, the newest first: when the one in front finishes, the next one left comes back. */
    private final Deque<Activity> screens = new ArrayDeque<>();
    private int toasts;

    @Test
    public void start() throws Exception {
        String address = StandInServer.address();
        StandInServer server = StandInServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        ServerAddress.pointAppAt(address);
        try {
            Context context = RuntimeEnvironment.getApplication();
            open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            run(Long.getLong("app.seconds", 8) * 1000);
            print();
            for (String tap : System.getProperty("app.taps", "").split(";")) {
                if (tap.isEmpty()) {
                    continue;
                }
                System.out.println("=== tap " + tap);
                if (tap.trim().equals("back")) {
                    window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    String target = tap.trim();
                    View view = target.startsWith("#") ? Views.find(window(), v -> target.substring(1).equals(name(v)))
                            : Views.find(window(), target);
                    if (view == null) {
                        throw new IllegalStateException("no visible view " + tap + " on " + front.getClass().getSimpleName());
                    }
                    Views.click(view);
                }
                run(3000);
                print();
            }
        } finally {
            server.stop();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(front = Robolectric.buildActivity(cls, intent).setup().visible().get());
    }

    /**
     * Lets the main looper run, following each activity the app starts; a short real pause each step
     * lets the app's background work (network, database) keep pace with the looper's clock.
     */
    private void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 250) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            } else if (next != null) {
                System.out.println("=== started outside the app: " + next);
            }
            if (front.isFinishing()) {
                Activity done = front;
                front = screens.stream().filter(screen -> !screen.isFinishing()).findFirst().orElse(front);
                if (front != done) {
                    try {
                        shadowOf(front).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // a screen started without asking for a result gives none back
                    }
                }
            }
        }
    }

    /** The window in front: a popup window (a picker) or the dialog shown over the activity, else the activity's. */
    private View window() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // a dialog left by a finished screen went with it
        return (owner == front && dialog.isShowing() ? dialog.getWindow() : front.getWindow()).getDecorView();
    }

    private void print() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("=== screen in front: " + front.getClass().getName()
                + (front.isFinishing() ? " (finishing)" : ""));
        dump(laidOut(front.getWindow().getDecorView()), "");
        if (window() != front.getWindow().getDecorView()) {
            System.out.println("=== dialog over it:");
            dump(laidOut(window()), "");
        }
    }

    private static View laidOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "0x" + Integer.toHexString(view.getId());
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        String name = name(view);
        if (name != null) {
            line.append(" #").append(name);
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
