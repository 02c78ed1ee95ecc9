// Stand-in for the Google sign-in button: a FrameLayout holding a plain Button; a click on the inner button clicks this view.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    private final Button button;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        button = new Button(context);
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInButton.this.performClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setSize(SIZE_STANDARD);
    }

    public void setSize(int buttonSize) {
        if (buttonSize == SIZE_WIDE) {
            button.setText("Sign in with Google");
        } else if (buttonSize == SIZE_ICON_ONLY) {
            // Shows the letter G as text, where the Play services button draws the Google logo.
            button.setText("G");
        } else {
            button.setText("Sign in");
        }
    }
}
