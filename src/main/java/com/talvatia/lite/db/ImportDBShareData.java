package com.talvatia.lite.db;

import java.util.HashMap;

/**
 * The id and folder mappings shared by the import steps. idMap takes an old user id to the new
 * one, dirMap a new user id to its folder, diagIdMap an old diagnosis id to the new user id and
 * diagDirMap an old diagnosis id to its folder name. Each map is null until it is set.
 */
public class ImportDBShareData {
    private HashMap<Integer, Integer> idMap;
    private HashMap<Integer, String> dirMap;
    private HashMap<Integer, Integer> diagIdMap;
    private HashMap<Integer, String> diagDirMap;

    public HashMap<Integer, Integer> getIdMap() {
        return idMap;
    }

    public void setIdMap(HashMap<Integer, Integer> idMap) {
        this.idMap = idMap;
    }

    public HashMap<Integer, String> getDirMap() {
        return dirMap;
    }

    public void setDirMap(HashMap<Integer, String> dirMap) {
        this.dirMap = dirMap;
    }

    public HashMap<Integer, Integer> getDiagIdMap() {
        return diagIdMap;
    }

    public void setDiagIdMap(HashMap<Integer, Integer> diagIdMap) {
        this.diagIdMap = diagIdMap;
    }

    public HashMap<Integer, String> getDiagDirMap() {
        return diagDirMap;
    }

    public void setDiagDirMap(HashMap<Integer, String> diagDirMap) {
        this.diagDirMap = diagDirMap;
    }
}
