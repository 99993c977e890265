package com.gallador.rgb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Scene button; the selected scene gets a background through setB.
 */
public class Scence extends Button {

    public Scence(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Scence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scence(Context context) {
        super(context);
    }

    /**
     * Sets the background resource; 0 clears it.
     */
    public void setB(int resId) {
        // The background is replaced whole; resource 0 leaves the button with none, which is how a
        // scene stops looking selected.
        setBackgroundResource(resId);
    }
}
