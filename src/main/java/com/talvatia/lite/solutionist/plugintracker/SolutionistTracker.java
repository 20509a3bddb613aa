/*
 * Builds and posts a Samsung Health tracker tile from the latest stored diagnosis. The tracker
 * callbacks onSubscribed and onTileRequested call updateTile. updateTile loads the last diagnosis
 * through DBHelper and reads the shown item index from the "tile_content" preferences. A negative
 * index gives a basic launcher tile; any other index gives a live-data tile for that diagnosis
 * item. The tile's button intent starts SolutionistTrackerService with a validation key kept in
 * the same preferences. Posting and removing need the tile manager, which is created in the
 * Context constructor or in onCreate.
 */
package com.talvatia.lite.solutionist.plugintracker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.talvatia.lite.activity.ConnectActivity;
import com.talvatia.lite.activity.MainActivity;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.solutionist.plugintracker.service.SolutionistTrackerService;
import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.Log;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolutionistTracker implements TrackerEventListener {
    /**
     * Preferences file that holds the shown item index, the login flag and the validation key;
     * checkDiagnosis clears it when no diagnosis exists.
     */
    private static final String SHARED_PREFERENCE_NAME = "tile_content";
    private static final String SHARED_PREFERENCE_CONTENT_VALUE_KEY = "content_value";
    private static final String SHARED_PREFERENCE_LOGIN_KEY = "log_in";

    private static final java.lang.String LOG_TAG = "CA";
    private static final java.lang.String MY_TILE_ID = "solutionist_tile";

    private static final java.lang.String VALIDATION_KEY = "validation_key";
    /**
     * Random token set once per process by the static block; it is copied into preferences only
     * when no key is stored there, so a stored key outlives the process.
     */
    private static java.lang.String VALIDATION_VALUE = "";

    /**
     * Index into the diagnosis_data array of the item shown on the live tile; a negative value
     * selects the basic tile. It is reloaded from preferences on every updateTile.
     */
    private int mTileContent = -1;
    /**
     * Cached last diagnosis; checkDiagnosis reloads it only while it is null, so once set it is
     * kept for the life of this instance.
     */
    private JSONObject mDiagnosisData = null;

    /**
     * Roman numerals indexed by the hair loss class score, so a score of 0 shows I; a score
     * outside 0 to 6 throws inside the live-tile try block and leaves the tile unfilled.
     */
    private String[] mSelectedLatinNumber = {"Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ"};

    /**
     * Stays null if construction threw IllegalArgumentException; updateTile then builds but never
     * posts, and removeTile does nothing.
     */
    private com.samsung.android.sdk.shealth.tracker.TrackerTileManager mTrackerTileManager = null;

    /**
     * Leaves the tile manager null until onCreate supplies a context.
     */
    public SolutionistTracker() {
        super();
    }

    public SolutionistTracker(Context context) {
        super();
        Log.d(LOG_TAG, "MyTracker");
        if (mTrackerTileManager == null) {
            try {
                mTrackerTileManager = new com.samsung.android.sdk.shealth.tracker.TrackerTileManager(context);
            } catch (java.lang.IllegalArgumentException e) {
                Log.d(LOG_TAG, "MyTracker Constructor - IllegalArgumentException");
            }
        }
    }

    /**
     * Builds the manager only if it is missing, so one made by the Context constructor is kept.
     */
    @Override
    public void onCreate(android.content.Context context, java.lang.String trackerId) {
        Log.d(LOG_TAG, "onCreate(" + trackerId + ")");
        if (mTrackerTileManager == null) {
            try {
                mTrackerTileManager = new com.samsung.android.sdk.shealth.tracker.TrackerTileManager(context);
            } catch (java.lang.IllegalArgumentException e) {
                Log.d(LOG_TAG, "MyTracker onCreate() - IllegalArgumentException");
            }
        }
    }

    static {
        // 32 random bytes, Base64 encoded, give the fallback validation key; Base64.DEFAULT also
        // adds a trailing newline to the text.
        byte randBytes[] = new byte[32];
        java.security.SecureRandom random = new java.security.SecureRandom();
        random.nextBytes(randBytes);

        VALIDATION_VALUE = android.util.Base64.encodeToString(randBytes, android.util.Base64.DEFAULT);
    }

    private void setDiagnosisData(android.content.Context context) {
        mDiagnosisData = com.talvatia.lite.db.DBHelper.getLastDiagnosis(context);
    }

    /**
     * If the database still has no diagnosis, the tile preferences are wiped, so updateTile reads
     * index -1 and shows the basic tile, and a fresh validation key gets stored.
     */
    private void checkDiagnosis(android.content.Context context) {
        Log.v("FKFK", "first, mDiagnosisData : " + mDiagnosisData);
        if (mDiagnosisData == null) {
            setDiagnosisData(context);
        }

        Log.v("FKFK", "second, mDiagnosisData : " + mDiagnosisData);
        if (mDiagnosisData == null) {
            android.content.SharedPreferences.Editor editor =
                    context.getSharedPreferences(SHARED_PREFERENCE_NAME, android.content.Context.MODE_PRIVATE).edit();
            editor.remove(SHARED_PREFERENCE_NAME);
            editor.remove(SHARED_PREFERENCE_CONTENT_VALUE_KEY);
            editor.remove(SHARED_PREFERENCE_LOGIN_KEY);
            editor.remove(VALIDATION_KEY);
            editor.commit();
        }
    }

    /**
     * Subscribing posts the tile at once, always under the fixed tile id.
     */
    @Override
    public void onSubscribed(android.content.Context context, java.lang.String trackerId) {
        Log.d(LOG_TAG, "onSubscribed(" + trackerId + ")");
        updateTile(context, trackerId, "solutionist_tile");
    }

    /**
     * Only the login flag is cleared; the index and the validation key stay stored.
     */
    @Override
    public void onUnsubscribed(android.content.Context context, java.lang.String trackerId) {
        Log.d(LOG_TAG, "onUnsubscribed(" + trackerId + ")");
        final android.content.SharedPreferences prefs =
                context.getSharedPreferences(SHARED_PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
        prefs.edit().putBoolean(SHARED_PREFERENCE_LOGIN_KEY, false).commit();
    }

    @Override
    public void onPaused(android.content.Context context, java.lang.String trackerId) {
        Log.d(LOG_TAG, "onPaused(" + trackerId + ")");
    }

    @Override
    public void onTileRequested(android.content.Context context, java.lang.String trackerId, java.lang.String tileId) {
        Log.d(LOG_TAG, "onTileRequested(" + trackerId + ", " + tileId + ")");
        updateTile(context, trackerId, "solutionist_tile");
    }

    @Override
    public void onTileRemoved(android.content.Context context, java.lang.String trackerId, java.lang.String tileId) {
        Log.d(LOG_TAG, "onTileRemoved(" + trackerId + ", " + tileId + ")");
    }


    /**
     * Rebuilds the whole tile on each call. Exceptions while filling the live tile are caught
     * inside, so a partly filled tile is still posted; any other exception stops the post and is
     * only logged.
     */
    public void updateTile(android.content.Context context, java.lang.String trackerId, java.lang.String tileId) {
        Log.d(LOG_TAG, "updateTile(" + trackerId + ", " + tileId + ")");

        checkDiagnosis(context);

        final android.content.SharedPreferences prefs =
                context.getSharedPreferences(SHARED_PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
        // -1 when the key is absent, for example after checkDiagnosis removed it.
        mTileContent = prefs.getInt(SHARED_PREFERENCE_CONTENT_VALUE_KEY, -1);

        java.lang.String myTileId = MY_TILE_ID;

        // A null tileId falls back to the fixed tile id.
        if (tileId != null) {
            myTileId = tileId;
        }

        try {
            // 0: basic tile, 2: live data tile
            int tileViewType;

            Intent launchIntent = new Intent(context, MainActivity.class);
            Intent startIntent = new Intent(context, SolutionistTrackerService.class);

            // Reusing the stored key keeps the same extra on every tile; the random fallback is
            // written only on first use or after a wipe.
            String validationKey = prefs.getString(VALIDATION_KEY, "");
            if (validationKey.isEmpty()) {
                validationKey = VALIDATION_VALUE;
                prefs.edit().putString(VALIDATION_KEY, validationKey).commit();
            }

            startIntent.putExtra(VALIDATION_KEY, validationKey);

            Log.v("FKFK", "mDiagnosisData : " + mDiagnosisData);
            // Resets an index that is past the end: with 5 items, any index of 5 or more becomes 0
            // and is saved.
            if (mDiagnosisData != null) {
                JSONArray diagnosisArray = new JSONArray(mDiagnosisData.getString("diagnosis_data"));
                if (mTileContent >= diagnosisArray.length()) {
                    mTileContent = 0;
                    final android.content.SharedPreferences.Editor editor =
                            prefs.edit();
                    editor.putInt(SHARED_PREFERENCE_CONTENT_VALUE_KEY, 0);
                    editor.commit();
                }
            }

            // A negative index removes the key and selects the basic tile (type 0); any other
            // index selects the live-data tile (type 2). When no diagnosis exists, checkDiagnosis
            // has already removed the index, so this branch is taken.
            if (mTileContent < 0) {
                android.content.SharedPreferences.Editor editor =
                        prefs.edit();
                editor.remove(SHARED_PREFERENCE_CONTENT_VALUE_KEY);
                editor.commit();

                tileViewType = 0;
            } else {
                tileViewType = 2;
            }

            com.samsung.android.sdk.shealth.tracker.TrackerTile trackerTile =
                    new com.samsung.android.sdk.shealth.tracker.TrackerTile(context, trackerId, myTileId, tileViewType);

            // Icon and color follow ConnectActivity.getRunningType: 0 is skin, 1 and 2 are the two
            // hair variants, and 3 or any other value keeps the default icon with red.
            if (tileViewType == 0) {
                int startDrawableId = R.drawable.icon90;
                int color = Color.parseColor("#d80c18");

                switch (ConnectActivity.getRunningType(context)) {
                    case 0:
                        startDrawableId = R.drawable.icon90_skin;
                        color = context.getResources().getColor(R.color.color_skin);
                        break;

                    case 1:
                        startDrawableId = R.drawable.icon90_hai2;
                        color = context.getResources().getColor(R.color.color_hair);
                        break;

                    case 2:
                        startDrawableId = R.drawable.icon90_hai3;
                        color = context.getResources().getColor(R.color.color_hair);
                        break;
                    case 3:
                        color = Color.parseColor("#d80c18");
                        break;
                }

                trackerTile.setTitle(R.string.shealth_title)
                        .setIcon(startDrawableId)
                        .setContentColor(color)
                        .setContentIntent(0, launchIntent);
                // Without a diagnosis, START opens MainActivity; with one, it sends startIntent,
                // which carries the validation key.
                if (mDiagnosisData == null) {
                    trackerTile.setButtonIntent("START", 0, launchIntent);
                } else {
                    trackerTile.setButtonIntent("START", 1, startIntent);
                }

            } else if (tileViewType == 2) {
                try {
                    // mDiagnosisData is non-null here, because an index of 0 or more only survives
                    // checkDiagnosis while a diagnosis exists.
                    JSONArray diagnosisArray = new JSONArray(mDiagnosisData.getString("diagnosis_data"));
                    JSONObject obj = diagnosisArray.getJSONObject(mTileContent);
                    Log.v("FKFK", "obj : " + obj.toString(4));

                    String mode = obj.getString("DisplayName");

                    // Expects diagnosis_date as year-month-day and hour:minute:second separated by
                    // a single space; any other shape throws and is caught below.
                    String[] timeString = mDiagnosisData.getString("diagnosis_date").split(" ");
                    String[] dateString = timeString[0].split("-");
                    String[] hourString = timeString[1].split(":");
                    int value = obj.getInt("Result");

                    java.util.Date date = new Date();
                    java.lang.String year = dateString[0];
                    java.lang.String month = dateString[1];
                    java.lang.String day = dateString[2];
                    java.lang.String hour = hourString[0];
                    java.lang.String min = hourString[1];
                    java.lang.String sec = hourString[2];

                    // The day is set to 1 first, so changing the year and month can't roll over
                    // from the current day, as the 31st would when moved into a 30-day month.
                    date.setDate(1);
                    date.setYear(Integer.parseInt(year) - 1900);
                    date.setMonth(Integer.parseInt(month) - 1);
                    date.setDate(Integer.parseInt(day));
                    date.setHours(Integer.parseInt(hour));
                    date.setMinutes(Integer.parseInt(min));
                    date.setSeconds(Integer.parseInt(sec));

                    // Maps the item's name to its title string. A name not in the map makes get
                    // return null, and unboxing it into resid throws NullPointerException, which
                    // is caught below.
                    HashMap<String, Integer> hashMap = new HashMap<>();
                    hashMap.put("Hydration", R.string.shealth_moisture);
                    hashMap.put("Sebum_U", R.string.shealth_sebumu);
                    hashMap.put("Sebum_T", R.string.shealth_sebumt);
                    hashMap.put("Pore", R.string.shealth_pore);
                    hashMap.put("Melanin", R.string.shealth_melanin);
                    hashMap.put("Acne", R.string.shealth_acne);
                    hashMap.put("Wrinkle", R.string.shealth_wrinkle);
                    hashMap.put("Sensitivity", R.string.shealth_sensitivity);
                    hashMap.put("HairLoss", R.string.shealth_hairlossstatus);
                    hashMap.put("ScalpStatus", R.string.shealth_scalpstatus);
                    hashMap.put("HairDensity", R.string.shealth_hairdensity);
                    hashMap.put("KeratinOfScalp", R.string.shealth_keratinofscalp);
                    hashMap.put("ExposureOfScalp", R.string.shealth_exposureofscalpsvessel);
                    hashMap.put("HairThickness", R.string.shealth_hairthickness);
                    hashMap.put("HairPoreStatus", R.string.shealth_hairporestatus);
                    hashMap.put("Cuticle", R.string.shealth_cuticlestatus);

                    // Sebum items are told apart by their Name field, which must match one of the
                    // Sebum_ keys.
                    if (mode.equals("Sebum")) {
                        mode = obj.getString("Name");
                    }
                    int resid = hashMap.get(mode);

                    java.lang.String data = "" + value;
                    // Only value % 1000 is converted, so a Result of 1003 uses 3; the class score
                    // returned picks the Roman numeral.
                    if ("HairLoss".equals(mode)) {
                        int classScore = HairConverter.getHairLossClassRevertScore(value % 1000);
                        data = context.getString(R.string.Class) + " " + mSelectedLatinNumber[classScore];
                    }

                    int iconResId;
                    int textColor;

                    // diagnosis_type 0 selects skin styling, 1 selects hair, and any other value
                    // selects the second hair icon.
                    boolean skin = mDiagnosisData.getInt("diagnosis_type") == 0;
                    boolean hair = mDiagnosisData.getInt("diagnosis_type") == 1;


                    if (skin) {
                        iconResId = R.drawable.icon60_skin;
                        textColor = R.color.color_skin;
                    } else if (hair) {
                        iconResId = R.drawable.icon60_hair2;
                        textColor = R.color.color_hair;
                    } else {
                        iconResId = R.drawable.icon60_hair3;
                        textColor = R.color.color_hair;
                    }

                    // The live tile's button is always NEXT and always sends startIntent.
                    trackerTile.setTitle(resid)
                            .setIcon(iconResId)
                            .setContentValue(data)
                            .setDate(date)
                            .setContentColor(context.getResources().getColor(textColor))
                            .setContentIntent(0, launchIntent)
                            .setButtonIntent("NEXT", 1, startIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without a manager, the built tile is dropped without a log entry.
            if (mTrackerTileManager != null) {
                mTrackerTileManager.post(trackerTile);
            }
        } catch (java.lang.IllegalArgumentException e) {
            Log.v(LOG_TAG, "MyTracker updateTile(" + trackerId + ", " + myTileId + ") IllegalArgumentException", e);
        } catch (android.content.res.Resources.NotFoundException e) {
            Log.v(LOG_TAG, "MyTracker updateTile(" + trackerId + ", " + myTileId + ") NotFoundException");
        } catch (Exception e) {
            Log.v(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Subtracts a per-mode offset, scales by 60/max and clamps: Pore 21 gives (21-10)/22*60 = 30.
     * Above 60 returns 60, below 0 returns 10, otherwise the result is truncated. Moisture uses
     * fixed steps instead, from 55 or more giving 10 to 50 or less giving 60. An unlisted mode
     * keeps max 0: a positive value divides to infinity and returns 60, zero gives NaN and casts
     * to 0, and a negative value returns 10.
     */
    private int getAge(String mode, int value) {
        float rawAge = 0;
        float fvalue = value;
        float max = 0;
        float gab = 0;

        if ("Pore".equals(mode)) {
            max = 22;
            fvalue -= 10;
        } else if ("Acne".equals(mode)) {
            max = 40;
            fvalue -= 5;
        } else if ("Hemoglobin".equals(mode)) {
            max = 38;
            fvalue -= 10;
        } else if ("Melanin".equals(mode)) {
            max = 15;
            fvalue -= 5;
        } else if ("Wrinkle".equals(mode)) {
            max = 37;
            fvalue -= 5;
        } else if ("Moisture".equals(mode)) {
            if (value >= 55) {
                return 10;
            } else if (value == 54) {
                return 20;
            } else if (value == 53) {
                return 30;
            } else if (value == 52) {
                return 40;
            } else if (value == 51) {
                return 50;
            } else if (value <= 50) {
                return 60;
            }
        }

        gab = fvalue / max;
        rawAge = gab * 60;

        Log.v("FK", "mode : " + mode + ", value : " + value + ", fvalue : " + fvalue + ", max : " + max + ", gab : " + gab + ", result : " + rawAge);

        if (rawAge > 60) {
            return 60;
        } else if (rawAge < 0) {
            return 10;
        } else {
            return (int) rawAge;
        }
    }

    /**
     * Averages getAge over every entry whose Mode matches a listed item; error counts the matches.
     * A Result containing "Hyd" is read as Moisture from the number after the first colon of its
     * first comma part, so "Hyd:53, ..." gives 30. Entries that fail to parse are skipped. No
     * match returns 0, and matches with ages 30 and 45 return 75/2 = 37 by integer division.
     */
    private int parseAge(JSONArray jsonArray) {
        int error = 0;
        int age = 0;
        int totalAge = 0;
        String[] itemStrings = {"Skin Sensor", "Pore", "Wrinkle", "Acne", "Hemoglobin", "Acne", "Melanin"};

        for (int i = 0; i < itemStrings.length; i++) {
            String mode = itemStrings[i];
            for (int j = 0; j < jsonArray.length(); j++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(j);
                    String objMode = object.getString("Mode");
                    if (objMode.equals(mode)) {
                        String result = object.getString("Result");
                        if (result.contains("Hyd")) {
                            String[] moisture = result.split(", ");
                            age = getAge("Moisture", Integer.parseInt(moisture[0].split(":")[1]));
                        } else {
                            age = getAge(mode, Integer.parseInt(result));
                        }
                        totalAge += age;
                        error++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
        if (error == 0) {
            return 0;
        } else {
            int rawAge = totalAge / error;
            return rawAge;
        }
    }

    /**
     * Does nothing when the manager could not be created; an IllegalArgumentException from the
     * manager is logged and not rethrown.
     */
    public void removeTile(android.content.Context context, java.lang.String trackerId, java.lang.String tileId) {
        Log.d(LOG_TAG, "removeTile(" + trackerId + ", " + tileId + ")");
        try {
            if (mTrackerTileManager != null) {
                mTrackerTileManager.remove(trackerId, tileId);
            }
        } catch (java.lang.IllegalArgumentException e) {
            Log.d(LOG_TAG, "MyTracker removeTile(" + trackerId + ", " + tileId + ") IllegalArgumentException");
        }
    }
}
