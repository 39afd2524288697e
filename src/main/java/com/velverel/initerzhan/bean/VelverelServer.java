package com.velverel.initerzhan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个服务器与它的渠道包。
 */
public class VelverelServer {
	private List<VelverelChannel> channellist = new ArrayList<VelverelChannel>();

	public List<VelverelChannel> getChannellist() {
		return channellist;
	}
}
