/*
 * Receives the text chosen in a WheelDialog, along with a type string.
 */
package com.tc.gnsw.utils;

public interface WheelListener {
    void callback(String result, String type);
}
