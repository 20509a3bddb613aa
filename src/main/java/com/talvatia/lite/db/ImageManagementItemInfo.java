/*
 * Plain value holder for one saved image row. Every field is set once by the constructor and then
 * only read, since the class has no setters. The time is kept as a long and the diagnosis type as
 * an int code, both returned exactly as given.
 */
package com.talvatia.lite.db;

public class ImageManagementItemInfo {
    private int id; /* DB Save Id */
    private int userId; /* Customer Id */
    private String filePath;
    private long time;
    private String modeName;
    private int diagType;

    public ImageManagementItemInfo(int id, int userId, String filePath, long time, String modeName, int diagType) {
        this.id = id;
        this.userId = userId;
        this.filePath = filePath;
        this.time = time;
        this.modeName = modeName;
        this.diagType = diagType;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTime() {
        return time;
    }

    public String getModeName() {
        return modeName;
    }

    public int getDiagType() {
        return diagType;
    }
}
