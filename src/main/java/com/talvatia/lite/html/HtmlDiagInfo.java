package com.talvatia.lite.html;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only holder for one detail page. The mode name is kept as the very String given, since
 * HtmlGenerator compares it with == against the ModeName constants. The map and lists are kept by
 * reference.
 */
public class HtmlDiagInfo {
	private String modeName;
	private HashMap<String, String> strMap;
	private int avgValue;
	private int diagValue1;
	private int diagValue2;
	private int level;
	private ArrayList<String> orgImageList;
	private ArrayList<String> diagImageList;

	public HtmlDiagInfo(String modeName, HashMap<String, String> strMap, int avgValue, int diagValue1, int diagValue2, int level, ArrayList<String> orgImageList, ArrayList<String> diagImageList)
	{
		this.modeName = modeName;
		this.strMap = strMap;
		this.avgValue = avgValue;
		this.diagValue1 = diagValue1;
		this.diagValue2 = diagValue2;
		this.level = level;
		this.orgImageList = orgImageList;
		this.diagImageList = diagImageList;
	}

	public String getModeName() {
		return modeName;
	}

	public HashMap<String, String> getStrMap() {
		return strMap;
	}

	public int getAvgValue() {
		return avgValue;
	}

	public int getDiagValue1() {
		return diagValue1;
	}

	public int getDiagValue2() {
		return diagValue2;
	}

	public int getLevel() {
		return level;
	}

	public ArrayList<String> getOrgImageList() {
		return orgImageList;
	}

	public ArrayList<String> getDiagImageList() {
		return diagImageList;
	}
}
