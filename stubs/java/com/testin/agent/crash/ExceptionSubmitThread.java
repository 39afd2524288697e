/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. What CrashHandler.submitAsync starts: SubmitThread's work for an
 * exception (record type 11, the "exception" action); then the handler's infoReported is set.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.RecordUtil;

class ExceptionSubmitThread extends Thread {
	private final CrashHandler handler;
	private final int errorType;
	private final String title;
	private final String content;

	ExceptionSubmitThread(CrashHandler handler, int errorType, String title, String content) {
		this.handler = handler;
		this.errorType = errorType;
		this.title = title;
		this.content = content;
	}

	@Override
	public void run() {
		CrashRecord record = RecordUtil.createRecord(handler.context, errorType, 11, "", title, content);
		if (ConfigUtil.getReportMode(handler.context) == 1) {
			RecordUtil.save(handler.context, record);
		} else {
			handler.report(record);
		}
		handler.infoReported = true;
	}
}
