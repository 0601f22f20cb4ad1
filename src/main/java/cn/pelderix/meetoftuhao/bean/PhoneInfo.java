package cn.pelderix.meetoftuhao.bean;

public class PhoneInfo {
	/** "" where the device gives none. */
	public String imei = "";
}
