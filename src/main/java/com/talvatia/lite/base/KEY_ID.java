package com.talvatia.lite.base;

/**
 * Keys of the camera device and the remote controller.
 */
public enum KEY_ID {
    KEY_ID_MENU_CAMERA,
    KEY_ID_MENU_MODE,
    KEY_ID_MENU_UP,
    KEY_ID_MENU_DOWN
}
