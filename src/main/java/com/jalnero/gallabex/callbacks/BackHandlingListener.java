/*
 * Two callbacks asking a component to handle back or home itself, each returning a boolean.
 */
package com.jalnero.gallabex.callbacks;

public interface BackHandlingListener {
    boolean handleBackLocally();

    boolean handleHomeLocally();
}
