/*
 * Hosts a base view and a SwipeActionView in one FrameLayout so that dragging the base view left
 * slides the action view in from the right edge. The base view's touch listener follows one
 * pointer and turns a drag past the touch slop into a swipe clamped between 0 and the action
 * view's max swipe. It also stops a scrolling ancestor from taking over that gesture, while a
 * short press without a swipe becomes a simulated click. On release, finishSwiping picks a state
 * and setState moves both views, keeping the action view at the view width plus the base view's
 * translation. The action view's delete and undo callbacks move the row to and from the fully open
 * state and report to the SwipeListenerInterface.
 */
package com.jalnero.gallabex.subclasses;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.jalnero.gallabex.R;

public class SwipeableView extends FrameLayout implements SwipeActionView.SwipeViewListener {

    /**
     * Each state maps to a base view translation in setState: closed is 0, partially open is minus
     * the max swipe, fully open is minus the view width.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN_PARTIALLY = 1;
    public static final int STATE_OPEN_ACTION_ENTIRELY = 2;
    /**
     * Drag reference X in parent coordinates, meaning event X plus the base view's translation; it
     * is rebased while clamping so that reversing direction responds at once.
     */
    private float mDownX;
    /**
     * Read lazily from ViewConfiguration on the first touch; -1 means not read yet, and
     * mTapTimeout uses the same scheme.
     */
    private int mSwipeSlop = -1;
    private int mTapTimeout = -1;
    private SwipeActionView mActionView;
    private View mBaseView;
    private SwipeListenerInterface mSwipeListener;
    /**
     * True when the last move's target translation lay left of the current translation, meaning
     * the finger was opening the row.
     */
    private boolean mIsGoingLeft;

    private boolean mItemPressed = false;
    private int mCurrentPointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;
    private boolean mIsSwiping;
    /**
     * Nearest ScrollView or ListView ancestor, or null; it is looked up again in
     * onAttachedToWindow because a view under construction normally has no parent yet.
     */
    private ViewGroup mScrollableParent = null;

    private int mCurrentState = STATE_CLOSED;

