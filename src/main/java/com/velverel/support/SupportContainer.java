package com.velverel.support;

import com.velverel.pomelo.PomeloClient;

import name.wwd.util.CommonUtil;

/**
 * What the support chat needs to reach its server: the server's host and port (from the server
 * config), this device's id and the game's package name, and the client in use.
 */
public class SupportContainer {
	private static SupportContainer instance = new SupportContainer();
	private String host;
	private int port;
	private String packageName;
	private PomeloClient client;

	private SupportContainer() {
	}

	public static SupportContainer getInstance() {
		return instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDeviceId() {
		return CommonUtil.myDiviceID;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public PomeloClient getClient() {
		return client;
	}

	public void setClient(PomeloClient client) {
		this.client = client;
	}
}
