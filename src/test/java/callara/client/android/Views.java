package callara.client.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.function.Predicate;

/** Test-side lookup of a view in a window's tree and a tap on it, as a user finds and taps it on the screen. */
public class Views {

    /** The first visible view, depth first from root, that shows exactly this text, or null. */
    public static View find(View root, String text) {
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The first visible view, depth first from this one, that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, its nearest clickable parent (else the window's root), or the list item that holds it. */
    public static void click(View view) {
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable() || !(v.getParent() instanceof View)) {
                v.performClick();
                return;
            }
        }
    }
}
