package com.tc.gnsw.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span that LinkTouchMovementMethod marks pressed while a finger is on it; it shows a
 * background colour while pressed.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private static final int PRESSED_BACKGROUND = 0xFFBBDEFB;
    private boolean pressed;

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.bgColor = pressed ? PRESSED_BACKGROUND : Color.TRANSPARENT;
    }
}
