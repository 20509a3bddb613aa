/*
 * Holds one customer record in memory: personal fields, group and skin type, and the last skin and
 * hair diagnosis times, all filled only through the two constructors. A JSON view built from a
 * subset of the fields backs toString, and getDirPath derives a per-customer image folder path
 * from a given id.
 */
package com.talvatia.lite.db;

import android.text.TextUtils;

import com.talvatia.lite.ui.Define;

import org.json.JSONObject;

public class CustomerInfo {

	private String imagePath;
	private String firstName;
	private String lastName;
	private String name;
	private int age;
	private int gender;
	private String email;
	private String memo;
	private String skinDiagTime;
	private String hairDiagTime;
	private int groupId;
	private boolean checked;
	private int id;
	private String regTime;
	private int skinType;

	public int getId() {
		return id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public int getAge() {
		return age;
	}

	public int getGender() {
		return gender;
	}

	public String getEmail() {
		return email;
	}

	public String getRegTime() {
		return regTime;
	}

	public String getMemo() {
		return memo;
	}

	public String getSkinDiagTime() {
		return skinDiagTime;
	}

	public String getHairDiagTime() {
		return hairDiagTime;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Builds the path by appending the given id straight after the base image directory, with no
	 * separator inserted; for id 12 the result is the base path followed by "12". The id field is
	 * not consulted.
	 */
	public String getDirPath(int id) {
		StringBuilder dirPath = new StringBuilder();
		dirPath.append(Define.USER_IMAGE_DIR());
		dirPath.append(id);
		return dirPath.toString();
	}

	public int getSkinType() {
		return skinType;
	}

	/**
	 * For records not yet stored: id stays 0 and regTime stays null, and dirPath is accepted but
	 * not kept.
	 */
	public CustomerInfo(String imagePath, String firstName, String lastName, String name, int age, int gender, String email, String memo,
			String skinDiagTime, String hairDiagTime, int groupId, String dirPath, int skinType) {
		this.imagePath = imagePath;
		this.firstName = firstName;
		this.lastName = lastName;
		this.name = name;
		this.age = age;
		this.gender = gender;
		this.email = email;
		this.memo = memo;
		this.skinDiagTime = skinDiagTime;
		this.hairDiagTime = hairDiagTime;
		this.groupId = groupId;
		this.skinType = skinType;
	}

	public CustomerInfo(int id, String imagePath, String firstName, String lastName, String name, int age, int gender, String email,
			String regTime, String memo, String skinDiagTime, String hairDiagTime, int groupId, String dirPath, int skinType) {
		this.id = id;
		this.imagePath = imagePath;
		this.firstName = firstName;
		this.lastName = lastName;
		this.name = name;
		this.age = age;
		this.gender = gender;
		this.email = email;
		this.regTime = regTime;
		this.memo = memo;
		this.skinDiagTime = skinDiagTime;
		this.hairDiagTime = hairDiagTime;
		this.groupId = groupId;
		this.skinType = skinType;
	}

	/**
	 * Puts only id, name, age, gender, groupId and skinType; first and last name, email, memo,
	 * image path and dates are left out.
	 */
	public JSONObject toJONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			// A null or empty name is written as an empty string, so the "name" key is always
			// present.
			String userName = !TextUtils.isEmpty(name) ? name : "";
			obj.put("name", userName);
			obj.put("age", age);
			obj.put("gender", gender);
			obj.put("groupId", groupId);
			obj.put("skinType", skinType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public String toString() {
		return toJONObject().toString();
	}

}
