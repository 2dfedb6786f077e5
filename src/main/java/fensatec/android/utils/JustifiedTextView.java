/*
 * A TextView that turns on inter-word justification where the platform supports it (API 26 and up)
 * and otherwise draws as a plain TextView. It also takes line spacing in whole pixels and maps a
 * Paint.Align onto horizontal gravity.
 */
package fensatec.android.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose lines fill the width.
 */
public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 26) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    /** Extra space between lines, in pixels. */
    public void setLineSpacing(int spacing) {
        // A multiplier of 1 keeps the normal line height, so only the added pixels change.
        setLineSpacing(spacing, 1f);
    }

    public void setAlignment(Paint.Align align) {
        if (align == Paint.Align.CENTER) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (align == Paint.Align.RIGHT) {
            setGravity(Gravity.RIGHT);
        } else {
            // LEFT, and null as well, fall through to left gravity.
            setGravity(Gravity.LEFT);
        }
    }
}
