/*
 * Lists the three supported capture resolutions as enum constants.
 */
package com.talvatia.lite.base;

public enum Resolution {
    RESOLUTION_VGA, // 640 x 480
    RESOLUTION_800_600,
    RESOLUTION_2M,
}
