/*
 * Objects that report through isValid whether they are valid.
 */
package com.jalnero.gallabex.callbacks;

public interface ValidatedObject {

    boolean isValid();
}
