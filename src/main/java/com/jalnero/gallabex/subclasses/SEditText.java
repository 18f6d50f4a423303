/*
 * An EditText that sets its typeface from the robotoFontType attribute through SFont, with type 9
 * as the default, and that drops focus when the back key reaches it before the input method.
 */
package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jalnero.gallabex.R;

public class SEditText extends EditText {

    public SEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SEditText);
        int fontType = ta.getInt(R.styleable.SEditText_robotoFontType, -1);
        // -1 is what comes back when the attribute is absent; it is replaced by 9, which SFont
        // maps to the REGULAR file.
        if (fontType == -1) {
            fontType = 9;
        }
        setCustomFont(context, fontType);
        ta.recycle();
    }

    public void setCustomFont(Context context, Integer fontType) {
        // Skipped in the layout editor, where isInEditMode is true; a null fontType fails when it
        // is unboxed, and the catch swallows that.
        if (!isInEditMode()) try {
            Typeface tf = SFont.loadFontByType(context, fontType);
            setTypeface(tf);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Focus is cleared and the event still goes to the default handling, so the back press is
        // not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
