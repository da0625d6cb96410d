/*
 * Drives a two-operand add and subtract calculator keypad and a display TextView. Key taps arrive
 * through onKeyClick and are mapped by position to the labels in mKeys. Handlers then edit mValueA
 * until an operator is chosen, and mValueB after that. mOperator, mHasSign and the two value
 * strings are the shared state: evaluate folds them into mValueA through the equation parser, and
 * refreshWindow renders the current value with two decimals. The last key switches between = and
 * the save label as an operator is set or cleared, and save hands the signed mValueA to the
 * listener.
 */
package callara.client.android.petstar;

import android.text.TextUtils;
import android.widget.TextView;

import callara.client.android.uilibrary.calculator.view.CalculatorView;

import java.util.ArrayList;
import java.util.List;

import org.da.expressionj.expr.parser.EquationParser;
import org.da.expressionj.expr.parser.ParseException;

/**
 * Description:计算器控制器
 *
 */
public class CalculateController implements CalculatorView.OnKeyClickListener {

    /**
     * Regex form of the point, needed because String.split takes a pattern and a bare "." would
     * match any character.
     */
    public static final String PATTERN_POINT = "\\.";

    public static final String ADD = "+";

    public static final String MINUS = "-";

    public static final String POINT = ".";

    /**
     * Text shown when the active value is empty or just a minus; onNumberBack also leaves a value
     * equal to it untouched.
     */
    public static final String INITIAL_VALUE = "0.00";

    /**
     * Limit on integer digits only while a value has no point; once a point is typed only
     * MAX_SMALL_LENGTH is checked.
     */
    public static final int MAX_NORMAL_LENGTH = 7;

    public static final int MAX_SMALL_LENGTH = 2;


    public CalculatorView mCalculatorView;

    public TextView mCalculatorWindow;

    //A值
    public String mValueA = "";

    //B值
    public String mValueB = "";

    /**
     * Set when minus is pressed before any digit of A. It prefixes a minus to A on display, in the
     * evaluated expression and on save, and is cleared by evaluate, clear, or add on an empty A.
     */
    public boolean mHasSign = false;

    /**
     * Null while A is being typed; ADD or MINUS once an operator key is pressed, which sends
     * digits, back and point to mValueB instead.
     */
    public String mOperator;

    /**
     * Key labels in keyboard order, rebuilt by setKeys; a tap position is an index into this list.
     */
    public List<String> mKeys;

    public OnCalculateListener mOnCalculateListener;

    public CalculateController(CalculatorView view, TextView window) {
        mCalculatorView = view;
        mCalculatorWindow = window;
        mCalculatorWindow.setText(INITIAL_VALUE);
        init();
    }

    public void init() {
        setKeys(false);
        mCalculatorView.setOnKeyClickListener(this);
    }

    public void setOnCalculateListener(OnCalculateListener listener) {
        mOnCalculateListener = listener;
    }

    /**
     * Builds four rows of four keys, so positions run from 0 to 15. Passing true puts = in the
     * last slot for a pending sum, and false puts the save label there. A new list is made and
     * pushed to the keyboard on each call.
     */
    private void setKeys(boolean operator) {
        mKeys = new ArrayList<>();
        mKeys.add("7");
        mKeys.add("8");
        mKeys.add("9");
        mKeys.add("BACK");

        mKeys.add("4");
        mKeys.add("5");
        mKeys.add("6");
        mKeys.add(ADD);

        mKeys.add("1");
        mKeys.add("2");
        mKeys.add("3");
        mKeys.add(MINUS);

        mKeys.add("C");
        mKeys.add("0");
        mKeys.add(".");
        mKeys.add(operator ? "=" : "保存");
        mCalculatorView.getKeyBoardView().setKeys(mKeys);
    }

    private void onClick(int position) {
        String key = mKeys.get(position);
        if ("BACK".equals(key)) {
            // 退格
            onKeyBack();
        } else if (ADD.equals(key)) {
            // 加号
            onKeyAdd();
        } else if (MINUS.equals(key)) {
            // 减号
            onKeyMinus();
        } else if ("C".equals(key)) {
            // Clear
            onKeyClear();
        } else if (POINT.equals(key)) {
            // 小数点
            onKeyPoint();
        } else if ("=".equals(key)) {
            // 等于号
            onKeyEqual();
        } else if ("保存".equals(key)) {
            //保存
            onKeySave();
        } else {
            // Any label not matched above is a digit from 0 to 9, so parsing it as an int holds
            // for the keys setKeys builds.
            int value = Integer.valueOf(key);
            onKeyNumber(value);
        }
    }

    private boolean hasOperator() {
        return !TextUtils.isEmpty(mOperator);
    }

