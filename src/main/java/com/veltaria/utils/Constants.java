/*
 * Holds application-wide string values as static fields.
 */
package com.veltaria.utils;

public class Constants {
    /**
     * Not final, so any code may reassign it at runtime.
     */
    public static String api_key = "YOUR_API_KEY";

    public static String FRAGMENT_SELECTION = "fragment_selection";
}
