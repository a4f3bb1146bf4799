/*
 * Throws an IllegalStateException carrying the message when a checked condition is false.
 */
package com.copper.security.util;

public class Validate {
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
