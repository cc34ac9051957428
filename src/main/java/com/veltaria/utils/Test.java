/*
 * Declares an empty class with no fields or methods.
 */
package com.veltaria.utils;

public class Test {
}
