/*
 * FrameLayout that tells a MapTouchListener when a touch gesture starts and ends inside it, then
 * passes every event on to its children as usual.
 */
package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableView extends FrameLayout{

    private MapTouchListener mListener;

    public TouchableView(Context context, MapTouchListener listener){
        super(context);
        mListener = listener;
    }

    public TouchableView(Context context){
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // With the single-argument constructor there is no listener to tell.
        if (mListener != null) {
            // The raw action is compared, so only the first finger's down and the last finger's up
            // match, and other fingers' events fall to default.
            switch (ev.getAction()) {
                case (MotionEvent.ACTION_DOWN):
                    mListener.onMapActionDown();
                    break;
                case (MotionEvent.ACTION_UP):
                    mListener.onMapActionUp();
                    break;
                default:
                    break;
            }
        }
        // Normal dispatch always follows, so the listener observes touches without consuming or
        // blocking them.
        return super.dispatchTouchEvent(ev);
    }
}
