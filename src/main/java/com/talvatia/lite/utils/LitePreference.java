/*
 * Keeps the app's settings in one private SharedPreferences file named by PREF_NAME. Known devices
 * are stored as a single JSON array string, and the current, previous and not-notified device
 * slots each hold one JSON object string, all converted through DeviceInfo.toJSONObject and the
 * DeviceInfo(JSONObject) constructor. The typed getters and setters, the background mapping and
 * the analysis-menu switches all read and write that same file. doPatchOldPreferenceData moves
 * entries from an older preferences file into this one and then empties the old file.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvatia.lite.base.DeviceInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LitePreference {

    /** 설정 파일 명칭 */
    private static final String PREF_NAME = "LITE";

    private static final String KEY_DEVICES = "DEVICES";
    private static final String KEY_CURRENT_DEVICE = "CURRENT_DEVICE";
    private static final String KEY_PREV_DEVICE = "PREV_DEVICE";
    private static final String KEY_NOT_NOTIFICATIONED_DEVICE = "NOT_NOTIFICATIONED_DEVICE";

    /**
     * Analysis switch keys, indexed first by mode (row) and then by thema (column); the rows hold
     * 7, 7 and 4 keys, so valid thema values depend on the mode, for example mode 2 accepts thema
     * 0 to 3 only.
     */
    private static String [][] mAnalysisMenuKeys = {
            {
                    PrefKey.USE_HYDRATION, PrefKey.USE_SEBUM, PrefKey.USE_PORE,
                    PrefKey.USE_MELANIN, PrefKey.USE_ACNE, PrefKey.USE_WRINKLE, PrefKey.USE_SENSITIVITY
            },
            {
                    PrefKey.USE_HAIR_LOSS_202, PrefKey.USE_HAIR_SCALP_202, PrefKey.USE_HAIR_DENSITY_202,
                    PrefKey.USE_KERATIN_202, PrefKey.USE_EXPOSURE_SCALP_202, PrefKey.USE_HAIR_THICKNESS_202,
                    PrefKey.USE_HAIR_PORE_202
            },
            {
                    PrefKey.USE_HAIR_LOSS_203, PrefKey.USE_HAIR_PORE_203, PrefKey.USE_HAIR_THICKNESS_203,
                    PrefKey.USE_CUTICLE_203
            }
    };

    public LitePreference() {

    }

    /**
     * Only holds key-name constants; because they are compile-time constants they are used as
     * PrefKey.X without creating an instance of this inner class.
     */
    public class PrefKey {

        public static final String AUTO_DOWNLOAD = "AUTO_DOWNLOAD";
        public static final String AUTO_UPDATE = "AUTO_UPDATE";
        public static final String SHOW_REMOTE = "SHOW_REMOTE";

        public static final String LANGUAGE = "LANGUAGE";
        public static final String SKIN_BG = "SKIN_BG";
        public static final String HAIR2_BG = "HAIR2_BG";
        public static final String HAIR3_BG = "HAIR3_BG";
        public static final String DEVICE_SLEEP = "DEVICE_SLEEP";
        public static final String RUNNING_MODE = "RUNNING_MODE";
        public static final String COLOR_FILTER = "COLOR_FILTER";

        public static final String SKIN_TYPE = "SKIN_TYPE";

        public static final String USE_ALGO = "USE_ALGORITHM";

        public static final String AUTO_ANALYSIS = "USE_AUTO_ANALYSIS";
        public static final String USE_HYDRATION = "USE_HYDRATION";
        public static final String USE_SEBUM = "USE_SEBUM";
        public static final String USE_PORE = "USE_PORE";
        public static final String USE_MELANIN = "USE_MELANIN";
        public static final String USE_ACNE = "USE_ACNE";

        public static final String USE_WRINKLE = "USE_WRINKLE";
        public static final String USE_SENSITIVITY = "USE_SENSITIVITY";

        public static final String USE_HAIR_LOSS_202 = "USE_HAIR_LOSS_202";
        public static final String USE_HAIR_DENSITY_202 = "USE_HAIR_DENSITY_202";
        public static final String USE_KERATIN_202 = "USE_KERATIN_202";
        public static final String USE_HAIR_SCALP_202 = "USE_HAIR_SCALP_202";
        public static final String USE_HAIR_THICKNESS_202 = "USE_HAIR_THICKNESS_202";
        public static final String USE_EXPOSURE_SCALP_202 = "USE_EXPOSURE_SCALP_202";
        public static final String USE_HAIR_PORE_202 = "USE_HAIR_PORE_202";

        public static final String USE_HAIR_LOSS_203 = "USE_HAIR_LOSS_203";
        public static final String USE_HAIR_PORE_203 = "USE_HAIR_PORE_203";
        public static final String USE_HAIR_THICKNESS_203 = "USE_HAIR_THICKNESS_203";
        public static final String USE_CUTICLE_203 = "USE_CUTICLE_203";
        public static final String AUTO_THICKNESS = "USE_AUTO_THICKNESS";


    }

    /**
     * Empties only the PREF_NAME file; the older file used by doPatchOldPreferenceData and
     * doTestDummy is not touched.
     */
    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        editor.apply();
    }

    /**
     * Returns a fresh list on every call, empty when the key was never written or was removed. If
     * parsing fails partway, the entries read before the failure are kept, so a stored array whose
     * third element cannot be turned into a DeviceInfo comes back with two devices.
     */
    public static ArrayList<DeviceInfo> getDeviceInfoList(Context context) {
        ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String infoData = pref.getString(KEY_DEVICES, null);
        if (infoData == null) {
            return deviceList;
        }
        try {
            JSONArray deviceArray = new JSONArray(infoData);
            for (int i = 0; i < deviceArray.length(); i++) {
                deviceList.add(new DeviceInfo(deviceArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * The whole stored array is replaced each time. A null list only removes the key, so the next
     * getDeviceInfoList returns an empty list; an empty list is stored as "[]" and also reads back
     * as empty.
     */
    public static void setDeviceInfoList(Context context, ArrayList<DeviceInfo> deviceList) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_DEVICES);
        JSONArray array = new JSONArray();

        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                array.put(deviceList.get(i).toJSONObject());
            }
            editor.putString(KEY_DEVICES, array.toString());
        }

        editor.commit();
        editor.apply();
    }

    /**
     * Passing null clears the slot, which makes getCurrentDevice return null.
     */
    public static void setCurrentDevice(Context context, DeviceInfo info) {
        Log.v("DEV", "setCurrent, info : " + info);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (info == null) {
            editor.remove(KEY_CURRENT_DEVICE);
        } else {
            editor.putString(KEY_CURRENT_DEVICE, info.toJSONObject().toString());
        }
        editor.commit();
    }

    /**
     * Returns null both when the slot is empty and when the stored text cannot be parsed back into
     * a DeviceInfo; the parse error is only logged.
     */
    public static DeviceInfo getCurrentDevice(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Log.v("DEV", "pref.contains(KEY_CURRENT_DEVICE) : " + pref.contains(KEY_CURRENT_DEVICE));
        if (pref.contains(KEY_CURRENT_DEVICE)) {
            try {
                return new DeviceInfo(new JSONObject(pref.getString(KEY_CURRENT_DEVICE, null)));
            } catch(Exception e) {
                Log.e("DEVICE", e.toString(), e);
            }
        }

        return null;
    }


    /**
     * Same storage rule as the current-device slot but under its own key, so setting one slot
     * never changes the other.
     */
    public static void setPrevDevice(Context context, DeviceInfo info) {
        Log.v("DEV", "setPrev, info : " + info);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (info == null) {
            editor.remove(KEY_PREV_DEVICE);
        } else {
            editor.putString(KEY_PREV_DEVICE, info.toJSONObject().toString());
        }
        editor.commit();
    }

    /**
     * Returns null when the slot is unset or its stored JSON fails to parse.
     */
    public static DeviceInfo getPrevDevice(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Log.v("DEV", "pref.contains(KEY_PREV_DEVICE) : " + pref.contains(KEY_PREV_DEVICE));
        if (pref.contains(KEY_PREV_DEVICE)) {
            try {
                return new DeviceInfo(new JSONObject(pref.getString(KEY_PREV_DEVICE, null)));
            } catch(Exception e) {
                Log.e("DEVICE", e.toString(), e);
            }
        }

        return null;
    }

    /**
     * Null clears the slot; otherwise the device's JSON object replaces whatever was stored.
     */
    public static void setNotNoticationedDevice(Context context, DeviceInfo info) {
        Log.v("DEV", "setNotNoticationedDevice, info : " + info);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (info == null) {
            editor.remove(KEY_NOT_NOTIFICATIONED_DEVICE);
        } else {
            editor.putString(KEY_NOT_NOTIFICATIONED_DEVICE, info.toJSONObject().toString());
        }
        editor.commit();
    }

    /**
     * Null means the slot is unset or could not be parsed; callers cannot tell which.
     */
    public static DeviceInfo getNotNoticationedDevice(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Log.v("DEV", "pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE) : " + pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE));
        if (pref.contains(KEY_NOT_NOTIFICATIONED_DEVICE)) {
            try {
                return new DeviceInfo(new JSONObject(pref.getString(KEY_NOT_NOTIFICATIONED_DEVICE, null)));
            } catch(Exception e) {
                Log.e("DEVICE", e.toString(), e);
            }
        }

        return null;
    }


    /**
     * Reloads the full list, appends and rewrites the whole array; no duplicate check is made, so
     * adding the same device twice stores two entries.
     */
    public static void addDeviceInfo(Context context, DeviceInfo info) {
        ArrayList<DeviceInfo> deviceList = getDeviceInfoList(context);
        deviceList.add(info);
        setDeviceInfoList(context, deviceList);
    }

    /**
     * A position outside 0..size-1 leaves the list unchanged, yet the list is still written back.
     * The returned list is what was stored, so callers can refresh their view from it without
     * another read.
     */
    public static ArrayList<DeviceInfo> removeDeviceInfo(Context context, int pos) {
        ArrayList<DeviceInfo> deviceList = getDeviceInfoList(context);
        if (pos >= 0 && pos < deviceList.size()) {
            deviceList.remove(pos);
        }
        setDeviceInfoList(context, deviceList);
        return deviceList;
    }


    /**
     * Wipes this file first, then sets AUTO_DOWNLOAD here and the two devices via
     * setDeviceInfoList.
     */
    public static void doTestDummy(Context context) {
        clear(context);

        ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        deviceList.add(new DeviceInfo("E1AHAEFBC00002P", 1, -1));
        deviceList.add(new DeviceInfo("G1EKAEFBC000004", 1, -1));

        setBoolean(context, PrefKey.AUTO_DOWNLOAD, true);

        // AUTO_UPDATE and SHOW_REMOTE go to the older file, not to PREF_NAME, so they only reach
        // this file through doPatchOldPreferenceData.
        SharedPreferences pref = context.getSharedPreferences("Solutionist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PrefKey.AUTO_UPDATE, true);
        editor.putBoolean(PrefKey.SHOW_REMOTE, false);

        editor.commit();
        editor.apply();

        setDeviceInfoList(context, deviceList);
    }

    /**
     * Each String, Integer or Boolean entry is copied under the same key and overwrites any value
     * already stored here. Entries of other types, such as Long, Float or string sets, are not
     * copied and are dropped by the clear below.
     */
    public static void doPatchOldPreferenceData(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Solutionist", Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value == null) continue;
            if (value instanceof  String) {
                setString(context, key, (String)value);
            } else if (value instanceof Integer) {
                setInt(context, key, (Integer)value);
            } else if (value instanceof Boolean) {
                setBoolean(context, key, (Boolean)value);
            }
        }

        // Emptying the old file after copying means a later call finds an empty map and copies
        // nothing.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        editor.apply();
    }

    /**
     * runningMode 1 selects HAIR2_BG and 2 selects HAIR3_BG; every other value, 0 or negative
     * included, falls back to SKIN_BG. Returns null when no background was saved for that key.
     */
    public static String getBackground(Context context, int runningMode) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String key = PrefKey.SKIN_BG;
        if (runningMode == 1) {
            key = PrefKey.HAIR2_BG;
        } else if (runningMode == 2) {
            key = PrefKey.HAIR3_BG;
        }

        return pref.getString(key, null);
    }

    /**
     * Must use the same runningMode-to-key mapping as getBackground, or a saved background would
     * be read from the wrong key.
     */
    public static void setBackground(Context context, int runningMode, String background) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        String key = PrefKey.SKIN_BG;
        if (runningMode == 1) {
            key = PrefKey.HAIR2_BG;
        } else if (runningMode == 2) {
            key = PrefKey.HAIR3_BG;
        }

        editor.remove(key);
        editor.putString(key, background);

        editor.commit();
        editor.apply();
    }

    /**
     * mode picks the row and thema the column of mAnalysisMenuKeys, for example mode 1 with thema
     * 3 reads USE_KERATIN_202; an index outside the table throws ArrayIndexOutOfBoundsException.
     * Unset switches default to true.
     */
    public static boolean getUseAnalysis(Context context, int mode, int thema) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Mode 0 with thema 0 or 1 (USE_HYDRATION, USE_SEBUM) is always reported on, whatever is
        // stored.
        if (mode == 0 && (thema == 0 || thema == 1)) {
            return true;
        }

        return pref.getBoolean(mAnalysisMenuKeys[mode][thema], true);
    }

    /**
     * Writes any switch, the two forced ones included; a false stored for mode 0 thema 0 is saved
     * but getUseAnalysis still returns true for it.
     */
    public static void setUseAnalysis(Context context, int mode, int thema, boolean isUse) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.remove(mAnalysisMenuKeys[mode][thema]);
        editor.putBoolean(mAnalysisMenuKeys[mode][thema], isUse);

        editor.commit();
        editor.apply();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a non-int value.
     */
    public static int getInt(Context context, String key, int default_value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, default_value);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.putInt(key, value);
        editor.commit();
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean default_value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(key, default_value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.putBoolean(key, value);
        editor.commit();
        editor.apply();
    }

    /**
     * default_value is returned only when the key is absent.
     */
    public static String getString(Context context, String key, String default_value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, default_value);
    }

    /**
     * SharedPreferences treats putString with a null value like remove, so a null value deletes
     * the key.
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
        editor.apply();
    }

}
