// Stand-in for Google Sign-In's SignInButton: a plain labelled button view.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    private final TextView label;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setSize(SIZE_STANDARD);
    }

    public void setSize(int buttonSize) {
        // Icon-only gives an empty label: no Google logo is drawn here, unlike the real button.
        label.setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : buttonSize == SIZE_STANDARD ? "Sign in" : "");
    }
}
