/*
 * Extends the design library's TextInputLayout with a key for finding this field's messages in an
 * error map, optional required-field or regex validation, and an alternate hint layout. When the
 * EditText child is added, its hint and background are captured. The layout then becomes that
 * EditText's focus listener and forwards focus changes to a listener set on the layout and to any
 * listener the EditText had before. Showing an error swaps the EditText background for an error
 * drawable, clearing it restores the captured one, and padding is kept both ways. Static helpers
 * walk a view tree and apply an error map to every such field.
 */
package com.jalnero.gallabex.subclasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.ValidatedObject;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextInputLayoutKey extends TextInputLayout implements View.OnFocusChangeListener, ValidatedObject {

    /**
     * Key looked up in the error map by setError(Map).
     */
    private String mKey;
    private boolean mIsValidateEnabled=false;
    private Pattern mRegex;
    private String mErrorString;
    private int mErrorBkgResource=R.drawable.edit_text_error_bkg;
    /**
     * When true, the EditText gets a top margin equal to the hint text's ascent and the hint is
     * shown by the layout; when false, the hint stays on the EditText.
     */
    private boolean mIsHintImprovementEnabled=true;
    private static final float HINT_SCALE = 0.8f;
    private CharSequence mHint;
    private boolean mShowKeyboardOnFocus=false;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private View.OnFocusChangeListener mOldFocusChangeListener;
    /**
     * Restored when an error is cleared; it is replaced by the EditText's own background once that
     * child is added.
     */
    private Drawable mEditTextNormalBkg;

    public TextInputLayoutKey(Context context) {
        super(context);
        mEditTextNormalBkg = getBackground();
    }

    public TextInputLayoutKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the styleable array: index 0 is the key, index 1 the
        // hint flag, defaulting to true. No EditText exists yet, so a changed flag is applied
        // later in addView.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextInputLayoutKey);

        setKey(typedArray.getString(0));
        setHintImprovementEnabled(typedArray.getBoolean(1,mIsHintImprovementEnabled));
        typedArray.recycle();
    }

    /**
     * Joins messages with a comma and space, so ["required", "too short"] gives "required, too
     * short"; a null or empty list gives "".
     */
    public static String getErrorAsString(ArrayList<String> errors){
        StringBuilder errorsString= new StringBuilder();
        if(errors!=null && errors.size()>0){
            for(int i=0; i<errors.size();i++){
                if(i>0)errorsString.append(", ");
                errorsString.append(errors.get(i));
            }
        }
        return errorsString.toString();
    }

    /**
     * Visits children before the view itself. Every TextInputLayoutKey in the tree gets the map,
     * so a field whose key is absent has its error cleared.
     */
    public static void updateErrors(View view, Map<String, ArrayList<String>> errorMap){
        if(view!=null){
            if(view instanceof ViewGroup){
                for(int i=0; i<((ViewGroup) view).getChildCount(); i++){
                    updateErrors(((ViewGroup) view).getChildAt(i),errorMap);
                }
            }
            if(view instanceof TextInputLayoutKey){
                ((TextInputLayoutKey) view).setError(errorMap);
            }
        }
    }

    @SuppressWarnings(value = "deprecation")
    public static void setBackgroundResource(int res, View view){
        if(view==null)
            return;
        int bottomPadding = view.getPaddingBottom();
        int topPadding = view.getPaddingTop();
        int leftPadding = view.getPaddingLeft();
        int rightPadding = view.getPaddingRight();
        view.setBackgroundResource((res));
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(Drawable background, View view){
        if(view==null)
            return;
        int bottomPadding = view.getPaddingBottom();
        int topPadding = view.getPaddingTop();
        int leftPadding = view.getPaddingLeft();
        int rightPadding = view.getPaddingRight();
        // setBackground exists only from API 16; older versions use the deprecated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Showing is posted so it runs after the current focus handling, and hiding first cancels any
     * pending show.
     */
    private void setImeVisibility(final boolean visible) {
        if (visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            Utils.hideKeyboard(getContext(), getEditText());
        }
    }
    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            Utils.showKeyboard(getContext(), getEditText());
        }
    };

    public void setIsValidateEnabled(boolean enabled){
        mIsValidateEnabled=enabled;
    }

    public void setKey(String key){
        mKey=key;
    }

    /**
     * A null map or missing key clears the error, while a present key shows the joined messages.
     * An empty list joins to "", which the override below also treats as clearing.
     */
    public void setError(Map<String, ArrayList<String>> errorsMap){
        if(errorsMap!=null && errorsMap.containsKey(mKey)){
            setError(getErrorAsString(errorsMap.get(mKey)));
        }else{
            setErrorEnabled(false);
        }
    }

    @Override
    public void setError(CharSequence error) {
        // An empty or null error disables the error, which also restores the normal background.
        if(TextUtils.isEmpty(error)){
            setErrorEnabled(false);
        }else{
            super.setError(error);
        }
    }

    public String getValidationErrorString() {
        if(mErrorString==null){
            mErrorString= getContext().getString(R.string.field_mandatory);
        }
        return mErrorString;
    }

    public void setValidationErrorString(String errorString) {
        mErrorString = errorString;
        mIsValidateEnabled=true; //if you set an error here I'm sure the validation will be active
    }

    public void setRegex(String regex){
        if(!TextUtils.isEmpty(regex)){
            mRegex = Pattern.compile(regex);
            mIsValidateEnabled=true; //if you set an regex here I'm sure the validation will be active
        }
    }

    /**
     * Always true while validation is off. Without a regex any non-empty text passes; with one,
     * the whole text must match, so [0-9]+ rejects 12a. It also shows or clears the error.
     */
    @Override
    public boolean isValid() {
        boolean isValid=true;
        if(mIsValidateEnabled){
            if(mRegex==null){
                isValid= !(getEditText().length()<=0);
            }else{
                Matcher matcher = mRegex.matcher(getEditText().getText().toString());
                isValid= matcher.matches();
            }
          if(!isValid){
              setError(getValidationErrorString());
          }else{
              setErrorEnabled(false);
          }
        }
        return isValid;
    }

    /**
     * A top margin of 0 marks the off layout. Turning it on sets the margin to minus the Paint
     * ascent at the text size, so an ascent of -40 gives 40, and moves the hint to the layout.
     * Turning it off reverses both.
     */
    private void updateEditTextImprovementUsed(boolean isHintImprovementEnabled){
        EditText editText = getEditText();
        if (editText != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
            if (isHintImprovementEnabled) {
                if (params.topMargin == 0) {
                    Paint hintPaint = new Paint();
                    hintPaint.setTextSize(editText.getTextSize());
                    params.topMargin = (int) -hintPaint.ascent();
                    // mHint: the design library has already taken the hint over from the EditText.
                    setHint(mHint);
                    editText.setHint(null);
                }
            } else if (params.topMargin != 0) {
                params.topMargin = 0;
                editText.setHint(mHint);
                setHint(null);
            }
            editText.setLayoutParams(params);
        }
    }

    public void setHintImprovementEnabled(boolean enabled) {
        if (mIsHintImprovementEnabled != enabled) {
            mIsHintImprovementEnabled = enabled;
            updateEditTextImprovementUsed(mIsHintImprovementEnabled);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(child instanceof EditText){
            // Read before super.addView, because the design library moves the EditText's hint into
            // the layout while adding it.
            mHint = ((EditText) child).getHint();
        }
        super.addView(child, index, params);
        if(child instanceof EditText){
            mEditTextNormalBkg=child.getBackground();
            updateEditTextImprovementUsed(mIsHintImprovementEnabled);
            // The check keeps the layout from recording itself as the old listener and calling
            // itself in a loop.
            if(getEditText() != null && getEditText().getOnFocusChangeListener() != this){
                mOldFocusChangeListener = getEditText().getOnFocusChangeListener();
                getEditText().setOnFocusChangeListener(this);
            }
        }
    }

    public CharSequence getHint() {
        return mHint;
    }

    @Override
    public void setHint(CharSequence hint) {
        mHint=hint;
        super.setHint(hint);
    }

    public void setShowKeyboardOnFocus(boolean showKeyboardOnFocus){
        mShowKeyboardOnFocus=showKeyboardOnFocus;
    }

    /**
     * Order of calls: keyboard handling, then the listener set on this layout, then the EditText's
     * previous listener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(mShowKeyboardOnFocus){
            setImeVisibility(hasFocus);
        }
        if(mOnFocusChangeListener!=null){
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }

        if(mOldFocusChangeListener!=null){
            mOldFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * getText and setText expect an EditText child to be present.
     */
    public CharSequence getText(){
        return getEditText().getText();
    }

    public void setText(CharSequence text){
        getEditText().setText(text);
    }

    /**
     * Besides toggling the error, it swaps the EditText background between the error drawable and
     * the captured normal one.
     */
    @Override
    public void setErrorEnabled(boolean truth) {
        super.setErrorEnabled(truth);
        if(truth){
            setBackgroundResource(mErrorBkgResource, getEditText());
        }else{
            setBackgroundDrawable(mEditTextNormalBkg, getEditText());
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener){
        mOnFocusChangeListener=onFocusChangeListener;
    }
}
