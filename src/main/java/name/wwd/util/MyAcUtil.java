/*
 * Detects installed or running apps that match a catalogue of cheating tools, reports each finding
 * and passes it to listeners. The catalogue is a JSON object in the private file "pk2svd", first
 * copied from the bundled asset. Each key is a package name and each value is an array of entries
 * holding "apk_name" and two hash strings. It is cached in the static valueMap, and its hashes are
 * cached in simHashList and pHashList. Every check runs up to three stages in order (package-name
 * lookup, signature scan, similarity-hash comparison), and a later stage runs only when the
 * earlier ones found nothing. One-off scans, the process-monitor service callback and the install
 * receiver all share this static state.
 */
package name.wwd.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bangcle.acsdk.api.AcCheatingListener;
import com.bangcle.acsdk.api.AcScanAppsListener;
import com.bangcle.acsdk.api.AcUpdateListener;
import com.bangcle.acsdk.api.CheatingItem;
import com.bangcle.acsdk.api.NewProcessCaller;
import com.bangcle.acsdk.api.ProcessMonitorService;
import com.bangcle.acsdk.api.ScanRange;
import com.bangcle.acsdk.api.ScanType;
import com.bangcle.av.engine.ScanItem;
import com.bangcle.av.engine.impl.apkscan.ApkSignScanEngine;
import com.bangcle.av.util.FileUtil;
import com.bangcle.av.util.LogS;
import com.bangcle.av.util.UpdateVersionListen;
import com.bangcle.av.util.VersionHelper;
import com.bangcle.similar.engine.AppInfo;
import com.bangcle.similar.engine.SimilarEngine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAcUtil {
	/**
	 * Set by startInstallMonitor and cleared by stopInstallMonitor; AddApkReceiver reads it each
	 * time a package is added.
	 */
	public static AcCheatingListener mInstallListener = null;
	/**
	 * The process caller built in startProcessListener reads this field at call time, so a later
	 * assignment redirects callbacks of the caller that is already registered.
	 */
	public static AcCheatingListener mProcessListener = null;
	/**
	 * Holds the receiver startInstallMonitor registered last; it unregisters this one before
	 * registering a new one, so repeated starts keep one receiver registered.
	 */
	public static AddApkReceiver mApkReceiver = null;
	/**
	 * Package name to JSONArray of catalogue entries, filled lazily by handleApps and checkCheat
	 * when empty. It is a concurrent map because scans run on worker threads while the install
	 * receiver runs on the receiver thread.
	 */
	public static Map<String, Object> valueMap = new ConcurrentHashMap<String, Object>();
	/**
	 * "simhash_res_new" values from all catalogue entries, filled once by getSimHashs; as a set,
	 * duplicate hashes collapse to one.
	 */
	public static Set<String> simHashList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * "simhash_icon" values from all catalogue entries, filled alongside simHashList.
	 */
	public static Set<String> pHashList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	
	/**
	 * Default update listener that handleApps passes to its update step; it only logs the status
	 * and info.
	 */
	public static AcUpdateListener mListener = new AcUpdateListener() {  
        @Override  
        public void updateComplete(int arg0, String arg1) {  
        	Log.d("MyTag", "=== updateComplete, status = " + arg0 + "   info = " + arg1);  
        }  
    };  
    
	//扫描，提示结束程序
	public static List<CheatingItem> handleApps(final Context ctx, ScanRange range, ScanType type, Boolean handle) {
		// Refreshes the catalogue first, then scans the chosen range and returns what matched. The
		// blacklist stage collects every listed package, so the list can hold several items. The
		// signature and similarity stages stop at their first hit and add one item. An empty list
		// means nothing matched.
		List<CheatingItem> cheatingList = new ArrayList<CheatingItem>();
		// Runs the update through updateCommon on the calling thread before any lookup, so the
		// scan that follows reads the data that the update left on disk.
		updateInthread(ctx, mListener);
		List<ApplicationInfo> list = ctx.getPackageManager().getInstalledApplications(0);
		// One or zero installed apps is taken to mean the package list is being withheld. A
		// placeholder item is reported and returned, and no stage runs. The report passes a null
		// listener, so the handle flag has no effect on this path.
		if(list.size() <= 1){
        	CheatingItem cheat = new CheatingItem();
        	cheat.apkName = "Unknown";
        	cheat.pkgName = "Unknown";
        	cheat.filePath = "Unknown";
        	cheat.details = "The App permissions are disabled by 3rd-party application!";
        	cheatingList.add(cheat);
        	VersionHelper.updateVirus(ctx, null, 1, cheatingList);
        }else{
    		// The catalogue is loaded once and reused by later calls. If "pk2svd" is absent from
    		// the files directory, it is written from the asset and then read back. On any failure
    		// the file is deleted, so the next load reseeds it from the asset. The map stays
    		// empty, so blacklist lookups find nothing on this call.
    		if(valueMap.isEmpty()){
                try {
                	String pkgPath = ctx.getFilesDir() + "/pk2svd";
                	if(!FileUtil.exists(pkgPath)){
                    	InputStream ips = ctx.getAssets().open("pk2svd");
                    	VersionHelper.updateVirusData(ctx, ips,"pk2svd");
                	}
                    FileInputStream fis = ctx.openFileInput("pk2svd");
        			String svdstring = convertStreamToString(fis);
        			valueMap = getMap(svdstring);
       			} catch (Exception e) {
    				ctx.deleteFile("pk2svd"); 
    				LogS.d("MyTag", "Read pk2svd error." + e.getMessage());
    			}
    		}
    		
			// Scans every installed package, including system apps, but skips this app's own
			// package.
			if(range == ScanRange.ALL){
				for(int i=0;i<list.size();i++){
		    		ApplicationInfo ai = list.get(i);
		    		if(ai.packageName.equals(ctx.getPackageName()))
		    			continue;
		    		//Blacklist scan  
		    		if (valueMap.containsKey(ai.packageName)) {
		    			// Only the first entry of the package's array supplies the name, which is
		    			// used as both apkName and details. A JSON error sets both to "Empty" but
		    			// still reports the package.
		    			CheatingItem cheat = new CheatingItem();
		    			try {
							JSONArray jsonArr = (JSONArray) valueMap.get(ai.packageName);
							JSONObject jsonObj = (JSONObject) jsonArr.get(0);
							cheat.apkName = jsonObj.getString("apk_name");
							cheat.details = cheat.apkName;
						} catch (JSONException e) {
							cheat.apkName = "Empty";
							cheat.details = "Empty";
							e.printStackTrace();
						}
		    			cheat.pkgName = ai.packageName;
		    			cheat.filePath = ai.sourceDir;
		    			cheatingList.add(cheat);
		    		}
				}
				// The signature engine returns 1 for a match. The loop stops at the first match,
				// so at most one item comes from this stage.
				if(cheatingList.size() == 0 && (type == ScanType.VSCAN || type == ScanType.ALL)) {
					//Virus scan
					for(int i=0;i<list.size();i++){
			    		ApplicationInfo ai = list.get(i);
			    		if(ai.packageName.equals(ctx.getPackageName()))
			    			continue;
			    		
				    	ScanItem item = new ScanItem(ctx, ai);
				    	int ret = ApkSignScanEngine.getInstance(ctx).executeScan(ctx, item);
				    	if(ret == 1){
				    		CheatingItem cheat = new CheatingItem();
				    		cheat.apkName = item.getApkName();
				    		cheat.pkgName = item.getPkgName();
				    		cheat.filePath = item.getFilePath();
				    		cheat.details = item.getVirusName();
				    		cheatingList.add(cheat);
				    		break;
				    	}
					}
				}
				
				// getSimHashs fills the hash sets on first use. queryAppInfo fills the static
				// SimilarEngine.mlistAppInfo from the given list, and that static list is then
				// walked here.
				if(cheatingList.size() == 0 && (type == ScanType.SIMSCAN || type == ScanType.ALL)) {
					//SIMSCAN扫描
					getSimHashs(valueMap);
					SimilarEngine.initShashCmd(ctx);
					SimilarEngine.queryAppInfo(ctx, list);  
					for (int j = 0; j < SimilarEngine.mlistAppInfo.size(); j++) {
						AppInfo ai = SimilarEngine.mlistAppInfo.get(j);
						if(SimilarEngine.isSimilar(ai, simHashList, pHashList)){
							CheatingItem cheat = new CheatingItem();
							cheat.apkName = ai.getAppLabel();
							cheat.pkgName = ai.getPkgName(); 
							cheat.filePath = ai.getApkFile();
							cheat.details = ai.getAppLabel();
							cheatingList.add(cheat);
							break;
						}
					}
				}
			}else if(range == ScanRange.THIRD){
				//three party scan
				List<ApplicationInfo> userList = new ArrayList<ApplicationInfo>();
		    	for(int i=0,len=list.size();i<len;i++){
		    		ApplicationInfo ai = list.get(i);
		    		// Keeps only apps without FLAG_SYSTEM, excluding this app. userList feeds the
		    		// later stages, which run only if no blacklisted package was found.
		    		if(((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && !ai.packageName.equals(ctx.getPackageName())){
		    			userList.add(ai);
		    			//Blacklist scan  
		    			if (valueMap.containsKey(ai.packageName)) {
		    				CheatingItem cheat = new CheatingItem();
		    				try {
								JSONArray jsonArr = (JSONArray) valueMap.get(ai.packageName);
								JSONObject jsonObj = (JSONObject) jsonArr.get(0);
								cheat.apkName = jsonObj.getString("apk_name");
								cheat.details = cheat.apkName;
							} catch (JSONException e) {
								cheat.apkName = "Empty";
								cheat.details = "Empty";
								e.printStackTrace();
							}
		    				cheat.pkgName = ai.packageName;
		    				cheat.filePath = ai.sourceDir;
		    				cheatingList.add(cheat);
		    			}
		    		}
		    	}
		    	
		    	if(cheatingList.size() == 0 && (type == ScanType.VSCAN || type == ScanType.ALL)) {
					//Virus scan
					for(int i=0;i<userList.size();i++){
						ApplicationInfo ai = userList.get(i);
						if(ai.packageName.equals(ctx.getPackageName()))
							continue;
						ScanItem item = new ScanItem(ctx, ai);
						int ret = ApkSignScanEngine.getInstance(ctx).executeScan(ctx, item);
						if(ret == 1){
							CheatingItem cheat = new CheatingItem();
							cheat.apkName = item.getApkName();
							cheat.pkgName = item.getPkgName();
							cheat.filePath = item.getFilePath();
							cheat.details = item.getVirusName();
							cheatingList.add(cheat);
							break;
						}
					}
				}
		    	
		    	if(cheatingList.size() == 0 && (type == ScanType.SIMSCAN || type == ScanType.ALL)) {
					//SIMSCAN scan
					getSimHashs(valueMap);
					SimilarEngine.initShashCmd(ctx);
					SimilarEngine.queryAppInfo(ctx, userList);
					for (int j = 0; j < SimilarEngine.mlistAppInfo.size(); j++) {
						AppInfo ai = SimilarEngine.mlistAppInfo.get(j);
						if(SimilarEngine.isSimilar(ai, simHashList, pHashList)){
							CheatingItem cheat = new CheatingItem();
							cheat.apkName = ai.getAppLabel();
							cheat.pkgName = ai.getPkgName(); 
							cheat.filePath = ai.getApkFile();
							cheat.details = ai.getAppLabel();
							cheatingList.add(cheat);
							break;
						}
					}
				}		    	
			}else if(range == ScanRange.RUNNING){
				//Running scan
			    ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);  
			    // Each running process can list several packages, and one package can appear in
			    // several processes, so the same name may be visited more than once.
			    List<ActivityManager.RunningAppProcessInfo> raps = am.getRunningAppProcesses();  
			    List<ApplicationInfo> runningList = new ArrayList<ApplicationInfo>();
			    List<String> runningAppList = new ArrayList<String>();
			    for (int i = 0; i < raps.size(); i++) {  
			    	ActivityManager.RunningAppProcessInfo rap = raps.get(i); 
			        for (int j = 0; j < rap.pkgList.length; j++) {
			        	if(rap.pkgList[j].equals(ctx.getPackageName()))
			    			continue;
			        	//Blacklist scan
			        	if(valueMap.containsKey(rap.pkgList[j])){
			        		// A blacklisted running package is added each time it is visited,
			        		// without dedup. filePath is empty because no ApplicationInfo is
			        		// looked up on this path.
			        		CheatingItem cheat = new CheatingItem();
			        		try {
								JSONArray jsonArr = (JSONArray) valueMap.get(rap.pkgList[j]);
								JSONObject jsonObj = (JSONObject) jsonArr.get(0);
								cheat.apkName = jsonObj.getString("apk_name");
								cheat.details = cheat.apkName;
							} catch (JSONException e) {
								cheat.apkName = "Empty";
								cheat.details = "Empty";
								e.printStackTrace();
							}
			        		
			    			cheat.pkgName = rap.pkgList[j];
			    			cheat.filePath = "";
			    			cheatingList.add(cheat);
			    		}else{
			    			try {
			    				String pkgName = rap.pkgList[j];
			    				// runningAppList ensures each non-blacklisted package is resolved
			    				// and queued for scanning once. Names the PackageManager cannot
			    				// resolve are logged and left out of runningList.
			    				if(!runningAppList.contains(pkgName)){
			    					runningAppList.add(pkgName);
									ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(pkgName, 0);
									runningList.add(ai);
			    				}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
			    		}
			        } 
			    }
			    
			    if(cheatingList.size() == 0 && (type == ScanType.VSCAN || type == ScanType.ALL)) {
					//Virus scan
					for(int i=0;i<runningList.size();i++){
						ApplicationInfo ai = runningList.get(i);
				    	ScanItem item = new ScanItem(ctx, ai);
				    	int ret = ApkSignScanEngine.getInstance(ctx).executeScan(ctx, item);
				    	if(ret == 1){
				    		CheatingItem cheat = new CheatingItem();
				    		cheat.apkName = item.getApkName();
				    		cheat.pkgName = item.getPkgName();
				    		cheat.filePath = item.getFilePath();
				    		cheat.details = item.getVirusName();
				    		cheatingList.add(cheat);
				    		break;
				    	}
					}
				}
			    
			    if(cheatingList.size() == 0 && (type == ScanType.SIMSCAN || type == ScanType.ALL)) {
					//SIMSCAN scan
					getSimHashs(valueMap);
					SimilarEngine.initShashCmd(ctx);
					SimilarEngine.queryAppInfo(ctx, runningList);  
					for (int j = 0; j < SimilarEngine.mlistAppInfo.size(); j++) {
						AppInfo ai = SimilarEngine.mlistAppInfo.get(j);
						if(SimilarEngine.isSimilar(ai, simHashList, pHashList)){
							CheatingItem cheat = new CheatingItem();
							cheat.apkName = ai.getAppLabel();
							cheat.pkgName = ai.getPkgName(); 
							cheat.filePath = ai.getApkFile();
							cheat.details = ai.getAppLabel();
			    			cheatingList.add(cheat);
			    			break;
						}
					}
				}
			}

			// Findings are reported with mode 1. System.exit runs inside the report callback, so
			// with handle true the process ends whenever updateVirus calls that listener back.
			if(cheatingList.size() > 0){
				UpdateVersionListen reportListener = new UpdateVersionListen() {
					@Override
					public void updateComplete(int status, String ver) {
						LogS.d("MyTag", "Report updateComplete : " + status + ", " + ver);
						if(handle) {
							System.exit(0);
						}
					}
				};
				VersionHelper.updateVirus(ctx, reportListener, 1, cheatingList);
			}
        }
       	return cheatingList;
    }
	
	//扫描，提示后退出程序
	public static void handleApps(final Context ctx, final ScanRange range, final ScanType type, final AcScanAppsListener scanAppsListener) {
		// Runs the scan with handle true on a new thread. The listener receives the list on that
		// worker thread, not the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				scanAppsListener.ScanAppComplete(handleApps(ctx, range, type, true));
			}
		}).start();
	}
	
	//扫描，不提示及后退出程序
	public static void scanApps(final Context ctx, final ScanRange range, final ScanType type, final AcScanAppsListener scanAppsListener) {
		// Same as the other wrapper but with handle false, so a report never ends the process.
		new Thread(new Runnable() {
			@Override
			public void run() {
				scanAppsListener.ScanAppComplete(handleApps(ctx, range, type, false));
			}
		}).start();
	}
	
	public static void updateCommon(final Context ctx, final AcUpdateListener listener) {
		// Adapts the public AcUpdateListener to the engine's callback type. The listener must be
		// non-null by the time the callback fires.
		UpdateVersionListen updateListener = new UpdateVersionListen() {
			@Override
			public void updateComplete(int status, String ver) {
				listener.updateComplete(status, ver);
			}
		};
		// Mode 0 with a null list is used for catalogue updates, while findings are sent with mode
		// 1 and a list.
		VersionHelper.updateVirus(ctx, updateListener, 0, null);
	}
	
	//独立线程中更新
	public static void update(final Context ctx, final AcUpdateListener listener) {
		// Starts the update on a new thread; the thread the listener is called on depends on
		// VersionHelper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateCommon(ctx, listener);
			}
		}).start();
	}
	
	//当前线程中更新
	public static void updateInthread(final Context ctx, final AcUpdateListener listener) {
		// Runs the update on the caller's thread; handleApps relies on this to update before it
		// scans.
		updateCommon(ctx, listener);
	}
	
	public static void startProcessListener(final Context ctx, AcCheatingListener caller) {
		// Stored statically rather than captured, so both callbacks below always use the latest
		// listener.
		mProcessListener = caller;
		NewProcessCaller newCaller = new NewProcessCaller() {
			@Override
			public Boolean findNewProcess(String pkg) {
				// Checks a newly seen package through all three stages and returns true if any
				// stage matched.
				return checkCheat(ctx, pkg, mProcessListener);
			}

			@Override
			public void isVirus(String pkg) {
				// The service flags this package directly, so it is resolved only for its label
				// and path, reported, and then handed to the listener. An unknown package only
				// logs a stack trace.
				try {
					ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(pkg, 0);
					PackageManager pm = ctx.getPackageManager();
					CheatingItem cheat = new CheatingItem();
	    			cheat.apkName = ai.loadLabel(pm).toString();
	    			cheat.pkgName = ai.packageName;
	    			cheat.filePath = ai.sourceDir;
	    			cheat.details = cheat.apkName;
					List<CheatingItem> cheatingList = new ArrayList<CheatingItem>();
					cheatingList.add(cheat);
					VersionHelper.updateVirus(ctx, null, 1, cheatingList);
	    			if(mProcessListener != null){
	    				mProcessListener.findOne(cheat);
	    			}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		};
		// The caller is installed before the service starts, so it is already in place when the
		// service begins running.
		ProcessMonitorService.setProcessCaller(newCaller);
		ctx.startService(new Intent(ctx, ProcessMonitorService.class));
	}
	
	public static void stopProcessListener(Context ctx) {
		// The caller is cleared before the service stops.
		ProcessMonitorService.setProcessCaller(null);
		ctx.stopService(new Intent(ctx, ProcessMonitorService.class));
	}
	
	public static void startInstallMonitor(final Context ctx, AcCheatingListener listener) {
		mInstallListener = listener;
		try {
			// unregisterReceiver throws for a receiver that is not registered, so that error is
			// logged and ignored and registration still goes ahead.
			if(mApkReceiver != null){
				ctx.unregisterReceiver(mApkReceiver);
			}
		} catch (Exception ex) {
			LogS.d("MyTag", "unregisterReceiver Exception: " + ex.getMessage());
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED broadcasts carry a package: URI, and a filter without this data
		// scheme would not match them.
		intentFilter.addDataScheme("package");
		mApkReceiver = new AddApkReceiver();
		ctx.registerReceiver(mApkReceiver, intentFilter);
	}
	
	public static void stopInstallMonitor(Context ctx) {
		try {
			// The fields are cleared only after a successful unregister. If it throws, they keep
			// their values and the exception is logged.
			if(mApkReceiver != null){
				ctx.unregisterReceiver(mApkReceiver);
				mApkReceiver = null;
				mInstallListener = null;
			}
		} catch (Exception ex) {
			LogS.d("MyTag", "stopInstallMonitor:unregisterReceiver Exception: " + ex.getMessage());
		}
	}
	
	public static class AddApkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// The data URI has the form "package:com.example.app". Splitting on ':' gives
				// ["package", "com.example.app"], and the last piece is the package name.
				// checkCheat runs on the receiver thread, and its result is not used.
				String str = intent.getData().toString();
				String[] temp = str.split(":");
				final String packageName = temp[temp.length-1];
				checkCheat(context, packageName, mInstallListener);
			}
		}
	}
	
	/**
	 * Runs the same staged checks for a single package. Each hit is reported on its own with mode
	 * 1 and passed to mListener, which may be null. Returns true if any stage matched.
	 */
	public static Boolean checkCheat(final Context context, final String packageName, final AcCheatingListener mListener) {
		Boolean ret = false;
		// Same lazy catalogue load as in handleApps; a failure deletes the file and leaves the map
		// empty.
		if(valueMap.isEmpty()){
			try {
            	String pkgPath = context.getFilesDir() + "/pk2svd";
            	if(!FileUtil.exists(pkgPath)){
                	InputStream ips = context.getAssets().open("pk2svd");
                	VersionHelper.updateVirusData(context, ips,"pk2svd");
            	}
                FileInputStream fis = context.openFileInput("pk2svd"); 
    			String svdstring = convertStreamToString(fis);
    			valueMap = getMap(svdstring);
    		} catch (Exception e) {
				context.deleteFile("pk2svd"); 
				LogS.d("MyTag", "Read pk2svd error." + e.getMessage());
			}
		}
		
		// isCheat is set by the blacklist and the signature scan; the similarity check runs only
		// when neither matched.
		boolean isCheat = false;
		LogS.d("MyTag", "==Find Install package == " + packageName);
		//黑名单
		if (valueMap.containsKey(packageName)) {
			// A blacklist hit needs only the name, so it works even when the package cannot be
			// resolved; filePath is left empty.
			isCheat = true;
			CheatingItem cheat = new CheatingItem();
			try {
				JSONArray jsonArr = (JSONArray) valueMap.get(packageName);
				JSONObject jsonObj = (JSONObject) jsonArr.get(0);
				cheat.apkName = jsonObj.getString("apk_name");
				cheat.details = jsonObj.getString("apk_name");
			} catch (JSONException e) {
				cheat.apkName = "Empty";
				cheat.details = "Empty";
				e.printStackTrace();
			}
			cheat.pkgName = packageName;
			cheat.filePath = "";
			List<CheatingItem> cheatingList = new ArrayList<CheatingItem>();
			cheatingList.add(cheat);
			VersionHelper.updateVirus(context, null, 1, cheatingList);
			if(mListener != null){
				mListener.findOne(cheat);
			}
			ret = true;
		}

		//病毒扫描
		if (isCheat == false) {
			try {
				// getApplicationInfo throws for an unknown package. The exception is caught, and
				// the similarity stage then fails the same way, so the method returns false.
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
		    	ScanItem item = new ScanItem(context, ai);
				int ret1 = ApkSignScanEngine.getInstance(context).executeScan(context, item);
				LogS.d("MyTag", "== executeScan over, ret = " + ret1);
				if(ret1 == 1){
					CheatingItem cheat = new CheatingItem();
	    			cheat.apkName = item.getApkName();
	    			cheat.pkgName = item.getPkgName();
	    			cheat.filePath = item.getFilePath();
	    			cheat.details = item.getVirusName();
	    			List<CheatingItem> cheatingList = new ArrayList<CheatingItem>();
	    			cheatingList.add(cheat);
					VersionHelper.updateVirus(context, null, 1, cheatingList);
					if(mListener != null){
						mListener.findOne(cheat);
					}
					ret = true;
					// Marking the hit stops the similarity stage from also reporting this package.
					isCheat = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//SIM扫描
		if (isCheat == false) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
				getSimHashs(valueMap);
				SimilarEngine.initShashCmd(context);
				PackageManager pm = context.getPackageManager();
				// Builds one AppInfo for this package instead of filling the shared mlistAppInfo,
				// so this check does not disturb a scan's list.
				AppInfo newAppInfo = SimilarEngine.getAppInfo(context, ai, pm);
				boolean ret2 = SimilarEngine.isSimilar(newAppInfo, simHashList, pHashList);
				if(ret2 == true){
					CheatingItem cheat = new CheatingItem();
	    			cheat.apkName = newAppInfo.getAppLabel();
	    			cheat.pkgName = newAppInfo.getPkgName();
	    			cheat.filePath = newAppInfo.getApkFile();
	    			cheat.details = cheat.apkName;
	    			List<CheatingItem> cheatingList = new ArrayList<CheatingItem>();
	    			cheatingList.add(cheat);
					VersionHelper.updateVirus(context, null, 1, cheatingList);
					if(mListener != null){
						mListener.findOne(cheat);
					}
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	//解析Json，并返回map
	public static Map<String, Object> getMap(String jsonString) {
		// Parses the text and merges every top-level key into the shared valueMap instead of a new
		// map. Existing keys are overwritten and others kept. The same object is returned, so
		// callers that assign the result keep that instance.
		try {
		 JSONObject jsonObject = new JSONObject(jsonString);  
            @SuppressWarnings("unchecked")  
            Iterator<String> keyIter = jsonObject.keys();  
            String key;  
            Object value;   
            while (keyIter.hasNext()) {  
                key = keyIter.next(); 
                value = jsonObject.get(key);  
                valueMap.put(key, value);  
            } 
            	return valueMap;  
	    } catch (JSONException e) {  
	        e.printStackTrace();  
	    }  
		// On malformed JSON this throws, so the caller's catch deletes the file and valueMap
		// keeps its map.
		throw new IllegalArgumentException("malformed JSON"); 
	}
	
	//获取相似性hash
	public static void getSimHashs(Map<String, Object> map) {
		// The sets are built only while either one is empty, so later catalogue changes do not
		// reach them. Each map value is cast to JSONArray. An entry that has "simhash_res_new" but
		// lacks "simhash_icon" adds only its first hash before the exception is logged.
		if(simHashList.isEmpty() || pHashList.isEmpty()){
			for (Object obj : map.values()) {
				JSONArray jsonArr = (JSONArray) obj;
				for(int i=0;i<jsonArr.length();i++){
					try {
						JSONObject jsonObj = (JSONObject) jsonArr.get(i);
						simHashList.add(jsonObj.getString("simhash_res_new"));
						pHashList.add(jsonObj.getString("simhash_icon"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The log shows the map and set sizes; sets can be smaller than the entry count
			// because duplicate hashes collapse.
			LogS.d("MyTag", "getMap size = " + map.size());
			LogS.d("MyTag", "getSHash size = " + simHashList.size());
			LogS.d("MyTag", "getPHash size = " + pHashList.size());
		}
	}
    
    /**
     * Reads the stream as UTF-8 lines and appends "\n" after each, so "a\r\nb" becomes "a\nb\n". A
     * null stream gives "". The stream is closed in the finally block even if reading fails.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        String string = "";
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            string = sb.toString();
        }
        return string;
    }
}