    public SwipeableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SwipeableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwipeableView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mScrollableParent = getScrollableViewHolder();
        View baseView = findViewById(R.id.base_view);
        addBaseView(baseView);
    }

    /**
     * Inflation adds children through this method, so children with id base_view or action_view
     * are registered as they arrive. Registering a new one replaces the previous one, and an
     * action_view child must be a SwipeActionView or the cast throws.
     */
    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // addBaseView detaches this child and re-adds it at index 0 so it draws beneath the action
        // view; that re-entry stops here because the child then equals mBaseView.
        if (child.getId() == R.id.base_view && child != mBaseView) {
            addBaseView(child);
        }
        if (child.getId() == R.id.action_view && child != mActionView) {
            if (mActionView != null)
                removeView(mActionView);
            setupView((SwipeActionView) child);
            setSwipeViewHeight(child);
        }
    }

    /**
     * Ignores null and the current base view, detaches the new view from any parent, installs the
     * swipe touch listener and inserts it at index 0.
     */
    public void addBaseView(View baseView) {
        if (baseView != null && baseView != mBaseView) {
            if (mBaseView != null)
                removeView(mBaseView);
            if (baseView.getParent() != null)
                ((ViewGroup) baseView.getParent()).removeView(baseView);
            mBaseView = baseView;
            mBaseView.setOnTouchListener(mBaseTouchListener);
            addView(baseView, 0);
            setSwipeViewHeight(mActionView);
        }
    }

    /**
     * setupView runs before addView, so when addView sees an action_view id the child already
     * equals mActionView and is not set up twice.
     */
    public void addSwipeView(SwipeActionView actionView) {
        if (actionView.getParent() != null)
            ((ViewGroup) actionView.getParent()).removeView(actionView);
        addView(setupView(actionView), getChildCount());
    }

    /**
     * Makes the argument the action view by setting its listener, position, layout params and
     * height, or removes the current action view when given null. It returns its argument so the
     * result can go straight into addView.
     */
    private View setupView(SwipeActionView actionView) {
        if (actionView != null) {
            if (mActionView != null && mActionView != actionView) {
                removeView(mActionView);
            }
            mActionView = actionView;
            // The action view reports delete and undo back through this listener.
            mActionView.setListener(this);
            // Places the action view just right of the base view: off the right edge while the row
            // is closed.
            mActionView.setTranslationX(getWidth() + getCurrentTranslation());
            //Little code to force layout to be FrameLayout.LayoutParams and fill the parent -> MATCH_PARENT, WRAP_CONTENT
            ViewGroup.LayoutParams originalParams = actionView.getLayoutParams();
            FrameLayout.LayoutParams newLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only the margins carry over from the original params; width, height and gravity are
            // replaced.
            if (originalParams instanceof MarginLayoutParams)
                newLayoutParams.setMargins(
                        ((MarginLayoutParams) originalParams).leftMargin,
                        ((MarginLayoutParams) originalParams).topMargin,
                        ((MarginLayoutParams) originalParams).rightMargin,
                        ((MarginLayoutParams) originalParams).bottomMargin);
            actionView.setLayoutParams(newLayoutParams);

            setSwipeViewHeight(actionView);
        } else if (mActionView != null){
            removeView(mActionView);
            mActionView=null;
        }
        return actionView;
    }

    /**
     * Walks up the ancestors and returns the first ScrollView or ListView, or null at the root.
     */
    private ViewGroup getScrollableViewHolder() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ScrollView || parent instanceof ListView)
                return (ViewGroup) parent;
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mScrollableParent = getScrollableViewHolder();
    }

    /**
     * Always returns true, so the base view consumes every event it gets. While the row is fully
     * open it does not drag and only clears the gesture state.
     */
    private OnTouchListener mBaseTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(getContext()).
                        getScaledTouchSlop();
            }
            if (mTapTimeout < 0) {
                mTapTimeout = ViewConfiguration.getTapTimeout();
            }

            if (mCurrentState != STATE_OPEN_ACTION_ENTIRELY) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed highlight appears only after the tap timeout and only if the
                        // press is still held and no swipe started, so quick swipes do not flash
                        // it. Posting only when not already pressed keeps it to one pending
                        // runnable per gesture.
                        if (!mItemPressed) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mItemPressed && !mIsSwiping) {
                                        setPressed(true);
                                    }
                                }
                            }, mTapTimeout);
                        }
                        mItemPressed = true;
                        // Stores the pointer id rather than its index, because indexes shift as
                        // other fingers go down and up.
                        mCurrentPointerId = event.getPointerId(0);
                        mDownX = event.getX();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        finishSwiping(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // A release with no swipe counts as a tap.
                        if (mItemPressed && !mIsSwiping) {
                            simulateClick();
                        }
                        finishSwiping(false);
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        int pointerIndex = event.findPointerIndex(mCurrentPointerId);
                        float translationX = getCurrentTranslation();
                        // Event coordinates are relative to the moved base view, so adding its
                        // translation gives parent coordinates: at translation -50, an event X of
                        // 300 gives x = 250.
                        float x = event.getX(pointerIndex) + translationX;
                        float deltaX = mDownX - x;
                        // Past the slop the press highlight is dropped and the scrolling ancestor
                        // is told not to intercept, so vertical scrolling cannot steal the swipe.
                        if (!mIsSwiping && Math.abs(deltaX) > mSwipeSlop) {
                            setPressed(false);
                            mIsSwiping = true;
                            if (mScrollableParent != null)
                                mScrollableParent.requestDisallowInterceptTouchEvent(true);
                        }

                        if (mIsSwiping) {
                            // -deltaX is the target translation, so this compares the target with
                            // the current position.
                            mIsGoingLeft = -1 * deltaX < translationX;
                            // Clamp the swipe between closed and the action view's maximum swipe
                            int maxSwipe = mActionView == null ? 0 : mActionView.getMaxSwipe();
                            // Example with max swipe 120 and mDownX 400: x 350 gives deltaX 50 and
                            // translation -50. x 250 gives deltaX 150, so translation is -120 and
                            // mDownX becomes 370, and moving back to 300 yields deltaX 70 at once.
                            // x 420 gives translation 0 and mDownX 420.
                            if (deltaX <= 0) {
                                updateTranslation(0);
                                mDownX = x;
                            } else if (deltaX <= maxSwipe) {
                                updateTranslation(-1 * deltaX);
                            } else {
                                updateTranslation(-maxSwipe);
                                mDownX = x + maxSwipe;
                            }
                        }

                        break;
                    }

                    // If the tracked finger lifts, tracking moves to pointer index 1 when the
                    // lifted one was index 0 and to index 0 otherwise, and mDownX restarts at that
                    // pointer's X.
                    case MotionEvent.ACTION_POINTER_UP:
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == mCurrentPointerId) {
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            mDownX = event.getX(newPointerIndex);
                            mCurrentPointerId = event.getPointerId(newPointerIndex);
                        }
                        break;
                }
            } else {
                mItemPressed = false;
                mCurrentPointerId = INVALID_POINTER_ID;
                mIsSwiping = false;
            }
            return true;
        }
    };
    /**
     * Shows the pressed state for the system pressed-state duration, then clears it, and reports
     * the click to the listener when one is set.
     */
    private void simulateClick() {
        setPressed(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setPressed(false);
            }
        }, ViewConfiguration.getPressedStateDuration());
        if (mSwipeListener != null) {
            mSwipeListener.performClick(SwipeableView.this);
        }
    }

    /**
     * Runs on up and cancel and does nothing unless a press is in progress. When fully open it
     * skips the settle step and only resets the gesture fields.
     */
    private void finishSwiping(boolean cancel) {

        if (mItemPressed) {
            if (mCurrentState != STATE_OPEN_ACTION_ENTIRELY) {
                if (mScrollableParent != null)
                    mScrollableParent.requestDisallowInterceptTouchEvent(false);
                float translation = getCurrentTranslation();
                int maxSwipe = mActionView == null ? 0 : mActionView.getMaxSwipe();
                int stateToGo = STATE_CLOSED;
                // A row dragged exactly to the max swipe stays partially open, as does one
                // released mid-swipe while moving left with any negative translation. With max
                // swipe 120, release at -80 moving left animates to -120, and release at -80 after
                // moving right closes to 0.
                if (Math.abs(translation) == maxSwipe && maxSwipe > 0)
                    stateToGo = STATE_OPEN_PARTIALLY;
                if (mIsSwiping && mIsGoingLeft && translation < 0)
                    stateToGo = STATE_OPEN_PARTIALLY;

                setState(stateToGo, true);
                // On a normal release the pressed state is cleared by simulateClick's delayed
                // runnable, or was never set.
                if (cancel)
                    setPressed(false);
            }
            mItemPressed = false;
            mCurrentPointerId = INVALID_POINTER_ID;
            mIsSwiping = false;
        }

    }

    /**
     * Records the new state first, then moves the base view to 0, minus the max swipe or minus the
     * width, either animated or at once.
     */
    public void setState(int state, boolean animated) {
        int maxSwipe = mActionView == null ? 0 : mActionView.getMaxSwipe();

        mCurrentState = state;
        // Reference distance for the animation duration: the max swipe normally, the view width
        // for fully open.
        int durationMultiplier = maxSwipe;

        float translation = 0;
        if (state == STATE_OPEN_PARTIALLY) {
            translation = -maxSwipe;
        } else if (state == STATE_OPEN_ACTION_ENTIRELY) {
            translation = -getWidth();
            durationMultiplier = getWidth();
        }

        Animation currentAnimation = getAnimation();
        if (currentAnimation != null)
            currentAnimation.cancel();

        if (animated) {
            translateViewAnimated(translation, durationMultiplier, getContext(), null);
        } else {
            updateTranslation(translation);
        }
    }

    /**
     * Both views move together, and nothing moves without a base view. The action view's left edge
     * is placed at the base view's right edge.
     */
    private void updateTranslation(float position) {
        if (mBaseView != null) {
            mBaseView.setTranslationX(position);
            if (mActionView != null) {
                mActionView.setTranslationX(getWidth() + position);
            }
        }
    }

    /**
     * The base view's translation is the one record of swipe position; it reads as 0 when there is
     * no base view.
     */
    private float getCurrentTranslation() {
        return mBaseView != null ? mBaseView.getTranslationX() : 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }


    /**
     * Animates both views to the target in parallel with a duration proportional to the travel.
     * The listener argument is optional, and setState passes null.
     */
    private void translateViewAnimated(float translationTo, float maxLength, Context context, Animator.AnimatorListener animatorListener) {

        int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        float translationBy = translationTo - getCurrentTranslation();
        float divLength = Math.max(Math.abs(maxLength), Math.abs(translationBy));
        // Duration scales with distance: short anim time 200, travel 50 of 200 gives 50 ms.
        // divLength is at least the travel, so the duration never exceeds the short anim time and
        // division by zero happens only when both are 0.
        int realDuration = (int) ((shortAnimTime * Math.abs(translationBy)) / Math.abs(divLength));

        // Property animators by name, so both views move through their translationX setters on
        // each frame.
        ObjectAnimator animX = ObjectAnimator.ofFloat(mBaseView, "translationX", translationTo);
        ObjectAnimator animXAction = ObjectAnimator.ofFloat(mActionView, "translationX", getWidth() + translationTo);
        AnimatorSet animSet = new AnimatorSet();

        if (animatorListener != null) {
            animSet.addListener(animatorListener);
        }

        animSet.setDuration(realDuration);
        animSet.playTogether(animX, animXAction);
        animSet.start();
    }

    /**
     * A new width moves the action view's resting position, since that is the width plus the
     * translation, so the action view is set up again and its height re-synced.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The current action view, whether it came from the layout or from addSwipeView.
        setupView(mActionView);
        setSwipeViewHeight(mActionView);
    }

    /**
     * Copies the base view's height into the action view's layout params at the first pre-draw
     * where that height is positive, then unregisters itself. It returns true so the frame still
     * draws.
     */
    private void setSwipeViewHeight(final View actionView) {
        if (mBaseView != null && actionView != null) {
            mBaseView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (mBaseView != null && mBaseView.getHeight() > 0) {
                        ViewGroup.LayoutParams actionViewParams = actionView.getLayoutParams();
                        actionViewParams.height = mBaseView.getHeight();
                        actionView.setLayoutParams(actionViewParams);
                        mBaseView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    public void setSwipeListener(SwipeListenerInterface swipeListener) {
        mSwipeListener = swipeListener;
    }

    /**
     * Acts only when fully open: it reports the undo to the listener, which must be set, then
     * animates the row closed.
     */
    @Override
    public void undo(SwipeActionView swipeActionView) {
        if (mCurrentState == STATE_OPEN_ACTION_ENTIRELY) {
            mSwipeListener.itemDeleteUndo(this);
            setState(STATE_CLOSED, true);
        }
    }

    @Override
    public void delete(SwipeActionView swipeActionView) {

        if (mCurrentState != STATE_OPEN_ACTION_ENTIRELY) {
            mSwipeListener.itemDeleted(this);
            setState(STATE_OPEN_ACTION_ENTIRELY, true);
        }
    }

    public SwipeActionView getActionView() {
        return mActionView;
    }


    /**
     * Receives taps and the delete and undo actions, each with the row that raised them.
     */
    public interface SwipeListenerInterface {
        void performClick(SwipeableView swipeableView);

        void itemDeleted(SwipeableView swipeableView);

        void itemDeleteUndo(SwipeableView swipeableView);
    }
}
