/*
 * Process-wide store for the current diagnosis session, reached through getInstance. It keeps
 * integer results and double extern results keyed by mode strings such as MODE_PORE, per-mode
 * compare selections held as "main,sub" text, and user settings such as age, gender, skin type,
 * app mode and name. Result setters drop any value of zero or less, so getters report 0 both for
 * absent and for non-positive results. currentMode, userGender and userAgeValue are static and so
 * shared by every instance; resetAllResult clears results and selections and restores the age and
 * gender defaults but leaves extern results and the other settings as they are.
 */
package com.talvatia.lite.ui;

import android.content.Context;
import android.text.TextUtils;

import com.talvatia.lite.ui.algorithm.HairConverter;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

public class SharedData
{
	/**
	 * Holds only positive values, because setResultValue removes the key when given zero or less.
	 */
	private HashMap<String, Integer> mResultValues = new HashMap<String, Integer>();
	/**
	 * Kept apart from the integer results and, unlike them, not cleared by resetAllResult.
	 */
	private HashMap<String, Double> mExternResultValues = new HashMap<String, Double>();

	// key = hair mode, value = "main,sub" index
	private HashMap<String, String> mSelectedIndex = new HashMap<String, String>();

	/**
	 * Restores age 10 and gender_female, the same defaults getInstance seeds, and turns CameraData
	 * history mode off.
	 */
	public void resetAllResult() {
		mResultValues.clear();

		clearCompareIndex();

		CameraData.getInstance().setHistoryMode(false);

		userAgeValue = 10;
		userGender =  "gender_female";

		Log.v("XX", "userGender : " + userGender);
	}

	/**
	 * Logs every stored result, then reports whether any positive integer result exists; extern
	 * results do not count.
	 */
	public boolean hasDiagnosisData() {
		Log.v("RE", "mResultValues.isEmpty() : " + mResultValues.isEmpty());

		Iterator<String> iterator = mResultValues.keySet().iterator();

		while (iterator.hasNext())
		{
			String key = iterator.next();
			Log.v("RE", "key : " + key + ", value : " + mResultValues.get(key));
		}
		
		return !mResultValues.isEmpty();
	}

	/**
	 * Returns 0 for a key never set or last set to zero or less.
	 */
	public int getResultValue(String key) {

		Integer value = mResultValues.get(key);

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}
	
	public double getExternResultValue(String key) {

		Double value = mExternResultValues.get(key);

		if (value == null)
		{
			return 0.0;
		}
		else
		{
			return value;
		}
	}
	
	/**
	 * A non-positive value removes the key, so a later get returns 0.0.
	 */
	public void setExternResultValue(String key, double value) {
		Log.v("PK", "setExternResultValue, key : " + key + ", value : " + value);

		if (value <= 0.0f)
		{
			mExternResultValues.remove(key);
		}
		else
		{
			mExternResultValues.put(key, value);
		}
	}

	public void clearCompareIndex() {
		if (mSelectedIndex != null)
			mSelectedIndex.clear();
	}

