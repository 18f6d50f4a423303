/*
 * Callback that shows an error given either as an int id or as text.
 */
package com.jalnero.gallabex.callbacks;

public interface ErrorMessageListener {

    void displayError(int errorId);

    void displayError(String errorText);
}
