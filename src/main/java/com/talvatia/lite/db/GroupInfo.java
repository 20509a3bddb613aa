package com.talvatia.lite.db;

/**
 * One group row read from an import file. The name can be changed before it is added, so that it
 * does not clash with an existing group.
 */
public class GroupInfo {
    private int groupId;
    private String groupName;
    private int count;

    public GroupInfo(int groupId, String groupName, int count) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.count = count;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
