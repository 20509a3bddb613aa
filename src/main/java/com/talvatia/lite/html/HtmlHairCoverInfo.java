/*
 * Carries the hair cover results from the caller to the HTML output as one object. The two images
 * travel as Base64 text rather than files or bitmaps. The three int values are returned exactly as
 * stored.
 */
package com.talvatia.lite.html;

import java.util.HashMap;

/**
 * Read-only holder for the hair cover values. The map is kept by reference, so later changes to it
 * show through getStrMap.
 */
public class HtmlHairCoverInfo {
	private HashMap<String, String> strMap;
	/**
	 * Base64 text is handed out exactly as stored. Nothing here decodes it or checks that it is
	 * valid.
	 */
	private String profileImageBase64;
	private String graphImageBase64;
	/**
	 * No range is enforced on these values here; their bounds come from whoever builds the object.
	 */
	private int hairLossResultValue;
	private int hairDensityValue;
	private int hairDensityExtValue;

	/**
	 * Every argument is stored as given, with no checks, so null strings and out-of-range values
	 * reach the getters unchanged.
	 */
	public HtmlHairCoverInfo(HashMap<String, String> strMap, String profileImageBase64, String graphImageBase64, int hairLossResultValue, int hairDensityValue, int hairDensityExtValue)
	{
		this.strMap = strMap;
		this.profileImageBase64 = profileImageBase64;
		this.graphImageBase64 = graphImageBase64;
		this.hairLossResultValue = hairLossResultValue;
		this.hairDensityValue = hairDensityValue;
		this.hairDensityExtValue = hairDensityExtValue;
	}

	public HashMap<String, String> getStrMap() {
		return strMap;
	}

	public String getProfileImageBase64() {
		return profileImageBase64;
	}

	public String getGraphImageBase64() {
		return graphImageBase64;
	}

	public int getHairLossResultValue() {
		return hairLossResultValue;
	}

	public int getHairDensityValue() {
		return hairDensityValue;
	}

	public int getHairDensityExtValue() {
		return hairDensityExtValue;
	}
}
