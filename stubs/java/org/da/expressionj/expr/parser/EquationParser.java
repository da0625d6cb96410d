package org.da.expressionj.expr.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the expressionj library (no registry serves it), reading only what the app hands
 * it: signed decimal numbers joined by + and -, such as "-12.5 + 3" or "1.0E7 - 0.25".
 */
public class EquationParser {
    /**
     * An operator (or, for the first term, a sign), then a number that may carry its own sign.
     */
    private static final Pattern TERM = Pattern.compile(
            "\\s*([+-]?)\\s*([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)\\s*");

    public static Expr parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no expression");
        }
        Matcher matcher = TERM.matcher(text);
        double sum = 0;
        int position = 0;
        do {
            matcher.region(position, text.length());
            if (!matcher.lookingAt() || (position > 0 && matcher.group(1).isEmpty())) {
                throw new ParseException("cannot parse \"" + text + "\" at " + position);
            }
            double value = Double.parseDouble(matcher.group(2));
            sum += "-".equals(matcher.group(1)) ? -value : value;
            position = matcher.end();
        } while (position < text.length());
        return new Expr(sum);
    }

    public static class Expr {
        private final double mValue;

        private Expr(double value) {
            mValue = value;
        }

        public float evalAsFloat() {
            return (float) mValue;
        }

        public double evalAsDouble() {
            return mValue;
        }
    }
}
