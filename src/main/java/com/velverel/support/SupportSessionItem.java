package com.velverel.support;

/** One line of the support chat, as shown and as kept in the local history (DbUtils). */
public class SupportSessionItem {
	private int id;
	private String content; // 信息内容
	private String speaker; // 说话人: 本机的设备号或客服
	private boolean read;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
