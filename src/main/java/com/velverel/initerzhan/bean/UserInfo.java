package com.velverel.initerzhan.bean;

/**
 * 账号信息：账号服务的应答（result、message）与本地缓存的账号（id、logTime）。
 */
public class UserInfo {
	private int id;
	private String result;
	private String message;
	private boolean isBind;
	private String velverelId;
	private String cipher;
	private long logTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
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

	public long getLogTime() {
		return logTime;
	}

	public void setLogTime(long logTime) {
		this.logTime = logTime;
	}
}
