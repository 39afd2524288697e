package com.velverel.initerzhan.bean;

/**
 * 一个渠道包。
 */
public class VelverelChannel {
	private String channlePackageName;

	public String getChannlePackageName() {
		return channlePackageName;
	}

	public void setChannlePackageName(String channlePackageName) {
		this.channlePackageName = channlePackageName;
	}
}
