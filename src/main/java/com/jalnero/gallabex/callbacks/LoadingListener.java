/*
 * Callbacks to show or hide loading, each with a main-loading flag and an int id.
 */
package com.jalnero.gallabex.callbacks;

public interface LoadingListener {

    void showLoading(boolean isMainLoading, int resId);

    void hideLoading(boolean isMainLoading, int resId);
}
