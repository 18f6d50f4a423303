/*
 * Shows a registration form inside a scroll view and sends a sign-up request to a
 * RegisterViewListener when the sign-up button is tapped with the terms box checked. As in
 * LoginView, the view stays invisible until its first pre-draw pass. That pass records the email
 * field's vertical position and then applies the visibility the caller asked for. The terms text
 * gets a tappable span that asks the listener to open the terms. setRegisterListener puts the view
 * and button into the start state that the appear or disappear animation expects, and those two
 * animations run the fade and the button scaling in opposite orders.
 */
package com.jalnero.gallabex.subclasses.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;
import com.jalnero.gallabex.utils.Utils;

public class RegisterView extends ScrollView implements View.OnClickListener{

	/**
	 * Duration in milliseconds for the view fade and the button fade; the button scale animators
	 * keep the default 300 ms.
	 */
	private static final int SHORT_ANIMATION = 250;
	/**
	 * Scale of the sign-up button while it is hidden, so showing it grows the button from 80% to
	 * full size.
	 */
	private static final float BUTTON_SCALE = 0.8f;
	private RegisterViewListener mRegisterListener;
	private TextInputLayoutKey mFirstNameEditText;
	private TextInputLayoutKey mLastNameEditText;
	private TextInputLayoutKey mPasswordEditText;
	private TextInputLayoutKey mConfirmPasswordEditText;
	private TextInputLayoutKey mEmailEditText;
	private TextInputLayoutKey mPhoneNumberEditText;
	private View mSignUpView;
	private Checkable mTermsAndConditions;
	/**
	 * Email field's top plus this view's top, computed the same way as LoginView's username
	 * position; it stays 0 until the field is measured.
	 */
	private int mUsernamePosition;
	private int mCurrentVisibility;
	private boolean mLockVisibility;

	public interface RegisterViewListener {
		void signUp(String firstName, String lastName, String email, String password, String confirmPassword, String phoneNumber);
		void openTermsAndConditions();
	}

	public RegisterView(Context context) {
		super(context);
		init();
	}

