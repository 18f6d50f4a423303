/*
 * Holds fixed values shared by the SDK; the two availability values multiply to give SmartKey its
 * five-minute margin around a key's validity window.
 */
package ro.gallabex.accessbox.sdk.constants;

public class Constants {

    public static final int MAX_NUMBER_OF_CHARACTERS = 35;
    public static final int AVAILABILITY_UNIT = 60*1000; // miliseconds
    public static final int AVAILABILITY_OFFSET = 5;    // minutes
}