    /**
     * Counts integer digits: the part before the point, or the whole string. For "12." split drops
     * the trailing empty part and gives ["12"], so the result is 2.
     */
    private int getValueNormalLength(String s) {
        int length = 0;
        if (hasPoint(s)) {
            //整数部分
            length = s.split(PATTERN_POINT).length > 0 ? s.split(PATTERN_POINT)[0].length() : 0;
        } else {
            //没有"."的值
            length = s.length();
        }
        return length;
    }

    /**
     * Counts digits after the point: "12." splits to one element and yields 0, and "3.45" yields
     * 2.
     */
    private int getValueSmallLength(String s) {
        //小数部分
        return hasPoint(s) && s.split(PATTERN_POINT).length > 1 ? s.split(PATTERN_POINT)[1].length() : 0;
    }

    private boolean hasPoint(String s) {
        return s.contains(POINT);
    }

    private void onKeyNumber(int number) {
        if (hasOperator()) {
            mValueB = onNumber(mValueB, number);
        } else {
            mValueA = onNumber(mValueA, number);
        }

        refreshWindow();
    }

    /**
     * For example, "1234567" rejects an eighth digit and "3.45" rejects a third decimal, and both
     * return the value unchanged. The listener is told only when a digit is accepted, and it gets
     * the value as it stood before the digit.
     */
    private String onNumber(String value, int number) {
        //整数部分最多7位,小数部分最多2位,空值时不接受开头的0
        if (number == 0 && TextUtils.isEmpty(value)) {
            return value;
        }

        if ((hasPoint(value) && getValueSmallLength(value) < MAX_SMALL_LENGTH)
                || (!hasPoint(value) && getValueNormalLength(value) < MAX_NORMAL_LENGTH)) {

            if (mOnCalculateListener != null) {
                mOnCalculateListener.onWindowChanged(value);
            }

            value += number;
        }

        return value;
    }

    private void onKeyBack() {
        if (hasOperator()) {
            mValueB = onNumberBack(mValueB);
        } else {
            mValueA = onNumberBack(mValueA);
        }

        refreshWindow();
    }

    private String onNumberBack(String value) {

        // A value equal to 0.00, as typing 0, point, 0, 0 produces, is left as is. Otherwise the
        // last digit goes, so "12.5" gives "12." and "123" gives "12", while an empty value stays
        // empty.
        if (!INITIAL_VALUE.equals(value)) {
            if ((hasPoint(value) && getValueSmallLength(value) > 0)
                    || (!hasPoint(value) && getValueNormalLength(value) > 0)) {
                value = value.substring(0, value.length() - 1);
            } else if (hasPoint(value) && getValueSmallLength(value) == 0) {
                // Only the point goes, with the 0 the point key put before it: "12." gives "12"
                // and "0." gives "".
                value = value.substring(0, value.length() - ("0.".equals(value) ? 2 : 1));
            }
        }
        return value;
    }

    /**
     * With an operator already pending, add first folds A and B into A, so 2 + 3 + leaves 5 in A
     * with add pending. On an empty A it drops any sign set by minus.
     */
    private void onKeyAdd() {

        if (hasOperator()) {
            evaluate();
        } else {
            if (TextUtils.isEmpty(mValueA)) {
                mHasSign = false;
            }
        }
        mOperator = ADD;
        setKeys(true);
    }

    /**
     * On an empty A with no operator, minus only marks A negative and returns. The keys keep the
     * save label and digits still go to A. Otherwise it evaluates any pending operation and sets
     * minus as the operator.
     */
    private void onKeyMinus() {
        if (hasOperator()) {
            evaluate();
        } else {
            if (TextUtils.isEmpty(mValueA)) {
                mHasSign = true;
                return;
            }
        }
        mOperator = MINUS;
        setKeys(true);
    }

    /**
     * Resets all state, sets the last key back to save, then shows 0.00.
     */
    public void onKeyClear() {
        mValueA = "";
        mValueB = "";
        mOperator = null;
        mHasSign = false;
        setKeys(false);
        refreshWindow();
    }

    /**
     * Stores the double's text, so 12.5 gives "12.5". The display is not refreshed here and the
     * sign flag is left as it is.
     */
    public void setInitialValue(double value) {
        mValueA = String.valueOf(value);
    }

    private void onKeyPoint() {

        if (!hasOperator()) {
            mValueA = onKeyPoint(mValueA);
        } else {
            mValueB = onKeyPoint(mValueB);
        }
    }

    /**
     * Adds a point only once, so a second point press leaves the value as is. An empty value
     * becomes "0." so the integer part is never empty.
     */
    private String onKeyPoint(String value) {
        if (!hasPoint(value)) {
            //小数点前面为空时,小数点前面自动补0
            value = TextUtils.isEmpty(value) ? "0" + POINT : value + POINT;
        }
        return value;
    }

