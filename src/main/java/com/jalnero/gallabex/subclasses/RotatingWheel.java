/*
 * A FrameLayout that turns its child image when one finger is dragged around the view's centre,
 * and reports taps. onTouchEvent follows one pointer and converts each position to an angle about
 * the centre with calculateAngle. Once the finger has moved past the touch slop, it rotates the
 * image by each change in angle and passes that change to the listener hooks. The gesture state
 * (pointer id, last position and angle, pressed and rotating flags) carries over between events
 * and is reset in onRotationFinished when the gesture ends. The image is picked up in addView by
 * its id. The nearest ScrollView or ListView ancestor is found on attach so it can be told not to
 * take over the drag.
 */
package com.jalnero.gallabex.subclasses;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.jalnero.gallabex.R;

public class RotatingWheel extends FrameLayout {

    /**
     * Nearest ScrollView or ListView ancestor; null before the view is attached or when there is
     * no such ancestor.
     */
    private ViewGroup mScrollableParent;

    private int mCurrentPointerId;
    /**
     * Position of the tracked pointer at the last processed event; each rotation step is measured
     * from the angle stored with it.
     */
    private float mX, mY;
    private float mCurrentAngle;

    private ImageView mImageView;
    private boolean mIsRotating;

    /**
     * -1 means not read yet; both values are filled from ViewConfiguration on the first touch
     * event and reused after that.
     */
    private int mSwipeSlop = -1, mTapTimeout = -1;
    /**
     * True from ACTION_DOWN until the gesture ends; a release while this is true and no rotation
     * has started counts as a click.
     */
    private boolean mItemPressed;

    private boolean mIsRotatingAllowed = true;

    public RotatingWheel(Context context) {
        super(context);
        initView();
    }