	public RegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RegisterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.register_view_layout, this, true);
		mFirstNameEditText = (TextInputLayoutKey) findViewById(R.id.first_name_text_input);
		mLastNameEditText = (TextInputLayoutKey) findViewById(R.id.last_name_text_input);
		mPasswordEditText = (TextInputLayoutKey) findViewById(R.id.register_password_text_input);
		mConfirmPasswordEditText = (TextInputLayoutKey) findViewById(R.id.confirm_password_text_input);
		mEmailEditText = (TextInputLayoutKey) findViewById(R.id.email_text_input);
		mPhoneNumberEditText = (TextInputLayoutKey) findViewById(R.id.phone_number_text_input);
		mSignUpView = findViewById(R.id.sign_up_button);
		mSignUpView.setOnClickListener(this);
		mTermsAndConditions = (Checkable) findViewById(R.id.terms_checkbox);
		// Keep the view INVISIBLE, and keep setVisibility only recording its argument, until the
		// first pre-draw pass has recorded the email field's position.
		mCurrentVisibility = getVisibility();
		mLockVisibility = true;
		super.setVisibility(View.INVISIBLE);
		mEmailEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// A position counts only once the field has height; the listener is then removed,
				// and until then it retries on later passes. Returning false cancels the current
				// draw pass.
				if (mEmailEditText.getHeight() > 0) {
					mUsernamePosition = mEmailEditText.getTop() + getTop();
					mEmailEditText.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				RegisterView.super.setVisibility(mCurrentVisibility);
				mLockVisibility = false;
				return false;
			}
		});
		final String fullTermsAndConditionsString = getResources().getString(R.string.terms_and_conditions);
		String conditions = getResources().getString(R.string.conditions);
		SpannableString contentSpannableString = new SpannableString(fullTermsAndConditionsString);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				mRegisterListener.openTermsAndConditions();
			}
		};
		int position = fullTermsAndConditionsString.indexOf(conditions);
		if (position > 0) {
			contentSpannableString.setSpan(clickableSpan, position, position + conditions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		TextView termsAndConditionsTextView = (TextView) findViewById(R.id.terms_and_conditions_textview);
		// LinkMovementMethod routes taps on the text to the ClickableSpan.
		termsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		termsAndConditionsTextView.setText(contentSpannableString);
	}

	@Override
	public void setVisibility(int visibility) {
		mCurrentVisibility = visibility;
		if (!mLockVisibility) {
			super.setVisibility(visibility);
		}
	}
	
	/**
	 * Sets the start state for the animations. VISIBLE shows everything at full size. Any other
	 * value sets the view's alpha to 0 and the button to 0.8 scale and alpha 0, where
	 * getDisappearAnimation ends and getAppearAnimation starts. The visibility goes through the
	 * override, so before the first pre-draw pass it is only recorded.
	 */
	public void setRegisterListener(RegisterViewListener registerListener, int initialVisibility) {
		mRegisterListener = registerListener;
		if (initialVisibility == View.VISIBLE) {
			setAlpha(1.0f);
			mSignUpView.setScaleX(1.0f);
			mSignUpView.setScaleY(1.0f);
			mSignUpView.setAlpha(1.0f);
		} else {
			setAlpha(0.0f);
			mSignUpView.setScaleX(BUTTON_SCALE);
			mSignUpView.setScaleY(BUTTON_SCALE);
			mSignUpView.setAlpha(0.0f);
		}
		setVisibility(initialVisibility);
	}

	@Override
	public void onClick(View v) {
		// Sign-up is sent only with the terms box checked; otherwise a toast asks the user to
		// accept the terms. The six fields are read at tap time in the order first name, last
		// name, email, password, confirmation, phone.
		if(v.getId() == R.id.sign_up_button){
			if (mTermsAndConditions.isChecked()) {
				mRegisterListener.signUp(mFirstNameEditText.getText().toString(), mLastNameEditText.getText().toString(), 
						mEmailEditText.getText().toString(), mPasswordEditText.getText().toString(), mConfirmPasswordEditText.getText().toString(), mPhoneNumberEditText.getText().toString());
			} else {
				Utils.showLongToast(getContext().getString(R.string.accept_terms));
			}
		}
	}

	/**
	 * The email and password arguments fill those fields before the animation is built. The button
	 * fade and both scales start when the 250 ms view fade ends, and the 300 ms scales make the
	 * whole set last 550 ms.
	 */
	public Animator getAppearAnimation(String email, String password) {
		setValues(email, password);
		AnimatorSet set = new AnimatorSet();
		// fade the view in, then fade in and scale up the sign up button
		ObjectAnimator visibility = ObjectAnimator.ofFloat(this, "alpha", 1f);
		visibility.setDuration(SHORT_ANIMATION);

		ObjectAnimator buttonVisibility = ObjectAnimator.ofFloat(mSignUpView, "alpha", 1f);
		buttonVisibility.setDuration(SHORT_ANIMATION);
		ObjectAnimator buttonScaleX = ObjectAnimator.ofFloat(mSignUpView, "scaleX", 1f);
		ObjectAnimator buttonScaleY = ObjectAnimator.ofFloat(mSignUpView, "scaleY", 1f);
		set.play(visibility).before(buttonVisibility);
		set.playTogether(buttonVisibility, buttonScaleX, buttonScaleY);
		return set;
	}

	/**
	 * In reverse order, the button fade and scales start together, and the view fade starts when
	 * the 250 ms button fade ends, while the 300 ms scales are still running.
	 */
	public Animator getDisappearAnimation(){
		AnimatorSet set = new AnimatorSet();
		// fade out and scale down the sign up button, then fade the view out
		ObjectAnimator visibility = ObjectAnimator.ofFloat(this, "alpha", 0f);
		visibility.setDuration(SHORT_ANIMATION);

		ObjectAnimator buttonVisibility = ObjectAnimator.ofFloat(mSignUpView, "alpha", 0f);
		buttonVisibility.setDuration(SHORT_ANIMATION);
		ObjectAnimator buttonScaleX = ObjectAnimator.ofFloat(mSignUpView, "scaleX", BUTTON_SCALE);
		ObjectAnimator buttonScaleY = ObjectAnimator.ofFloat(mSignUpView, "scaleY", BUTTON_SCALE);
		set.playTogether(buttonVisibility, buttonScaleX, buttonScaleY);
		set.play(buttonVisibility).before(visibility);
		return set;
	}

	/**
	 * Returns 0 until a pre-draw pass has seen the email field with nonzero height.
	 */
	public int getUsernamePosition() {
		return mUsernamePosition;
	}

	/**
	 * The email field serves as the username here.
	 */
	public String getUsername(){
		return mEmailEditText.getText().toString();
	}

	public String getPassword(){
		return mPasswordEditText.getText().toString();
	}

	/**
	 * The username goes into the email field, matching getUsername.
	 */
	public void setValues(String username, String password){
		mEmailEditText.setText(username);
		mPasswordEditText.setText(password);
	}

	public void clearFormFields(){
		mFirstNameEditText.setText("");
		mLastNameEditText.setText("");
		mPasswordEditText.setText("");
		mConfirmPasswordEditText.setText("");
		mEmailEditText.setText("");
		mPhoneNumberEditText.setText("");
	}
}
