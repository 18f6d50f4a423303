/*
 * Wraps a RotatingWheel and turns its raw rotation callbacks into single steps for a
 * PriceWheelListener: once the added-up rotation goes past WHEEL_ANGLE_CHANGE, one +1 or -1 step
 * is sent. setCurrentState picks which middle layout and wheel background are shown for each of
 * the four state constants. The arrows fade out when the wheel starts turning and fade back in
 * when it stops. A click counts as a middle-button press only inside the inner frame's bounds, and
 * every listener call is null-checked, so no listener is required.
 */
package com.jalnero.gallabex.subclasses;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnero.gallabex.R;

public class PriceWheel extends FrameLayout implements RotatingWheel.RotatingWheelListener{


    public static final int STATE_START = 0;
    public static final int STATE_PAY = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_ADD_MORE = 3;

    /**
     * Amount of added-up rotation, in the units RotatingWheel reports, that produces one step.
     */
    private static final float WHEEL_ANGLE_CHANGE = 20;
    private RotatingWheel mRotatingWheel;
    private View mArrowsView;
    private FrameLayout mInnerFrame;
    private PriceWheelListener mListener;

    /**
     * Starts as STATE_START, so the inner frame is filled only once setCurrentState gets a
     * different state.
     */
    private int mCurrentState = STATE_START;
    /**
     * Rotation added up since the last step was sent; it goes back to zero after each step.
     */
    private float mCurrentTransform = 0;

    public PriceWheel(Context context) {
        super(context);
        initView();
    }

    public PriceWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PriceWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public PriceWheel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    public void setListener(PriceWheelListener listener) {
        this.mListener = listener;
    }

    private void showInnerView(View innerView) {
        // Clears any running view animation, sets alpha to 0 and fades back to 1 with the default
        // ViewPropertyAnimator duration.
        innerView.clearAnimation();
        innerView.setAlpha(0f);
        innerView.animate().alpha(1.f);
    }

    public void setCurrentState(int state) {
        // A state equal to the current one is ignored, so the middle layout is never inflated
        // twice.
        if (state != mCurrentState) {
            mCurrentState = state;
            // Removes the old middle layout before inflating the new one; inflate with
            // attachToRoot true returns mInnerFrame itself, so the fade covers the whole frame.
            mInnerFrame.removeAllViews();
            if (mCurrentState == STATE_START) {
                View innerView = LayoutInflater.from(getContext()).inflate(R.layout.wheel_spin_to_set_layout, mInnerFrame, true);
                showInnerView(innerView);
                mArrowsView.setVisibility(View.VISIBLE);
                mRotatingWheel.updateImageResource(R.drawable.wheel_bkg_start);
                mRotatingWheel.setIsRotatingAllowed(true);
            }else if (mCurrentState == STATE_PAY) {
                View innerView = LayoutInflater.from(getContext()).inflate(R.layout.pay_wheel_middle_layout, mInnerFrame, true);
                showInnerView(innerView);
                mArrowsView.setVisibility(View.VISIBLE);
                mRotatingWheel.updateImageResource(R.drawable.wheel_bkg_pay);
                mRotatingWheel.setIsRotatingAllowed(true);
            }else if (mCurrentState == STATE_STOP) {
                View innerView = LayoutInflater.from(getContext()).inflate(R.layout.stop_wheel_middle_layout, mInnerFrame, true);
                showInnerView(innerView);
                mArrowsView.setVisibility(View.VISIBLE);
                mRotatingWheel.updateImageResource(R.drawable.wheel_bkg_stop);
                mRotatingWheel.setIsRotatingAllowed(true);
            }else if (mCurrentState == STATE_ADD_MORE) {
                View innerView = LayoutInflater.from(getContext()).inflate(R.layout.add_more_time_wheel_middle, mInnerFrame, true);
                showInnerView(innerView);
                mArrowsView.setVisibility(View.VISIBLE);
                // STATE_ADD_MORE uses the same wheel background as STATE_STOP.
                mRotatingWheel.updateImageResource(R.drawable.wheel_bkg_stop);
                mRotatingWheel.setIsRotatingAllowed(true);
            }
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.price_wheel, this, true);
        mRotatingWheel = (RotatingWheel) findViewById(R.id.rotating_wheel);
        mRotatingWheel.setListener(this);
        mArrowsView = findViewById(R.id.inner_arrows);
        mInnerFrame = (FrameLayout) findViewById(R.id.inner_view);
    }

    @Override
    public void onRotationStarted() {
        hideArrows();
        if (mListener !=null) {
            mListener.onRotationStarted();
        }
    }

    private void showArrows() {
        mArrowsView.clearAnimation();
        mArrowsView.animate().alpha(1.f);
    }

    private void hideArrows() {
        mArrowsView.clearAnimation();
        mArrowsView.animate().alpha(0);
    }

    @Override
    public void onRotationFinished() {
        showArrows();
        if (mListener !=null) {
            mListener.onRotationFinished();
        }
    }

    @Override
    public void onRotated(float rotatedAngle) {
        // Rotations of 8, 8 and 6 add up to 22, which is past 20, so onRotated(1) fires and the
        // total resets to 0, dropping the extra 2; a total of exactly 20 sends nothing.
        mCurrentTransform = mCurrentTransform+rotatedAngle;
        if (Math.abs(mCurrentTransform) > WHEEL_ANGLE_CHANGE) {
            int increase = mCurrentTransform>0 ? 1:-1;
            mCurrentTransform = 0;
            if (mListener !=null) {
                mListener.onRotated(increase);
            }
        }
    }

    @Override
    public void onClicked(float x, float y) {
        // The test uses strict bounds against the frame's left, right, top and bottom, so a point
        // on an edge is not a middle-button click.
        if(x > mInnerFrame.getLeft() && x < mInnerFrame.getRight() && y > mInnerFrame.getTop() && y < mInnerFrame.getBottom())
            if (mListener !=null) {
                mListener.onMiddleButtonClicked();
            }
    }

    public boolean isRotating() {
        return mRotatingWheel.isRotating();
    }


    public interface PriceWheelListener {
        void onRotationStarted();

        void onRotationFinished();

        /**
         * Receives only +1 or -1 from this class, passed as a float.
         */
        void onRotated(float increase);

        void onMiddleButtonClicked();
    }
}
