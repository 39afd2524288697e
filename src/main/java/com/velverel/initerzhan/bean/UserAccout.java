package com.velverel.initerzhan.bean;

/**
 * 手机号下绑定的一个账号（找回账号）。
 */
public class UserAccout {
	private String thirdId;
	private String velverelId;
	private String cipher;
	private String server;

	public String getThirdId() {
		return thirdId;
	}

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public String getVelverelId() {
		return velverelId;
	}

	public void setVelverelId(String velverelId) {
		this.velverelId = velverelId;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
