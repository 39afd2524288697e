/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the previous
 * handler so it can pass crashes on to it. On a crash it starts a SubmitThread and polls the
 * volatile reported flag until that thread finishes. report builds a JSON batch from the new entry
 * plus any cached entry and posts it. When there is no network, an empty reply, a nonzero "en"
 * code or an exception, it stores the record locally instead. reportException posts the SDK's own
 * errors on their own channel.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.AgentLog;
import com.testin.agent.data.CrashCache;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.model.ReportEntry;
import com.testin.agent.util.AgentUtil;
import com.testin.agent.util.ConfigUtil;
import com.testin.agent.util.NetUtil;
import com.testin.agent.util.RecordUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    Context context;
    /**
     * Volatile because SubmitThread writes it while submitAndWait polls it on another thread; once
     * true, any later crash skips reporting entirely.
     */
    volatile boolean reported = false;
    boolean infoReported = false;
    private ReportSender sender;
    private static CrashHandler instance;

    private CrashHandler(Context ctx) {
        this.context = ctx;
        init();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore ctx.
     */
    public static CrashHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new CrashHandler(ctx);
        }
        return instance;
    }

    private void init() {
        if (sender == null){
            sender = new ReportSender();
        }
        // Capture the previous handler before replacing it, otherwise uncaughtException would have
        // nothing earlier to forward to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    void report(CrashRecord record){
        ReportEntry datainfo = new ReportEntry();
        CrashCache cache = new CrashCache(context);
        ReportEntry cacheinfo = cache.load();
        // Offline: the record is kept for a later send and reported is set so the waiting thread
        // is released.
        if(!NetUtil.isNetworkAvailable(context)){
            RecordUtil.save(context, record);
            AgentLog.info("TesetinCrashHandler", "Current network is disconnected or disabled");
            reported = true;
            return ;
        }
        // Only types 10 and 11 give the entry an action and data; any other type sends an entry
        // with neither.
        switch (Integer.valueOf(record.getType())){
            case 10:
                datainfo.setAction("submit");
                datainfo.setData(RecordUtil.toSubmitData(record));
                break;
            case 11:
                datainfo.setAction( "exception");
                datainfo.setData(RecordUtil.toExceptionData(record));
                break;
            default:
                break;
        }

        // The fresh entry goes first and the cached one second, so both go in one request.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(datainfo.toJson());
        if(cacheinfo != null){
            jsonArray.put(cacheinfo.toJson());
        }
        try {
            AgentUtil.setTimestamp(null);
            int timeout = ConfigUtil.getTimeout(context);
            String answer = sender.post(NetUtil.getUrl("/cpi/crash"), jsonArray.toString(), "submore", timeout);
            // The early return still passes through finally, so reported is set here too.
            if(TextUtils.isEmpty(answer)){
                RecordUtil.save(context, record);
                return;
            }

            // An "en" of 0 means accepted, and only then is the cached entry marked sent; a
            // missing "en" throws and falls to the catch below.
            switch(new JSONObject(answer).getInt("en")){
                case 0:
                    if(cacheinfo != null){
                        cache.onSent(-1);
                    }
                    break;
                default:
                    RecordUtil.save(context, record);
                    if(cacheinfo != null){
                        cache.onFailed(-1);
                    }
                    break;
            }
        } catch (Exception e) {
            RecordUtil.save(context, record);
            reportException(e);
        } finally{
            reported = true;
        }
    }

    /**
     * Uses its own sender and a fixed 30000 timeout; its failures are only logged, so it never
     * calls itself.
     */
    public static void reportException(Exception e) {
        try {
            JSONObject json = new JSONObject();
            json.put("et", AgentUtil.getStackTrace(e));
            String postStr = json.toString();

            ReportSender sender = new ReportSender();
            sender.post(NetUtil.getUrl("/cpi/crash"), postStr, "sdkcatch", 30000);
        } catch (Exception ex) {
            AgentLog.error("TesetinCrashHandler", "Exception: "+ex.toString());
        }
    }
  	
  	/**
  	 * Returns at once when context is null, without setting reported.
  	 */
  	public void submitAndWait(int crashtype, String et, String ea){
		if(context == null){
            reportException(new Exception("mContext is null"));
		}else{
            AgentUtil.setTimestamp(null);
            new SubmitThread(this, crashtype, et, ea).start();
            // block until the submit thread has finished
            while(reported == false){
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                    reportException(e);
                }
            }
		}
	}
  	
  	/**
  	 * Does not wait for the thread it starts, so the caller continues at once.
  	 */
  	public void submitAsync(int crashtype, String et, String ea){
		if(context != null){
            // infoReported is set by the ExceptionSubmitThread that an earlier call started.
            if(infoReported){
                AgentLog.error("TesetinCrashHandler", "Exception info is reported");
            }else{
                AgentUtil.setTimestamp(null);
                new ExceptionSubmitThread(this, crashtype, et, ea).start();
            }
		}
	}
  	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        // A crash after a finished report kills the process straight away and does not reach the
        // previous handler.
        if(reported){
            AgentLog.error("TesetinCrashHandler", "Crash info is reported");
            Process.killProcess(Process.myPid());
        }else{
            // Crash type 0, with the stack trace as the title and empty content; the previous
            // handler runs only after the submit thread sets reported.
            submitAndWait(0, AgentUtil.getStackTrace(ex), "");
            defaultHandler.uncaughtException(thread, ex);
        }
	}
}
