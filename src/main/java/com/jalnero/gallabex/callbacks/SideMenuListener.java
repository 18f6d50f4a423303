/*
 * Callbacks that lock and unlock a side menu.
 */
package com.jalnero.gallabex.callbacks;

public interface SideMenuListener {

    void lockSideMenu();

    void unlockSideMenu();
}
