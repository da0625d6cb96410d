/*
 * Maps the SeekBar's integer progress to kilograms: the max is set to 1000 steps, and every
 * progress change, whether made by the user or by code, is divided by 10 and sent to the one
 * registered listener.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A weight ruler from 0.0 to 100.0 kg in steps of 0.1 kg; every move reports the weight in kg.
 */
public class CalibrationSeekBar extends SeekBar {

    /**
     * Progress units per kilogram; 10 gives the 0.1 kg step, and 100 * 10 gives the 1000-step max.
     */
    private static final int STEPS_PER_KG = 10;

    private static final int MAX_KG = 100;

    private OnValueChangeListener mOnValueChangeListener;

    public CalibrationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_KG * STEPS_PER_KG);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mOnValueChangeListener != null) {
                    // Progress 625 reports 62.5; the float cast keeps the tenths that integer
                    // division would drop.
                    mOnValueChangeListener.onValueChange(progress / (float) STEPS_PER_KG);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * One listener at a time: a later call replaces it, and null stops the reports.
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