    /**
     * Always returns the keys to the save layout, since evaluate leaves no operator set.
     */
    private void onKeyEqual() {
        //设置进行计算的结果值
        evaluate();
        setKeys(false);
    }

    /**
     * The outcome is left in mValueA, and mValueB, the operator and the sign are reset.
     */
    private void evaluate() {

        // Builds text such as "5 + 3" and parses it, and a ParseException empties A. With no
        // operator set neither branch runs: A is kept and only the sign flag is cleared.
        if (ADD.equals(mOperator)) {
            try {
                mValueA = calibration(parse(getCalculateString(mValueA, mValueB, ADD)));
            } catch (ParseException e) {
                mValueA = "";
                e.printStackTrace();
            }
            mValueB = "";
        } else if (MINUS.equals(mOperator)) {
            try {
                mValueA = calibration(parse(getCalculateString(mValueA, mValueB, MINUS)));
            } catch (ParseException e) {
                mValueA = "";
                e.printStackTrace();
            }
            mValueB = "";
        }
        mOperator = null;
        mHasSign = false;

        refreshWindow();
    }

    /**
     * Empty operands become 0 and the sign flag prefixes A. For example, sign set, A "5" and B ""
     * give "-5 - 0", which parses to -5.0 and calibrates to "-5". From then on the minus lives in
     * the text of A.
     */
    public String getCalculateString(String valueA, String valueB, String operator) {
        return (mHasSign ? "-" : "") + (TextUtils.isEmpty(valueA) ? 0 : valueA) + " " + operator + " " + (TextUtils.isEmpty(valueB) ? 0 : valueB);
    }

    //校正
    private String calibration(double result) {
        //小数超过两位时按三位小数四舍五入
        String text = String.valueOf(result);
        // Results with more than two decimals are rounded to three via *1000, so 1.23456 gives
        // 1.235. A zero fraction is dropped, so 8.0 gives "8". This parses the text form of a
        // double, so scientific notation such as "1.0E7" is not handled by this path.
        if (hasPoint(text)) {
            if (getValueSmallLength(text) > MAX_SMALL_LENGTH) {
                return String.valueOf((Math.round(result * 1000f)) / 1000d);
            }
            // Reached only with one or two decimals; a value such as "2.5", whose fraction is not
            // zero, falls through unchanged.
            int fraction = Integer.valueOf(text.split(PATTERN_POINT)[1]);
            if (fraction == 0) {
                //小数部分为0时,去掉小数点后面的0
                return String.valueOf(Integer.valueOf(text.split(PATTERN_POINT)[0]));
            }
        }
        return text;
    }

    /**
     * Evaluates the expression text as a double; parse errors propagate to evaluate.
     */
    public static double parse(String eq) throws ParseException
    {
        return EquationParser.parse(eq).evalAsDouble();
    }

    /**
     * 刷新屏幕数据
     */
    private void refreshWindow() {
        // With an operator pending, B is shown, or A while B is still empty, and no sign is added.
        // Otherwise A is shown, with a minus when the sign flag is set and A has digits. Decimals
        // are padded to two, so "12." shows "12.00", "3.5" shows "3.50" and "7" shows "7.00".
        if (mCalculatorWindow != null) {
            String value = "";
            String sign = "";
            if (hasOperator()) {
                value = TextUtils.isEmpty(mValueB) ? mValueA : mValueB;
            } else {
                sign = !mHasSign || TextUtils.isEmpty(mValueA) ? "" : MINUS;
                value = mValueA;
            }
            if (!TextUtils.isEmpty(value) && !MINUS.equals(value)) {
                if (hasPoint(value)) {
                    int valueSmallLength = getValueSmallLength(value);
                    for (int i = 0; i < MAX_SMALL_LENGTH - valueSmallLength; i++) {
                        value += '0';
                    }
                } else {
                    value += ".00";
                }
            } else {
                value = INITIAL_VALUE;
            }
            mCalculatorWindow.setText(sign + value);
        }
    }

    /**
     * 保存数据
     */
    private void onKeySave() {
        // Passes the raw A text without padding, such as "12." or "3.5", with a leading minus when
        // the sign flag is set and A is not empty. An empty A gives an empty string.
        if (mOnCalculateListener != null) {
            mOnCalculateListener.onCalculateDone((mHasSign && !TextUtils.isEmpty(mValueA) ? MINUS : "") + mValueA);
        }
    }

    @Override
    public void onKeyClick(int position) {
        onClick(position);
    }

    /**
     * onWindowChanged is called from onNumber before a digit is appended, and onCalculateDone is
     * called from the save key.
     */
    public interface OnCalculateListener {

        void onWindowChanged(String value);

        void onCalculateDone(String value);
    }

}
