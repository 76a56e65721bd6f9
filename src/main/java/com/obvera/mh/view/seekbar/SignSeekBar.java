/*
 * Registers itself as its own SeekBar change listener and forwards each event to a single
 * OnProgressChangedListener. Each float argument is the int progress, widened. A touch gives
 * onPress first, then onProgressChanged for each move. On release it gives getProgressOnActionUp,
 * then getProgressOnFinally with fromUser true. setProgress(float) ends with getProgressOnFinally
 * with fromUser false.
 */
package com.obvera.mh.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that takes a float progress and reports press, change, release and the settled value
 * to one listener. The range is the bar's max (android:max in the layout).
 */
public class SignSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnProgressChangedListener mProgressListener;

    public interface OnProgressChangedListener {
        void onPress();

        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SignSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This bridge feeds every callback below. Calling setOnSeekBarChangeListener on this
        // object afterwards would replace it.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mProgressListener = listener;
    }

    public void setProgress(float progress) {
        // Math.round maps 2.5 to 3 and 2.4 to 2. SeekBar then keeps the value within 0..max. If
        // the value changed, onProgressChanged also fires, with fromUser false.
        setProgress(Math.round(progress));
        if (mProgressListener != null) {
            mProgressListener.getProgressOnFinally(this, getProgress(), getProgress(), false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mProgressListener != null) {
            // The int progress is passed twice, once as int and once widened to float.
            mProgressListener.onProgressChanged(this, progress, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mProgressListener != null) {
            mProgressListener.onPress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mProgressListener != null) {
            // Both release callbacks receive the progress as it stands at lift-off, action-up
            // first.
            mProgressListener.getProgressOnActionUp(this, getProgress(), getProgress());
            mProgressListener.getProgressOnFinally(this, getProgress(), getProgress(), true);
        }
    }
}
