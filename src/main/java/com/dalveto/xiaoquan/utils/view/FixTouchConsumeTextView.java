/*
 * Keeps touches on links apart from other touches in a TextView. The view's onTouchEvent clears
 * linkHit, lets TextView run its movement method, and returns linkHit, so a touch stays with the
 * view only when LocalLinkMovementMethod found a ClickableSpan under it and set the flag. With any
 * other movement method linkHit stays false and every touch is left to the parent.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with links inside a list row: a touch on a link opens the link, any other touch is
 * left to the row, so the row's click still works. Use it with LocalLinkMovementMethod.
 */
public class FixTouchConsumeTextView extends TextView {

    /** set by LocalLinkMovementMethod when the current touch hit a link */
    boolean linkHit;

    public FixTouchConsumeTextView(Context context) {
        super(context);
    }

    public FixTouchConsumeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixTouchConsumeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        super.onTouchEvent(event);
        // Returning false on down means the view takes none of the rest of the gesture, so the row
        // gets the click.
        return linkHit;
    }

    /**
     * LinkMovementMethod that handles only touches on a ClickableSpan and lets others pass.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * Lazily created on the first getInstance and then shared.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch into text layout coordinates by removing the padding and
                // adding the scroll, then finds the character offset under it.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    // Up fires the link; down only highlights the link's range as the selection.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof FixTouchConsumeTextView) {
                        ((FixTouchConsumeTextView) widget).linkHit = true;
                    }
                    return true;
                }
                // A touch outside any link clears the highlight, goes to Touch for scrolling, and
                // reports false so linkHit stays unset.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
