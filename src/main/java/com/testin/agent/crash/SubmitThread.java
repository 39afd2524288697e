/*
 * Worker started by submitAndWait that turns the crash details into a CrashRecord. It either sends
 * the record at once through handler.report or only stores it, depending on the configured report
 * mode. Either way it sets the handler's reported flag, which lets the waiting crash thread
 * continue.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.RecordUtil;

class SubmitThread extends Thread {
	final CrashHandler handler;
	private final int errorType;
	private final String title;
	private final String content;
	SubmitThread(CrashHandler handler, int errorType, String title, String content) {
		this.handler = handler;
		this.errorType = errorType;
		this.title = title;
		this.content = content;
	}

	@Override
	public void run() {
		CrashRecord crashdata = RecordUtil.createRecord(handler.context, errorType, 10, "", title, content);
		// Mode 0 sends now; report itself sets reported. Mode 1 only saves, and finally sets
		// reported even if saving throws.
		switch(ConfigUtil.getReportMode(handler.context)){
			case 0:
				handler.report(crashdata);
				break;
			case 1:
				try {
					RecordUtil.save(handler.context, crashdata);
				} catch (Exception e) {
					CrashHandler.reportException(e);
				} finally{
					handler.reported = true;
				}
				break;
		}
		super.run();
	}
}
