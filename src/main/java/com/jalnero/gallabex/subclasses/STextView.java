/*
 * Reads the font type from the XML attributes and applies the matching typeface when the view is
 * built.
 */
package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnero.gallabex.R;

/**
 * TextView whose typeface comes from the robotoFontType attribute through SFont.
 */
public class STextView extends TextView {

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.STextView);
        // -1 when the attribute is absent; the value is read before recycle(), after which the
        // array must not be used.
        int fontType = a.getInt(R.styleable.STextView_robotoFontType, -1);
        a.recycle();
        // Skipped in the layout editor preview, so the preview keeps the default typeface.
        if (!isInEditMode()) {
            setTypeface(SFont.loadFontByType(context, fontType));
        }
    }
}
