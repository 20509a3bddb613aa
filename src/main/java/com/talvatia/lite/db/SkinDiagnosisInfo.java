/*
 * Holds one skin diagnosis record: its ids, a date, eight integer scores, and a raw image path and
 * a diagnosis image path for each of seven areas. It can turn that record into a JSON array
 * string. The constructor fills every field, and the getters and setters read and overwrite them
 * without checks. toJSonString reads the scores and paths and uses mContext only to look up
 * localized display names. The sensitivity score and the hemoglobin-named parameter and accessors
 * all share the single field sensitivityValue.
 */
package com.talvatia.lite.db;

import android.content.Context;

import com.talvatia.lite.solutionist.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDiagnosisInfo {
	
	/**
	 * Only toJSonString reads this, and only inside branches for nonzero scores. With every score
	 * at 0, a null context is never touched. With any nonzero score, it must be non-null when
	 * toJSonString runs.
	 */
	private Context mContext;

	private int diagId;						//피부 진단 Id
	private int userId;						//User Id
	private long diagDate;					//피부 진단 Date
	private int hydrationValue;				//유수분 진단 값
	private int sebumUValue;				//U존 피지 진단 값
	private int sebumTValue;				//T존 피지 진단 값
	private int poreValue;					//모공 진단 값
	private int melaninValue;				//색소 진단 값
	private int acneValue;					//여드름 진단 값
	private int wrinkleValue;				//주름 진단 값
	/**
	 * Filled from the constructor parameter hemoglobinValue and exposed only through
	 * getHemoglobinValue and setHemoglobinValue. No accessor carries the sensitivity name.
	 */
	private int sensitivityValue;			//민감성 진단 값
	
	private String sebumUImagePath;			//U존 피지 이미지 저장 경로 Path
	private String sebumTImagePath;			//T존 피지 이미지 저장 경로 Path
	private String poreImagePath;			//모공 이미지 저장 경로 Path
	private String melaninImagePath;		//색소 이미지 저장 경로 Path
	private String acneImagePath;			//여드름 이미지 저장 경로 Path
	private String wrinkleImagePath;		//주름 이미지 저장 경로 Path
	/**
	 * Serialized as the ImagePath of the "Sensitivity" entry, next to sensitivityValue.
	 */
	private String hemoglobinImagePath;		//민감성 이미지 저장 경로 Path
	
	private String sebumUDiagImagePath;		//U존 피지 진단 이미지 저장 경로 Path
	private String sebumTDiagImagePath;		//T존 피지 진단 이미지 저장 경로 Path
	private String poreDiagImagePath;		//모공 진단 이미지 저장 경로 Path
	private String melaninDiagImagePath;	//색소 진단 이미지 저장 경로 Path
	private String acneDiagImagePath;		//여드름 진단 이미지 저장 경로 Path
	private String wrinkleDiagImagePath;	//주름 진단 이미지 저장 경로 Path
	/**
	 * Serialized as the Result_Ext of the "Sensitivity" entry.
	 */
	private String hemoglobinDiagImagePath;	//민감성 진단 이미지 저장 경로 Path
	
	/**
	 * Starts false, because the constructor does not set it. toJSonString does not write it out.
	 */
	private boolean checked;
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	/**
	 * Many arguments share a type, so swapped positions still compile. The score order is
	 * hydration, U sebum, T sebum, pore, melanin, acne, wrinkle, then hemoglobin, which lands in
	 * sensitivityValue. The path groups follow the same area order. Strings are stored as given,
	 * so null is accepted.
	 */
	public SkinDiagnosisInfo(Context context,int diagId, int userId, long diagDate,
							 int hydrationValue, int sebumUValue, int sebumTValue,
							 int poreValue, int melaninValue, int acneValue, int wrinkleValue, int hemoglobinValue,
							 String sebumUImagePath, String sebumTImagePath, String poreImagePath, String melaninImagePath,
							 String acneImagePath, String wrinkleImagePath, String hemoglobinImagePath,
							 String sebumUDiagImagePath, String sebumTDiagImagePath, String poreDiagImagePath, String melaninDiagImagePath,
							 String acneDiagImagePath, String wrinkleDiagImagePath, String hemoglobinDiagImagePath) {
		
		mContext = context;
		
		this.diagId = diagId;
		this.userId = userId;
		this.diagDate = diagDate;
		this.hydrationValue = hydrationValue;
		this.sebumUValue = sebumUValue;
		this.sebumTValue = sebumTValue;
		this.poreValue = poreValue;
		this.melaninValue = melaninValue;
		this.acneValue = acneValue;
		this.wrinkleValue = wrinkleValue;
		this.sensitivityValue = hemoglobinValue;
			
		this.sebumUImagePath = sebumUImagePath;
		this.sebumTImagePath = sebumTImagePath;
		this.poreImagePath = poreImagePath;
		this.melaninImagePath = melaninImagePath;
		this.acneImagePath = acneImagePath;
		this.wrinkleImagePath = wrinkleImagePath;
		this.hemoglobinImagePath = hemoglobinImagePath;

		this.sebumUDiagImagePath = sebumUDiagImagePath;
		this.sebumTDiagImagePath = sebumTDiagImagePath;
		this.poreDiagImagePath = poreDiagImagePath;
		this.melaninDiagImagePath = melaninDiagImagePath;
		this.acneDiagImagePath = acneDiagImagePath;
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
	}
	
	public int getDiagId() {
		return diagId;
	}

	public void setDiagId(int diagId) {
		this.diagId = diagId;
	}
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public long getDiagDate() {
		return diagDate;
	}

	public void setDiagDate(long diagDate) {
		this.diagDate = diagDate;
	}
	
	public int getHydrationValue() {
		return hydrationValue;
	}
	
	public void setHydrationValue(int hydrationValue) {
		this.hydrationValue = hydrationValue;
	}
	
	public int getSebumUValue() {
		return sebumUValue;
	}
	
	public void setSebumUValue(int sebumUValue) {
		this.sebumUValue = sebumUValue;
	}
	
	public int getSebumTValue() {
		return sebumTValue;
	}
	
	public void setSebumTValue(int sebumTValue) {
		this.sebumTValue = sebumTValue;
	}
	
	public int getPoreValue() {
		return poreValue;
	}
	
	public void setPoreValue(int poreValue) {
		this.poreValue = poreValue;
	}
	
	public int getMelaninValue() {
		return melaninValue;
	}
	
	public void setMelaninValue(int melaninValue) {
		this.melaninValue = melaninValue;
	}
	
	public int getAcneValue() {
		return acneValue;
	}
	
	public void setAcneValue(int acneValue) {
		this.acneValue = acneValue;
	}
	
	public int getWrinkleValue() {
		return wrinkleValue;
	}
	
	public void setWrinkleValue(int wrinkleValue) {
		this.wrinkleValue = wrinkleValue;
	}
	
	public int getHemoglobinValue() {
		return sensitivityValue;
	}

	public void setHemoglobinValue(int hemoglobinValue) {
		this.sensitivityValue = hemoglobinValue;
	}
	
	public String getSebumUImagePath() {
		return sebumUImagePath;
	}
	
	public void setSebumUImagePath(String sebumUImagePath) {
		this.sebumUImagePath = sebumUImagePath;
	}
	
	public String getSebumTImagePath() {
		return sebumTImagePath;
	}
	
	public void setSebumTImagePath(String sebumTImagePath) {
		this.sebumTImagePath = sebumTImagePath;
	}
	
	public String getPoreImagePath() {
		return poreImagePath;
	}
	
	public void setPoreImagePath(String poreImagePath) {
		this.poreImagePath = poreImagePath;
	}
	
	public String getMelaninImagePath() {
		return melaninImagePath;
	}
	
	public void setMelaninImagePath(String melaninImagePath) {
		this.melaninImagePath = melaninImagePath;
	}
	
	public String getAcneImagePath() {
		return acneImagePath;
	}
	
	public void setAcneImagePath(String acneImagePath) {
		this.acneImagePath = acneImagePath;
	}
	
	public String getWrinkleImagePath() {
		return wrinkleImagePath;
	}
	
	public void setWrinkleImagePath(String wrinkleImagePath) {
		this.wrinkleImagePath = wrinkleImagePath;
	}
	
	public String getHemoglobinImagePath() {
		return hemoglobinImagePath;
	}

	public void setHemoglobinImagePath(String hemoglobinImagePath) {
		this.hemoglobinImagePath = hemoglobinImagePath;
	}
	
	public String getSebumUDiagImagePath() {
		return sebumUDiagImagePath;
	}
	
	public void setSebumUDiagImagePath(String sebumUDiagImagePath) {
		this.sebumUDiagImagePath = sebumUDiagImagePath;
	}
	
	public String getSebumTDiagImagePath() {
		return sebumTDiagImagePath;
	}
	
	public void setSebumTDiagImagePath(String sebumTDiagImagePath) {
		this.sebumTDiagImagePath = sebumTDiagImagePath;
	}
	
	public String getPoreDiagImagePath() {
		return poreDiagImagePath;
	}
	
	public void setPoreDiagImagePath(String poreDiagImagePath) {
		this.poreDiagImagePath = poreDiagImagePath;
	}
	
	public String getMelaninDiagImagePath() {
		return melaninDiagImagePath;
	}
	
	public void setMelaninDiagImagePath(String melaninDiagImagePath) {
		this.melaninDiagImagePath = melaninDiagImagePath;
	}
	
	public String getAcneDiagImagePath() {
		return acneDiagImagePath;
	}
	
	public void setAcneDiagImagePath(String acneDiagImagePath) {
		this.acneDiagImagePath = acneDiagImagePath;
	}
	
	public String getWrinkleDiagImagePath() {
		return wrinkleDiagImagePath;
	}
	
	public void setWrinkleDiagImagePath(String wrinkleDiagImagePath) {
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;
	}
	
	public String getHemoglobinDiagImagePath() {
		return hemoglobinDiagImagePath;
	}

	public void setHemoglobinDiagImagePath(String hemoglobinDiagImagePath) {
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
	}

	/**
	 * Appends one object per nonzero score in this fixed order: Hydration, Sebum_U and Sebum_T,
	 * Pore, Melanin, Acne, Wrinkle, Sensitivity. Each object carries DisplayName (a localized
	 * string), Result (the score) and Name (a fixed key). Every entry except Hydration also gets
	 * ImagePath and Result_Ext. With org.json, putting a null value removes the key, so a null
	 * path leaves that key out. For example, hydration 40, sebumT 55 and all other scores 0 yield
	 * three entries: Hydration 40, Sebum_U 0, Sebum_T 55.
	 */
	public String toJSonString() {
		
		JSONArray array = new JSONArray();
		
		// The hydration entry has no image keys, and it is appended inside the try.
		if (hydrationValue != 0)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("DisplayName", mContext.getString(R.string.Hydration));
				jObject.put("Result", hydrationValue);
				jObject.put("Name", "Hydration");
				array.put(jObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Both sebum entries are written whenever either zone is nonzero, so a zone scoring 0
		// still appears with Result 0. The two entries share the same DisplayName and differ only
		// by Name.
		if (sebumUValue != 0 || sebumTValue != 0)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("DisplayName", mContext.getString(R.string.Sebum));
				jObject.put("Result", sebumUValue);
				jObject.put("Name", "Sebum_U");
				jObject.put("ImagePath", sebumUImagePath);
				jObject.put("Result_Ext", sebumUDiagImagePath);
				array.put(jObject);
				
				// Reassigning the variable leaves the object already appended above unchanged.
				// This second object is appended after the try block.
				jObject = new JSONObject();
				jObject.put("DisplayName", mContext.getString(R.string.Sebum));
				jObject.put("Result", sebumTValue);
				jObject.put("Name", "Sebum_T");
				jObject.put("ImagePath", sebumTImagePath);
				jObject.put("Result_Ext", sebumTDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jObject);
		}
		
		if (poreValue != 0)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("DisplayName", mContext.getString(R.string.Pore));
				jObject.put("Result", poreValue);
				jObject.put("Name", "Pore");
				jObject.put("ImagePath", poreImagePath);
				jObject.put("Result_Ext", poreDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Here and in the blocks below, the append sits outside the try, so the object is
			// added even if a put throws. It then holds only the keys set before the failure.
			array.put(jObject);
		}
		
		if (melaninValue != 0)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("DisplayName", mContext.getString(R.string.Melanin));
				jObject.put("Result", melaninValue);
				jObject.put("Name", "Melanin");
				jObject.put("ImagePath", melaninImagePath);
				jObject.put("Result_Ext", melaninDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jObject);
		}

		if (acneValue != 0)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("DisplayName", mContext.getString(R.string.Acne));
				jObject.put("Result", acneValue);
				jObject.put("Name", "Acne");
				jObject.put("ImagePath", acneImagePath);
				jObject.put("Result_Ext", acneDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jObject);
		}
		
		if (wrinkleValue != 0)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("DisplayName", mContext.getString(R.string.Wrinkle));
				jObject.put("Result", wrinkleValue);
				jObject.put("Name", "Wrinkle");
				jObject.put("ImagePath", wrinkleImagePath);
				jObject.put("Result_Ext", wrinkleDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jObject);
		}

		if (sensitivityValue != 0)
		{
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("DisplayName", mContext.getString(R.string.Sensitivity));
				jObject.put("Result", sensitivityValue);
				jObject.put("Name", "Sensitivity");
				jObject.put("ImagePath", hemoglobinImagePath);
				jObject.put("Result_Ext", hemoglobinDiagImagePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(jObject);
		}
		
		// Returns "[]" when every score is 0.
		return array.toString(); 
	}
}
