package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/** The logged-in user; Serializable, as it travels as an intent extra. */
public class User implements Serializable {
	private String userId;
	private int sex;
	private int vipLevel;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
}
