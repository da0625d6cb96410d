package cn.iwgang.simplifyspan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

/**
 * Stand-in for the SimplifySpan library (no registry serves it): joins text units into one text,
 * each unit in its own colour, with Android's spans.
 */
public class SimplifySpanBuild {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

    public SimplifySpanBuild(Context context, TextView textView) {
    }

    public SimplifySpanBuild appendSpecialUnit(SpecialTextUnit unit) {
        int start = mBuilder.length();
        mBuilder.append(unit.getText());
        if (unit.getTextColor() != null) {
            mBuilder.setSpan(new ForegroundColorSpan(unit.getTextColor()), start, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence build() {
        return mBuilder;
    }
}
