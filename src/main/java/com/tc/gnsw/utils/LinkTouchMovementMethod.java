/*
 * Tracks which TouchableSpan a finger is on while a TextView receives touch events. On down it
 * marks that span pressed and selects its text, and it drops that state once the finger moves off
 * it. On any other action, such as up or cancel, it clears everything. The span is found by
 * mapping touch coordinates into the text layout, and an up that the base link handling did not
 * report as handled is forwarded as a click to the enclosing ViewGroup.
 */
package com.tc.gnsw.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    /**
     * Span found under the finger at the last down event; null when there was none, or once the
     * finger has left it.
     */
    private TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        //获取事件
        int action = event.getAction();
        // The base link handling runs first on every event, and its result both becomes the return
        // value and decides whether an up is passed to the parent.
        boolean res = super.onTouchEvent(widget, buffer, event);

        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = getPressedSpan(widget, buffer, event);
            // Clears only when the finger has left the span it pressed; moving back onto that span
            // does not press it again until the next down.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                widget.setClickable(false);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
            // Pass unhandled taps on to the parent view
            if (!res && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performClick();
                }
            }
        }

        return res;
    }

    private TouchableSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts view coordinates to layout coordinates by removing padding and adding scroll;
        // e.g. a touch at x=50 with 10 px total left padding and 5 px scrolled gives x=45.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // A zero-length range at the offset returns the TouchableSpans covering that character;
        // the first one is used, or null if there are none.
        TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);

        TouchableSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }
}
