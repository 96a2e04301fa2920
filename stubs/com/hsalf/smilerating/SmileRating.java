// Stand-in for hsalf's SmileRating: a row of five smileys, one of which the user taps to pick it.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {
    public static final int NONE = -1;
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};

    private int selectedSmile = NONE;
    private OnRatingSelectedListener listener;

    public interface OnRatingSelectedListener {
        void onRatingSelected(int smiley, boolean reselected);
    }

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NAMES.length; i++) {
            final int smile = i;
            TextView smiley = new TextView(context);
            // Each smiley is a text label with its name, where the real view draws faces.
            smiley.setText(NAMES[i]);
            smiley.setGravity(Gravity.CENTER);
            smiley.setOnClickListener(v -> select(smile));
            addView(smiley, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    private void select(int smile) {
        boolean reselected = smile == selectedSmile;
        selectedSmile = smile;
        if (listener != null) {
            listener.onRatingSelected(smile, reselected);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == smile);
        }
    }

    public int getSelectedSmile() {
        return selectedSmile;
    }
}