    public RotatingWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RotatingWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RotatingWheel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Angle in degrees of (x, y) about the view centre, in the atan2 range -180..180; y grows
     * downward, so for a 100x100 view (100, 50) gives 0 and (50, 100) gives 90, increasing
     * clockwise as View.setRotation does.
     */
    private static float calculateAngle(float x, float y, float width, float height) {
        return (float) Math.toDegrees(Math.atan2(y - height / 2, x - width / 2));
    }

    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only a child with id image_view becomes the rotated image; it is cast without a check,
        // so that id must be on an ImageView.
        if (child.getId() == R.id.image_view && child != mImageView) {
            setupView((ImageView) child);
        }
    }

    /**
     * Makes view the rotated image and removes a different previous image from the layout; passing
     * null removes and forgets the current image.
     */
    private View setupView(ImageView view) {
        if (view != null) {
            if (mImageView != null && mImageView != view) {
                removeView(mImageView);
            }
            mImageView = view;
        } else if (mImageView != null) {
            removeView(mImageView);
            mImageView = null;
        }
        return view;
    }

    private void initView() {
        // The constructors also call this while getParent() is still null, so the lookup that
        // finds the ancestor is the one made from onAttachedToWindow.
        mScrollableParent = getScrollableViewHolder();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parents are known only once the wheel is attached.
        initView();
    }

    /**
     * Walks up the parent chain and stops at the first ScrollView or ListView; returns null when
     * the chain ends without one.
     */
    private ViewGroup getScrollableViewHolder() {
        ViewParent parent = getParent();
        while (parent != null
                && !(parent instanceof ScrollView)
                && !(parent instanceof ListView)) {
            parent = parent.getParent();
        }
        return (parent instanceof ViewGroup ? (ViewGroup) parent : null);
    }

    public interface RotatingWheelListener {
        void onRotated(float angle);

        void onRotationStarted();

        void onRotationFinished();

        void onClicked(float x, float y);
    }

    private RotatingWheelListener mListener;

    public void setListener(RotatingWheelListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slop and tap timeout are read on the first touch rather than in the constructor, and
        // cached.
        if (mSwipeSlop < 0) {
            mSwipeSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        if (mTapTimeout < 0) {
            mTapTimeout = ViewConfiguration.getTapTimeout();
        }
        switch (MotionEventCompat.getActionMasked(event)) {

            case MotionEvent.ACTION_DOWN:
                // The pressed look appears only after the tap timeout, and only if the finger is
                // still down and rotation has not started, so a quick drag never shows it.
                if (!mItemPressed) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mItemPressed && !mIsRotating) {
                                setPressed(true);
                            }
                        }
                    }, mTapTimeout);
                }
                mItemPressed = true;
                // The pointer that started the gesture is tracked by id, so later moves read it by
                // id rather than by index.
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                mCurrentPointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                mX = MotionEventCompat.getX(event, pointerIndex);
                mY = MotionEventCompat.getY(event, pointerIndex);
                mCurrentAngle = calculateAngle(mX, mY, getWidth(), getHeight());
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // When the tracked finger lifts, tracking moves to the other pointer (index 1 if
                // index 0 lifted, else 0), and that pointer's angle becomes the new base so the
                // wheel does not jump.
                int liftedPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(liftedPointerIndex);
                if (pointerId == mCurrentPointerId) {
                    int newPointerIndex = liftedPointerIndex == 0 ? 1 : 0;
                    mCurrentPointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                    mX = MotionEventCompat.getX(event, newPointerIndex);
                    mY = MotionEventCompat.getY(event, newPointerIndex);
                    mCurrentAngle = calculateAngle(mX, mY, getWidth(), getHeight());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int movePointerIndex = event.findPointerIndex(mCurrentPointerId);
                float x = MotionEventCompat.getX(event, movePointerIndex);
                float y = MotionEventCompat.getY(event, movePointerIndex);
                float currentAngle = calculateAngle(x, y, getWidth(), getHeight());
                // This can be close to ±360 when the finger crosses the left side, where atan2
                // wraps; onRotated folds such values back.
                float deltaAngle = currentAngle - mCurrentAngle;
                // Rotation starts once the finger is farther than the slop from the last stored
                // point; for example, with a slop of 8 a move of (6, 6) is 8.49 away and starts
                // it.
                if (!mIsRotating &&
                        Math.abs(Math.sqrt((x - mX) * (x - mX) + (y - mY) * (y - mY))) > mSwipeSlop) {
                    setPressed(false);
                    mIsRotating = true;
                    if (mScrollableParent != null) {
                        // Stops the scrolling ancestor from intercepting the rest of this drag as
                        // a scroll.
                        mScrollableParent.requestDisallowInterceptTouchEvent(true);
                    }
                    onRotationStarted();
                }
                if (mIsRotating) {
                    mX = x;
                    mY = y;
                    // The raw delta is added to the image's current rotation, so rotation
                    // accumulates and is not kept within 0..360.
                    updateRotation(getCurrentRotation() + deltaAngle);
                    mCurrentAngle = currentAngle;
                    onRotated(deltaAngle);
                }
                break;

            // A cancelled gesture ends without a click.
            case MotionEvent.ACTION_CANCEL:
                onRotationFinished(true);
                break;

            case MotionEvent.ACTION_UP:
                // A release with no rotation is a tap, and it is reported before the state is
                // reset.
                if (mItemPressed && !mIsRotating) {
                    simulateClick(event);
                }
                onRotationFinished(false);
                break;
        }
        // Every event is consumed so this view receives the whole gesture through ACTION_UP.
        return true;
    }

    private float getCurrentRotation() {
        return mImageView != null ? mImageView.getRotation() : 0;
    }

    private void updateRotation(float rotation) {
        // When rotation is not allowed the image stays still, but the gesture and the onRotated
        // callbacks continue.
        if (mImageView != null && mIsRotatingAllowed) {
            mImageView.setRotation(rotation);
        }
    }

    protected void onRotated(float angle) {
        // Compensate for jumps across the -180/180 boundary of atan2
        if (angle > 300) {
            angle = angle - 360;
        } else if (angle < -300) {
            // For example, a move from 179 to -179 degrees gives -358, which is folded to 2.
            angle = angle + 360;
        }
        if (mListener != null) {
            mListener.onRotated(angle);
        }
    }

    protected void onRotationStarted() {
        if (mListener != null) {
            mListener.onRotationStarted();
        }
    }

    /**
     * Resets all gesture state so the next ACTION_DOWN starts fresh; a pointer id of -1 means no
     * pointer is tracked.
     */
    protected void onRotationFinished(boolean changePressedState) {
        setPressed(false);
        mIsRotating = false;
        mItemPressed = false;
        mCurrentPointerId = -1;
        mCurrentAngle = 0;
        if (mListener != null) {
            mListener.onRotationFinished();
        }
    }

    protected void simulateClick(MotionEvent event) {
        if (mListener != null) {
            // The tap position comes from the tracked pointer in the up event, in this view's
            // coordinates.
            int clickPointerIndex = MotionEventCompat.findPointerIndex(event, mCurrentPointerId);
            float x = MotionEventCompat.getX(event, clickPointerIndex);
            float y = MotionEventCompat.getY(event, clickPointerIndex);
            mListener.onClicked(x, y);
        }
    }

    public boolean isRotating() {
        return mIsRotating;
    }

    /**
     * Does nothing until an image child has been added.
     */
    public void updateImageResource(int drawableRes) {
        if (mImageView != null) {
            mImageView.setImageResource(drawableRes);
        }
    }

    public void setIsRotatingAllowed(boolean allowed) {
        mIsRotatingAllowed = allowed;
    }
}
