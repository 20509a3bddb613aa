package com.talvatia.lite.utils;

/**
 * One access point of the device's Wi-Fi scan: its SSID, encryption ("none", "wep", "psk",
 * "psk2") and signal quality as text (e.g. "52").
 */
public class ApInfo {
	private String ssid;
	private String encryption;
	private String signalQuality;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getSignalQuality() {
		return signalQuality;
	}

	public void setSignalQuality(String signalQuality) {
		this.signalQuality = signalQuality;
	}

	@Override
	public String toString() {
		return "ApInfo [ssid=" + ssid + ", encryption=" + encryption + ", signalQuality=" + signalQuality + "]";
	}
}
