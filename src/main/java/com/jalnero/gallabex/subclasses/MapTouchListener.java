/*
 * Callbacks for touch down and touch up events on a map.
 */
package com.jalnero.gallabex.subclasses;

public interface MapTouchListener {

    public void onMapActionDown();

    public void onMapActionUp();

}
