package cn.iwgang.simplifyspan.unit;

/**
 * Stand-in for the SimplifySpan library (no registry serves it): a piece of text and the colour
 * SimplifySpanBuild draws it in.
 */
public class SpecialTextUnit {
    private final String mText;
    private Integer mTextColor;

    public SpecialTextUnit(String text) {
        mText = text;
    }

    public SpecialTextUnit setSpecialTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public String getText() {
        return mText;
    }

    /**
     * The colour, or null to keep the TextView's own.
     */
    public Integer getTextColor() {
        return mTextColor;
    }
}
