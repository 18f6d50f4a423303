/*
 * A Button whose typeface is chosen by the robotoFontType attribute: each constructor reads it,
 * SFont loads the matching font, and any failure leaves the default typeface.
 */
package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalnero.gallabex.R;

public class SButton extends Button {

    public SButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public SButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    public SButton(Context context) {
        super(context);
        setCustomFont(context, null);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no value is found and the default
        // -1 is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SButton);
        int fontType = a.getInt(R.styleable.SButton_robotoFontType, -1);
        setCustomFont(context, fontType);
        a.recycle();
    }

    /**
     * Font numbers are the ones SFont.get switches on; exceptions are swallowed, so a failed load
     * keeps the current typeface.
     */
    public void setCustomFont(Context context, int fontType) {
        try {
            Typeface tf = SFont.loadFontByType(context, fontType);
            setTypeface(tf);
        } catch (Exception e) {
        }
    }
}
