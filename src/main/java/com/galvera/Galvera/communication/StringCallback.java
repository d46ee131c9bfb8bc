/*
 * Called once per evaluation, with the result as text.
 */
package com.galvera.Galvera.communication;

/**
 * Receives the string value a script evaluation returns.
 */
public interface StringCallback {
    void onReceiveValue(String value);
}
