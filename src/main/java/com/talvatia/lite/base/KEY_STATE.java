/*
 * The two states a key can report: released or pressed.
 */
package com.talvatia.lite.base;

public enum KEY_STATE {
    KEY_STATE_UP,
    KEY_STATE_DOWN
}
