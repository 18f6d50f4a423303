/*
 * Read and write access to an item's default flag, used by SwipeWithDefaultAdapter.
 */
package com.jalnero.gallabex.callbacks;

public interface DefaultItem {

    boolean isDefault();

    void setIsDefault(boolean isDefault);
}
