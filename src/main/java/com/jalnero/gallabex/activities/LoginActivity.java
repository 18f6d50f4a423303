/*
 * Signs the user in with a password, through Facebook, or after registering. LoginView and
 * RegisterView report their button presses here, and each sign-in path ends in a server request
 * whose LoginResponse opens MainScreenActivity and finishes this screen. The Facebook path depends
 * on onActivityResult handing results to mCallbackManager, whose callback exchanges the access
 * token through FBLoginRequest. Registration animates RegisterView in over LoginView, and a
 * successful sign-up or Back animates the login form back with the e-mail and password typed
 * there.
 */
package com.jalnero.gallabex.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.fragments.TutorialFragment;
import com.jalnero.gallabex.fragments.WebViewFragment;
import com.jalnero.gallabex.network.models.LoginResponse;
import com.jalnero.gallabex.network.models.RegisterUser;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.FBLoginRequest;
import com.jalnero.gallabex.network.requests.LoginRequest;
import com.jalnero.gallabex.network.requests.RegisterRequest;
import com.jalnero.gallabex.subclasses.BaseActivity;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;
import com.jalnero.gallabex.subclasses.login.LoginView;
import com.jalnero.gallabex.subclasses.login.RegisterView;
import com.jalnero.gallabex.utils.Utils;

import java.util.Arrays;

/**
 * The login screen: LoginView and RegisterView share one parent, so their animations meet; the
 * tutorial and the terms page show over them in R.id.content. A login opens MainScreenActivity.
 */
public class LoginActivity extends BaseActivity implements LoginView.LoginViewListener, RegisterView.RegisterViewListener, VolleyListener<LoginResponse> {
    private LoginView mLoginView;
    private RegisterView mRegisterView;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar shows only for the pages opened over the forms.
        setToolbarVisibility(false);
        // Pages pushed over the forms bring the toolbar in; once the last of them is popped and
        // the back stack is empty, it is hidden again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setToolbarVisibility(false);
                }
            }
        });
        mLoginView = (LoginView) findViewById(R.id.login_view);
        mLoginView.setListener(this);
        mRegisterView = (RegisterView) findViewById(R.id.register_view);
        // The register form starts as View.GONE; register sets it VISIBLE just before animating it
        // in, and showLoginForm sets GONE again after its exit animation.
        mRegisterView.setRegisterListener(this, View.GONE);
        ((TextInputLayoutKey) findViewById(R.id.username_text_input)).setIsValidateEnabled(true);
        ((TextInputLayoutKey) findViewById(R.id.password_text_input)).setIsValidateEnabled(true);

        // Must exist before fbLogin can run, because onActivityResult passes every result to it.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token string goes to the backend, and this activity handles
                // that request's answer through the same onResponse and onErrorResponse as a
                // password login.
                startLocalRequest(new FBLoginRequest(loginResult.getAccessToken().getToken(), LoginActivity.this, LoginActivity.this).withLoadingForced());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Utils.showLongToast(R.string.unknown_error_occurred);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook callback registered in onCreate would never be
        // called.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(String username, String password) {
        // An empty field shows its mandatory-field error and nothing is sent.
        if (Utils.validateView(mLoginView)) {
            startLocalRequest(new LoginRequest(username, password, this, this).withLoadingForced());
        }
    }

    @Override
    public void fbLogin() {
        // Asks for the public profile and e-mail read permissions; the outcome returns through
        // onActivityResult to the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void register() {
        mRegisterView.setVisibility(View.VISIBLE);
        AnimatorSet animator = new AnimatorSet();
        // Both animations run together: the login form leaves toward the register form's username
        // position while the register form appears, receiving the login form's username and
        // password.
        animator.playTogether(mLoginView.getDisappearAnimation(mRegisterView.getUsernamePosition()),
                mRegisterView.getAppearAnimation(mLoginView.getUsername(), mLoginView.getPassword()));
        animator.start();
    }

    /**
     * The way back from the register form; the e-mail and password typed there come along.
     */
    private void showLoginForm() {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(mRegisterView.getDisappearAnimation(),
                mLoginView.getAppearAnimation(mRegisterView.getUsername(), mRegisterView.getPassword()));
        // The register view is hidden only when its exit animation ends, so it stays drawn while
        // leaving; after that onBackPressed sees it as GONE.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRegisterView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    @Override
    public void showHelp() {
        startActivity(new Intent(this, SupportActivity.class));
    }

    /**
     * There is no password reset request; a forgotten password goes to support like any problem.
     */
    @Override
    public void showForgotPassword() {
        showHelp();
    }

    @Override
    public void infoPressed() {
        showFragmentAnimated(new TutorialFragment(), null, true, R.id.content);
    }

    @Override
    public void signUp(String firstName, String lastName, String email, String password, String confirmPassword, String phoneNumber) {
        RegisterUser user = new RegisterUser(firstName, lastName, email, password, confirmPassword, phoneNumber);
        // A successful sign-up does not log the user in: the login form returns with the typed
        // credentials, and the user then logs in.
        startLocalRequest(new RegisterRequest(user, new VolleyListener<Void>() {
            @Override
            public void onResponse(Void response) {
                showLoginForm();
            }

            @Override
            public void onErrorResponse(ServerError serverError) {
                // Only a server answer with an error body updates the form fields, through the
                // per-field map; a null error or one without a body shows nothing.
                if (serverError != null && serverError.getServerErrorResponse() != null) {
                    TextInputLayoutKey.updateErrors(mRegisterView, serverError.getServerErrorResponse().getErrorsAsMap());
                }
            }
        }, this).withLoadingForced());
    }

    @Override
    public void openTermsAndConditions() {
        // A null URL makes WebViewFragment load its terms page.
        showFragmentAnimated(WebViewFragment.getInstance(null, getString(R.string.drawer_terms)), null, true, R.id.content);
    }

    @Override
    public void onResponse(LoginResponse response) {
        // finish removes the login screen from the back stack, so Back from the main screen does
        // not return here.
        startActivity(new Intent(this, MainScreenActivity.class));
        finish();
    }

    @Override
    public void onErrorResponse(ServerError serverError) {
        // A null error or an empty error list falls back to the generic unknown-error text.
        String message = serverError == null ? null : serverError.getErrorListString();
        Utils.showLongToast(TextUtils.isEmpty(message) ? getString(R.string.unknown_error_occurred) : message);
    }

    @Override
    public void onBackPressed() {
        // Back first undoes the register form, but only when no page sits over the forms;
        // otherwise normal back handling pops that page or closes the screen.
        if (mRegisterView.getVisibility() == View.VISIBLE && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showLoginForm();
        } else {
            super.onBackPressed();
        }
    }
}
