/*
 * Carries data for a skin cover page: a string map, two Base64 image strings, four scores and a
 * skin type. All of it is set once in the constructor and only read afterwards. The constructor
 * takes hydration and elasticity before the two sebum values, which differs from the field order.
 * getStrMap returns the stored map itself, not a copy.
 */
package com.talvatia.lite.html;

import java.util.HashMap;

public class HtmlSkinCoverInfo {
	private HashMap<String, String> strMap;
	private String profileImageBase64;
	private String graphImageBase64;
	private int sebumUvalue;
	private int sebumTvalue;
	private int hydrationValue;
	private int elasticityValue;
	private int skinType;
	
	public HtmlSkinCoverInfo(HashMap<String, String> strMap, String profileImageBase64, String graphImageBase64, int hydrationValue, int elasticityValue, int sebumUvalue, int sebumTvalue, int skinType)
	{
		this.strMap = strMap;
		this.profileImageBase64 = profileImageBase64;
		this.graphImageBase64 = graphImageBase64;
		this.sebumUvalue = sebumUvalue;
		this.sebumTvalue = sebumTvalue;
		this.hydrationValue = hydrationValue;
		this.elasticityValue = elasticityValue;
		this.skinType = skinType;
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

	public int getSebumUvalue() {
		return sebumUvalue;
	}

	public int getSebumTvalue() {
		return sebumTvalue;
	}

	public int getHydrationValue() {
		return hydrationValue;
	}

	public int getElasticityValue() {
		return elasticityValue;
	}

	public int getSkinType() {
		return skinType;
	}
}
