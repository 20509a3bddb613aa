// Stand-in for the Samsung Health tracker SDK: only the members this app calls, written from its callers.
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * One tile's content as the tracker fills it. Template 0 is the basic tile and 2 the data tile;
 * an intent type of 0 starts an activity and 1 a service. The getters let a reader see what was
 * set.
 */
public class TrackerTile {

    private final String trackerId;
    private final String tileId;
    private final int template;

    private int title;
    private int icon;
    private int contentColor;
    private int contentIntentType;
    private Intent contentIntent;
    private String buttonLabel;
    private int buttonIntentType;
    private Intent buttonIntent;
    private String contentValue;
    private Date date;

    /**
     * @throws IllegalArgumentException when the context or an id is missing
     */
    public TrackerTile(Context context, String trackerId, String tileId, int template) {
        if (context == null || trackerId == null || trackerId.isEmpty() || tileId == null || tileId.isEmpty()) {
            throw new IllegalArgumentException("context, trackerId and tileId are required");
        }
        this.trackerId = trackerId;
        this.tileId = tileId;
        this.template = template;
    }

    public TrackerTile setTitle(int resId) {
        title = resId;
        return this;
    }

    public TrackerTile setIcon(int resId) {
        icon = resId;
        return this;
    }

    public TrackerTile setContentColor(int color) {
        contentColor = color;
        return this;
    }

    public TrackerTile setContentIntent(int type, Intent intent) {
        contentIntentType = type;
        contentIntent = intent;
        return this;
    }

    public TrackerTile setButtonIntent(String label, int type, Intent intent) {
        buttonLabel = label;
        buttonIntentType = type;
        buttonIntent = intent;
        return this;
    }

    public TrackerTile setContentValue(String value) {
        contentValue = value;
        return this;
    }

    public TrackerTile setDate(Date date) {
        this.date = date;
        return this;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getTileId() {
        return tileId;
    }

    public int getTemplate() {
        return template;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getContentColor() {
        return contentColor;
    }

    public int getContentIntentType() {
        return contentIntentType;
    }

    public Intent getContentIntent() {
        return contentIntent;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public int getButtonIntentType() {
        return buttonIntentType;
    }

    public Intent getButtonIntent() {
        return buttonIntent;
    }

    public String getContentValue() {
        return contentValue;
    }

    public Date getDate() {
        return date;
    }
}
