/*
 * Shows a login form inside a scroll view and turns button taps into calls on a LoginViewListener.
 * Construction inflates the layout, caches the two credential fields and the group of elements
 * that fade, and keeps the view invisible until the first pre-draw pass. That pass records the
 * username field's vertical position and then applies the visibility the caller asked for.
 * getDisappearAnimation uses that position to fade the other elements and then slide both fields
 * to a given position, and getAppearAnimation refills the fields and reverses the motion. The help
 * button opens a popup whose two entries also report to the listener.
 */
package com.jalnero.gallabex.subclasses.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.PopupWindowCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;

public class LoginView extends ScrollView implements View.OnClickListener{

	/**
	 * Top of the username field plus this view's top, each relative to its own parent; it stays 0
	 * until a pre-draw pass sees the field with nonzero height.
	 */
	private int mUserNamePosition;
	private LoginViewListener mListener;
	private TextInputLayoutKey mUsernameEditText;
	private TextInputLayoutKey mPasswordLogInEditText;
	private View mFadeOutElements;
	private int mCurrentVisibility;
	/**
	 * True from construction until the first pre-draw pass; while true, setVisibility only stores
	 * its argument in mCurrentVisibility.
	 */
	private boolean mLockVisibility;

	public interface LoginViewListener {
		void login(String username, String password);
		void fbLogin();
		void register();
		void showHelp();
		void infoPressed();
		void showForgotPassword();
	}

	public LoginView(Context context) {
		super(context);
		init();
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.login_view_layout, this, true);
		mUsernameEditText = (TextInputLayoutKey) findViewById(R.id.username_text_input);
		mPasswordLogInEditText = (TextInputLayoutKey) findViewById(R.id.password_text_input);
		mFadeOutElements = findViewById(R.id.fade_out_elements);
		// Remember the visibility set by inflation, then hide the view until the first pre-draw
		// pass so it is not shown before the layout is measured.
		mCurrentVisibility = getVisibility();
		mLockVisibility = true;
		super.setVisibility(View.INVISIBLE);
		mUsernameEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Only a measured field gives a real position: a field top of 120 inside a view
				// whose top is 40 stores 160, and the listener is removed. With zero height the
				// listener stays registered and tries again on the next pass.
				if (mUsernameEditText.getHeight() > 0) {
					mUserNamePosition = mUsernameEditText.getTop() + getTop();
					mUsernameEditText.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				LoginView.super.setVisibility(mCurrentVisibility);
				mLockVisibility = false;
				// Returning false cancels the current draw pass.
				return false;
			}
		});
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.facebook_login_button).setOnClickListener(this);
		findViewById(R.id.register_button).setOnClickListener(this);
		findViewById(R.id.help_button).setOnClickListener(this);
		findViewById(R.id.info_button).setOnClickListener(this);
	}

	/**
	 * Requests made before the first pre-draw pass must not undo the temporary INVISIBLE state, so
	 * they are only stored here and applied later by the pre-draw listener.
	 */
	@Override public void setVisibility(int visibility) {
		mCurrentVisibility = visibility;
		if (!mLockVisibility) {
			super.setVisibility(visibility);
		}
	}

	/**
	 * Every tap handler calls the listener directly, so it must be set before any button or popup
	 * entry is tapped.
	 */
	public void setListener(LoginViewListener listener) {
		mListener = listener;
	}

	/**
	 * userNameFinalPosition uses the same coordinates as mUserNamePosition. For example, 60
	 * against a stored 160 gives a distance of -100, which moves both fields up 100 pixels. The
	 * fade runs first, then the two translations run together.
	 */
	public Animator getDisappearAnimation(int userNameFinalPosition) {
		ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(mFadeOutElements, "alpha", 0.0f);
		int distance = userNameFinalPosition - mUserNamePosition;
		ObjectAnimator usernameTranslateAnimation = ObjectAnimator.ofFloat(mUsernameEditText, "translationY", distance);
		ObjectAnimator passwordTranslateAnimation = ObjectAnimator.ofFloat(mPasswordLogInEditText, "translationY", distance);
		AnimatorSet loginAnimator = new AnimatorSet();
		loginAnimator.play(fadeOutAnimation).before(usernameTranslateAnimation);
		loginAnimator.playTogether(usernameTranslateAnimation, passwordTranslateAnimation);
		return loginAnimator;
	}

	/**
	 * Fills the fields first. Both fields then slide back to zero translation together, and the
	 * other elements fade in only after the slide ends.
	 */
	public Animator getAppearAnimation(String username, String password) {
		setValues(username, password);
		ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(mFadeOutElements, "alpha", 1.0f);
		ObjectAnimator usernameTranslateAnimation = ObjectAnimator.ofFloat(mUsernameEditText, "translationY", 0);
		ObjectAnimator passwordTranslateAnimation = ObjectAnimator.ofFloat(mPasswordLogInEditText, "translationY", 0);
		AnimatorSet loginAnimator = new AnimatorSet();
		loginAnimator.playTogether(usernameTranslateAnimation, passwordTranslateAnimation);
		loginAnimator.play(usernameTranslateAnimation).before(fadeInAnimation);
		return loginAnimator;
	}

	private void showHelpPopup() {
		final View anchor = findViewById(R.id.help_button);
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_help_popup, null, false);
		final PopupWindow helpPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		helpPopup.setFocusable(true);
		helpPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// Tapping an entry reports to the listener, while a tap elsewhere on the popup's root only
		// dismisses it; the popup is dismissed in both cases.
		View.OnClickListener popupListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.forgot_password) {
					mListener.showForgotPassword();
				} else if (v.getId() == R.id.help_center) {
					mListener.showHelp();
				}
				helpPopup.dismiss();
			}
		};
		view.setOnClickListener(popupListener);
		view.findViewById(R.id.forgot_password).setOnClickListener(popupListener);
		view.findViewById(R.id.help_center).setOnClickListener(popupListener);
		// Once the popup content has been measured, the popup is moved. x centres it over the help
		// button, and y lifts it by the button's height plus its own so its bottom meets the
		// button's top. For example, a 100-wide, 48-tall button and a 200-wide, 80-tall popup give
		// x -50 and y -128.
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				helpPopup.update(anchor, anchor.getWidth() / 2 - view.getWidth() / 2, -anchor.getHeight() - view.getHeight(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		helpPopup.showAsDropDown(this, 0, -this.getHeight());
		PopupWindowCompat.showAsDropDown(helpPopup, this, 0, -this.getTop(), Gravity.TOP);
	}

	@Override
	public void onClick(View v) {
		// Credentials are read as text at tap time; the help button is handled here instead of
		// through the listener.
		switch (v.getId()) {
		case R.id.login_button:
			mListener.login(mUsernameEditText.getText().toString(), mPasswordLogInEditText.getText().toString());
			break;
		case R.id.facebook_login_button:
			mListener.fbLogin();
			break;
		case R.id.register_button:
			mListener.register();
			break;
		case R.id.help_button:
			showHelpPopup();
			break;
		case R.id.info_button:
			mListener.infoPressed();
			break;
		}
	}

	public String getUsername(){
		return mUsernameEditText.getText().toString();
	}

	public String getPassword(){
		return mPasswordLogInEditText.getText().toString();
	}

	public void setValues(String username, String password){
		mUsernameEditText.setText(username);
		mPasswordLogInEditText.setText(password);
	}

	public void clearFormFields(){
		mUsernameEditText.setText("");
		mPasswordLogInEditText.setText("");
	}
	
}