	/**
	 * "3,1" gives {3, 1}, "3" gives {3, -1} and no entry gives {-1, -1}. In the comma form a
	 * non-number throws NumberFormatException to the caller; only the single-number form catches
	 * it and leaves -1.
	 */
	public int[] getSelectedIndex(String key) {

		String value = mSelectedIndex.get(key);

		int[] selectedIndex = { -1, -1 };

		Log.v("CU", "value : " + value);

		if (TextUtils.isEmpty(value))
			return selectedIndex;

		if (value.contains(","))
		{
			String[] chars = value.split(",");
			selectedIndex[0] = Integer.parseInt(chars[0]);
			selectedIndex[1] = Integer.parseInt(chars[1]);
		}
		else
		{
			try
			{
				selectedIndex[0] = Integer.parseInt(value);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return selectedIndex;
	}

	/**
	 * A null or empty value removes the selection, so getSelectedIndex then returns {-1, -1}.
	 */
	public void setSelectedIndex(String key, String value) {

		Log.v("CU", "setSelectedIndex, key : " + key + ", value : " + value);

		if (TextUtils.isEmpty(value))
		{
			mSelectedIndex.remove(key);
		}
		else
		{
			mSelectedIndex.put(key, value);
		}

	}

	public void setResultValue(String key, int value) {

		Log.v("PK", "setResultValue, key : " + key + ", value : " + value);

		if (value <= 0)
		{
			mResultValues.remove(key);
		}
		else
		{
			mResultValues.put(key, value);

		}
	}
	
	/**
	 * The named getters and setters below use the same keys as getResultValue and setResultValue,
	 * so both paths read and write one entry.
	 */
	public int getSebumTResultValue() {
		Integer value = mResultValues.get("MODE_SEBUM_T");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}

	public void setSebumTResultValue(int value) {
		setResultValue("MODE_SEBUM_T", value);
	}

	public int getSebumUResultValue() {
		Integer value = mResultValues.get("MODE_SEBUM_U");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}

	public void setSebumUResultValue(int value) {
		setResultValue("MODE_SEBUM_U", value);
	}

	public int getHydrationResultValue() {
		Integer value = mResultValues.get("MODE_HYDRATION");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}

	public void setHydrationResultValue(int value) {
		setResultValue("MODE_HYDRATION", value);
	}

	public int getPoreResultValue() {
		Integer value = mResultValues.get("MODE_PORE");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}

	public void setPoreResultValue(int value) {
		setResultValue("MODE_PORE", value);
	}

	public int getMelaninResultValue() {
		Integer value = mResultValues.get("MODE_MELANIN");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}

	public void setMelaninResultValue(int value) {
		setResultValue("MODE_MELANIN", value);
	}

	public int getAcneResultValue() {
		Integer value = mResultValues.get("MODE_ACNE");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}

	public void setAcneResultValue(int value) {
		setResultValue("MODE_ACNE", value);
	}

	public int getWrinkleResultValue() {
		Integer value = mResultValues.get("MODE_WRINKLE");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}
	}

	public void setWrinkleResultValue(int value) {
		setResultValue("MODE_WRINKLE", value);
	}

	public int getSensitivityResultValue() {
		Integer value = mResultValues.get("MODE_SENSITIVITY");

		if (value == null)
		{
			return 0;
		}
		else
		{
			return value;
		}

	}

	public void setSensitivityResultValue(int value) {
		setResultValue("MODE_SENSITIVITY", value);
	}

	private static SharedData mInstance = null;

	private static String currentMode = null;
	private static String userGender = null;
	private static Integer userAgeValue = 0;	
	private int mSkinTypeValue = -1;
	private double mThicknessCal = 0;
	private AppMode mAppMode = AppMode.SOLUTIONIST;
	private String mName = null;

	public enum AppMode
	{
		SOLUTIONIST, WIZARD
	}

	/**
	 * The first call creates the instance and seeds age 10 and gender_female; later calls return
	 * it without touching those settings.
	 */
	public static SharedData getInstance() {
		if (mInstance == null)
		{
			mInstance = new SharedData();
			userAgeValue = 10;
			userGender =  "gender_female";
			
			Log.v("XX", "userGender : " + userGender);
		}

		return mInstance;
	}

	public String getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(String currentMode) {
		SharedData.currentMode = currentMode;
	}

	public String currentMode() {
		return currentMode;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		Log.v("XX", "setUserGender, value : " + userGender);

		SharedData.userGender = userGender;
	}

	public int getSkinTypeValue(Context context) {
		// -1 means not set; fall back to the stored preference
		if (mSkinTypeValue == -1)
		{
			// Without a context the preference cannot be read, so the Asian default from Define is
			// returned.
			if (context == null)
			{

				Log.v("SKIN", "skinType : " + mSkinTypeValue + ", ret SkinType.ASIAN by null");
				return Define.getSkinTypeAsian();
			}
			Log.v("SKIN", "skinType : " + mSkinTypeValue + ", ret : "
					+ LitePreference.getInt(
							context,
							"SKIN_TYPE",
							Define.getSkinTypeAsian()));
			return LitePreference.getInt(
					context,
					"SKIN_TYPE",
					Define.getSkinTypeAsian());
		}
		return mSkinTypeValue;
	}

	public void setSkinTypeValue(int skinTypeValue) {
		mSkinTypeValue = skinTypeValue;
	}

	public int getAgeValue() {
		return userAgeValue;
	}

	public void setAgeValue(int age) {
		userAgeValue = age;
	}

	public Integer ageValue() {
		return userAgeValue;
	}

	public void setThicknessCal(double value) {
		mThicknessCal = value;
	}

	public double getThicknessCal() {
		return mThicknessCal;
	}

	public void setAppMode(AppMode mode) {
		mAppMode = mode;
	}

	public AppMode getAppMode() {
		return mAppMode;
	}

	public int getHairLossResultValue() {

		new HairConverter();

		int total = getResultValue("MODE_HAIR_LOSS");

		total = total % 1000; // lower three digits hold the sub class

		// The sub class goes through getHairLossClassRevertScore first and that result into
		// getHairLossClassScore; the main class in the thousands plays no part here.
		total = HairConverter.getHairLossClassRevertScore(total);

		int score = HairConverter.getHairLossClassScore(total);
		return score;
	}

	public int getHairDensityValue() {
		return getResultValue("MODE_HAIR_DENSITY");
	}

	public int getHairDensityExtResultValue() {
		// Truncates the stored double toward zero, so 2.9 reports 2.
		return (int)(getExternResultValue("MODE_HAIR_DENSITY"));
	}

	public int getScalpStatus() {

		return getResultValue("MODE_HAIR_SCALP_STATUS");
	}

	public int getKeratinOfScalpResultValue() {

		return getResultValue("MODE_HAIR_KERATIN_OF_SCALP");
	}

	public int getExposureOfScalpResultValue() {
		return getResultValue("MODE_HAIR_EXPOSURE_OF_SCALP");
	}

	public int getHairThicknessResultValue() {
		return getResultValue("MODE_HAIR_THICKNESS");
	}

	public int getHairPoreStatusResultValue() {

		return getResultValue("MODE_HAIR_PORE_STATUS");
	}
	
	public Double getHairThicknessExtResultValue() {
		return getExternResultValue("MODE_HAIR_THICKNESS");
	}

	public int getCuticleStatusResultValue() {

		return getResultValue("MODE_HAIR_CUTICLE");
	}

	/**
	 * Returns the stored selection reformatted as "main,sub", or null when nothing is selected; a
	 * single stored number comes back as "n,-1". The four compare getters after it follow the same
	 * rule for their own keys.
	 */
	public String getScalpStatusCompareIndex() {
		int[] data = getSelectedIndex("MODE_HAIR_SCALP_STATUS");

		if (data[0] < 0)
		{
			// nothing selected
			return null;
		}

		String str = String.format("%d,%d", data[0], data[1]);

		return str;
	}

	public String getExposureOfScalpCompareIndex() {
		int[] data = getSelectedIndex("MODE_HAIR_EXPOSURE_OF_SCALP");

		if (data[0] < 0)
		{
			// nothing selected
			return null;
		}

		String str = String.format("%d,%d", data[0], data[1]);

		return str;
	}

	public String getKeratinOfScalpComapreIndex() {
		int[] data = getSelectedIndex("MODE_HAIR_KERATIN_OF_SCALP");

		if (data[0] < 0)
		{
			// nothing selected
			return null;
		}

		String str = String.format("%d,%d", data[0], data[1]);

		return str;
	}

	public String getHairPoreCompareIndex() {
		int[] data = getSelectedIndex("MODE_HAIR_PORE_STATUS");

		if (data[0] < 0)
		{
			// nothing selected
			return null;
		}

		String str = String.format("%d,%d", data[0], data[1]);

		return str;
	}

	public String getCuticleStatusCompareIndex() {
		int[] data = getSelectedIndex("MODE_HAIR_CUTICLE");

		if (data[0] < 0)
		{
			// nothing selected
			return null;
		}

		String str = String.format("%d,%d", data[0], data[1]);

		return str;
	}

	/**
	 * Built from the packed hair-loss result, not a stored selection: 2003 gives main 2003 / 1000
	 * - 1 = 1 and sub getHairLossClassRevertScore(3) - 1. Unlike the other compare getters it
	 * never returns null; with no result stored, total is 0 and main becomes -1.
	 */
	public String getHairLossCompareIndex() {
		int total = getResultValue("MODE_HAIR_LOSS");

		int subClass = total % 1000;

		subClass = HairConverter.getHairLossClassRevertScore(subClass);

		String str = String.format("%d,%d", (total / 1000 - 1), subClass - 1);

		Log.v("HL", "format str : " + str);

		return str;
	}
	
	/**
	 * A null or empty name reads as "Guest".
	 */
	public String getName() {
		if (TextUtils.isEmpty(mName)) {
			return "Guest";
		}
		return mName;
	}
	
	public void setName(String userName) {
		this.mName =  userName;
	}	
 
}
