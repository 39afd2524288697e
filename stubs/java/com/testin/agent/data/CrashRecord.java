/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. One crash or exception, as RecordUtil.createRecord fills it.
 */
package com.testin.agent.data;

public class CrashRecord {
	public int errorType;
	/** 10: a crash ("submit"), 11: an exception ("exception"). */
	public String type;
	public String tag;
	public String title;
	public String content;
	public long time;
	public String packageName;
	public String model;
	public String os;

	public String getType() {
		return type;
	}
}
