package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnero.gallabex.R;

/**
 * The action view behind a swipeable row: a delete button getMaxSwipe() wide at its left edge,
 * which a partial swipe uncovers, and an undo message shown while the view covers the whole row
 * (translation 0, after delete and until the delete is sent or undone).
 */
public class SwipeActionView extends FrameLayout implements View.OnClickListener {

    public interface SwipeViewListener {
        void undo(SwipeActionView swipeActionView);

        void delete(SwipeActionView swipeActionView);
    }

    private final View mDeleteView;
    private final View mUndoView;
    private SwipeViewListener mListener;

    public SwipeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.swipe_action_view, this, true);
        mDeleteView = findViewById(R.id.swipe_delete);
        mUndoView = findViewById(R.id.swipe_undo);
        mDeleteView.setOnClickListener(this);
        mUndoView.setOnClickListener(this);
    }

    public void setListener(SwipeViewListener listener) {
        mListener = listener;
    }

    public int getMaxSwipe() {
        // The dimension in whole pixels; the delete button's width.
        return getResources().getDimensionPixelSize(R.dimen.swipe_action_width);
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        // Only a translation of exactly 0 shows the undo message; any other value hides it.
        mUndoView.setVisibility(translationX == 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the delete and undo views have this listener, so any other view is the undo one.
        if (view == mDeleteView) {
            mListener.delete(this);
        } else {
            mListener.undo(this);
        }
    }
}
