package callara.client.android.uilibrary.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Sets a TextView's compound drawable on one side, clearing the other sides. A drawable without
 * bounds gets its intrinsic size; one whose bounds the caller set keeps them.
 */
public class ViewUtils {

    public static void clearCompoundDrawable(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    public static void setLeftDrawable(TextView textView, Drawable drawable) {
        textView.setCompoundDrawables(withBounds(drawable), null, null, null);
    }

    public static void setRightDrawable(TextView textView, Drawable drawable) {
        textView.setCompoundDrawables(null, null, withBounds(drawable), null);
    }

    public static void setTopDrawable(TextView textView, Drawable drawable) {
        textView.setCompoundDrawables(null, withBounds(drawable), null, null);
    }

    public static void setTopDrawable(TextView textView, int drawableRes) {
        setTopDrawable(textView, textView.getResources().getDrawable(drawableRes));
    }

    private static Drawable withBounds(Drawable drawable) {
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
