package name.wwd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bangcle.acsdk.api.AcScanAppsListener;
import com.bangcle.acsdk.api.AcUpdateListener;
import com.bangcle.acsdk.api.CheatingItem;
import com.bangcle.acsdk.api.ScanRange;
import com.bangcle.acsdk.api.ScanType;
import com.velverel.androidservice.OpenUDID_manager;
import com.velverel.androidservice.ServiceReceiver;
import com.velverel.dev.R;
import com.velverel.initerzhan.bean.UserInfo;
import com.velverel.tooltip.ToolTipTool;
import com.velverel.ww.javatoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import name.wwd.update.LoginMyApplication;

import org.apache.commons.io.FileUtils;

public class LhzUtil{
	
	public static boolean isBegin = false;
	public static String thtrString = null;
	public static String appname = null;
	public static boolean isgohome =false;
	static ServiceReceiver mServiceReceiver;
	public static ProgressDialog mypDialog = null;
	
	public static AcUpdateListener mListener = new AcUpdateListener() {
	    public void updateComplete(int result, String path) {
	        Message msg = mHandler.obtainMessage();
	        msg.what = 2;
	        msg.obj = path;
	        mHandler.sendMessage(msg);
	    }
	 };
	 
	 public static AcScanAppsListener mScanAppsListener = new AcScanAppsListener() {
	    public void ScanAppComplete(List<CheatingItem> infoList) {
	        if(0 == infoList.size()){

                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj="No find. It's safe.";
                mHandler.sendMessage(msg);
	        } else{
	            // only the first reported item is handled
	            for(int i=0;i<infoList.size();i++){
	                CheatingItem item = infoList.get(i);
	                Log.e("MyTag", "=== APK name = " + item.apkName);
	                Log.e("MyTag", "=== APK pkg name = " + item.pkgName);
	                Log.e("MyTag", "=== APK path = " + item.filePath);
	                Log.e("MyTag", "=== APK virus name = " + item.details);
	                Message msg = mHandler.obtainMessage();
	                msg.what = 1;
	                msg.obj=item;
	                mHandler.sendMessage(msg);
	                break;
	            }
	        }
	    }
	 };
	 
	public static Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    			case 0:
    				//No find. It's safe.
    				break;
    			case 1:
    				CheatingItem item = (CheatingItem) msg.obj;
    				saveoldTxt("");
    				deleteShow(lhzContext);
    				showBlackAppDialog(lhzContext, item.apkName, item.pkgName);
    				break;
    			case 2:
    				break;
    			case 10:
    				startGame(null);
    				saveoldTxt("");
    				deleteShow(lhzContext);
    				try {
    					showBlackAppDialog(lhzContext, ((String[])msg.obj)[0],((String[])msg.obj)[1]);
					} catch (Exception e) {
    					showBlackAppDialog(lhzContext,"", ((String[])msg.obj)[1]);
					}
    				break;
    			case 20:
    				new MonitorTask().execute(null,null,null);
    				break;
    			case 36:
    				break;
    			case 37:
    				break;
    			default:
    				break;
    		}
    	}
    };
    
    public static Context lhzContext =null;
    
    public static Class<?> getInterfaceActivityClz(Context mContext,String clzName) {
    	Class<?> interfaceActivityClz = null;
		try {
	    	ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
	       	Bundle bundle = ai.metaData;
			String interfaceActivityClzName = bundle.getString(clzName);
			interfaceActivityClz = Class.forName(interfaceActivityClzName);
			System.out.println("interfaceActivityClz:"+interfaceActivityClz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interfaceActivityClz;
	}

	/**
	 * 根据gameid去写txt
	 */
	public static boolean saveTxt(Context mContext,String gameId){
		boolean bo = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String path =  Environment.getExternalStorageDirectory()+File.separator+"erzhan.txt";
			File  file = new File(path);
			try {
				FileUtils.writeStringToFile(file, gameId);
				bo = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bo;
	}
	
	public static boolean saveoldTxt(String gameId){
		boolean bo = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String path =  Environment.getExternalStorageDirectory()+File.separator+"erzhanold.txt";
			File  file = new File(path);
			try {
				FileUtils.writeStringToFile(file, gameId);
				bo = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bo;
	}
	
	/**
	 * 读取txt里面的gameid
	 * @param mcontext 读取失败时关闭的界面
	 */
	public static String readTxt(Context mcontext){
		String path = Environment.getExternalStorageDirectory()+File.separator+"erzhan.txt";
		File  file = new File(path);
		String s = null;
		try {
			s = FileUtils.readFileToString(file);
			Log.e("Contents", "Contents of file: " + s);
		} catch (Exception e) {
			LhzUtil.deleteShow(mcontext);
			e.printStackTrace();
		}
		return s;
	}
	
	public static String readOldTxt(){
		String path = Environment.getExternalStorageDirectory()+File.separator+"erzhanold.txt";
		File  file = new File(path);
		String s = null;
		try {
			s = FileUtils.readFileToString(file);
			Log.e("Contents", "Contents of file: " + s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	public static boolean saveserverTxt(String serverItems){
		boolean bo = false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String path =  Environment.getExternalStorageDirectory()+File.separator+"erzhanserver.txt";
			File  file = new File(path);
			try {
				
				FileUtils.writeStringToFile(file, serverItems);
				bo = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bo;
	}
	
	public static String readserverTxt(){
		String path = Environment.getExternalStorageDirectory()+File.separator+"erzhanserver.txt";
		File  file = new File(path);
		String s = null;
		try {
			s = FileUtils.readFileToString(file);
			Log.e("Contents", "Contents of file: " + s);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	
	public static void createDialog(Context mycontext,String loadstr){
	   	mypDialog=new ProgressDialog(mycontext);
	   	mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	   	mypDialog.setMessage(""+loadstr);
	   	mypDialog.setIndeterminate(false);
	   	mypDialog.setCancelable(false);
        mypDialog.show();
	}
	
	public static void closeDialog(){
		if(mypDialog!=null){
			mypDialog.dismiss();
			mypDialog=null;
		}
	}
	
	
	
	public static void deleteShow(Context context){

			deletemyFile("erzhan.txt");
			deletemyFile("erzhanold.txt");
			deletemyFile("erzhanserver.txt");
			Toast.makeText(context, "系统异常请重新启动游戏", Toast.LENGTH_LONG).show();
			((Activity)context).finish();
			
	}
	
	public static boolean deletemyFile(String name){
		String path = Environment.getExternalStorageDirectory() + File.separator ;
		File file = new File(path + name);
		return file.delete();
	}
	
	/**
	 * 从raw中复制apk到指定目录
	 * @param context
	 * @param tarFile 目标文件路径
	 */
	public static boolean copyApkFromRaw(Context context,String tarFile){
		InputStream in;
		FileOutputStream fos;
		boolean copyIsFinish = false;
		try {
			in = context.getResources().openRawResource(R.raw.initerzhan);
			File file = new File(tarFile);
			file.createNewFile();
			fos = new FileOutputStream(file);
	
			byte[] temp = new byte[1024];
			int  i = 0;
			while ((i = in.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			in.close();
			copyIsFinish = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	public static PackageInfo hasInitApk(Context context){
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgInfos = pm.getInstalledPackages(0);
		PackageInfo pkgInfo = null;
		for (PackageInfo info : pkgInfos) {
			if(info.packageName.equals("com.velverel.initerzhan")||info.packageName.equals("com.velverel.initerzhan2")){
				pkgInfo = info;
				break;
			}
		}
		return pkgInfo;
	}
	
	
	public static boolean hasInitApk(Context context,String pkgName){
		boolean isInstall = false;	
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgInfos = pm.getInstalledPackages(0);
		for (PackageInfo info : pkgInfos) {
			if(info.packageName.equals(pkgName)){
				isInstall = true;
				break;
			}
		}
		return isInstall;
	}

	public static void startNoti(Context context){
		SharedPreferences sp = context.getSharedPreferences("SP",Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putBoolean("isread",true);
	    editor.commit();
	    //////////////////////注册广播////////////////////
		mServiceReceiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		context.registerReceiver(mServiceReceiver, filter);
		try {
			PackageInfo  info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			saveoldTxt(info.versionCode+":"+info.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void endNoti(Context context){
		context.unregisterReceiver(mServiceReceiver);
	}
	
	
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in=null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}
	
	public static Boolean isNull(String str) {
	    if ( str == null ) {
	        return true;
	    } else if (str.equals("")){
	    	 return true;
	    }else if ( str.length() == 0 ) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	
	public static boolean isLetterDigit(String str) {  
        String regex = "^[a-z0-9A-Z]+$";  
        return str.matches(regex);  
	} 
	
	  public static boolean isMobileNO(String mobiles){  
	        if(mobiles.length()!=11){  
	            return false;
	        }else{  
	            String regex = "^[0-9]*$";  
	            Pattern p  = Pattern.compile(regex);  
	            return p.matcher(mobiles).matches();  
	        }  
	  } 
	  
	  
	  
	  public static void startGame(Context mContext,String trStr){
			thtrString = trStr;
			isBegin = true;
			SharedPreferences sp = mContext.getSharedPreferences("erzhan", Context.MODE_PRIVATE);
		
			if(!isNull(thtrString)&&!"error".equals(thtrString)&&!"cancel".equals(thtrString)&&!"exit".equals(thtrString)){
				MyToastShow(mContext,""+sp.getString("account",null));
			}
			LoginMyApplication.getInstance().finishAllActivity();
		}
	  
	  public static void startGame(String trStr){
			thtrString = trStr;
			isBegin = true;
			LoginMyApplication.getInstance().finishAllActivity();
		}
	
	
		/**
		 * 输出吐司内容
		 */
		public static void MyToastShow(Context context,String text) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View layout1 = inflater.inflate(R.layout.dk1_layout_toast_view, null);
			TextView textmm=(TextView)layout1.findViewById(R.id.dk_tv_toast_user_welcome);
				
			textmm.setText(text+context.getString(R.string.dk1_user_welcome_back_info));
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.TOP, 0, 40);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout1);
			toast.show();
		}
		
		public static void saveInfo(Context mcontext,String account,String password,String thirdId,boolean isBind){
			SharedPreferences sp = mcontext.getSharedPreferences("erzhan", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("account",""+account);
		    editor.putString("password",""+password);
		    editor.putString("thirdId", ""+thirdId);
		    editor.commit();
		    UserInfo userInfo = new UserInfo();
			userInfo.setId(0);
		    if(DataProvider.getInstance().userInfos != null){
		    	for (int i = 0; i < DataProvider.getInstance().userInfos.size(); i++) {
					 if(thirdId.equals(DataProvider.getInstance().userInfos.get(i).getMessage())){
						 userInfo.setId(DataProvider.getInstance().userInfos.get(i).getId());
						 break;
					 }else if(userInfo.getId() <= DataProvider.getInstance().userInfos.get(i).getId()){
						 userInfo.setId(DataProvider.getInstance().userInfos.get(i).getId()+1);
					 }
				}
		    	userInfo.setBind(isBind);
		    	userInfo.setVelverelId(account);
		    	userInfo.setMessage(thirdId);
		    	userInfo.setCipher(password);
		    	userInfo.setLogTime(System.currentTimeMillis());
		    	DataProvider.getInstance().addUserList(userInfo);
		    }
		}
		
		public static void startCocosxGame(Context mContext,String trString){
			thtrString = trString;
			if(CommonUtil.isMain){
				if(isgohome){
			    	ToolTipTool.getInstance().showRootToolTip();
			    	isgohome =false;
					if(isNull(thtrString)||"error".equals(thtrString)||"cancel".equals(thtrString)||"exit".equals(thtrString)){
				    	ToolTipTool.getInstance().showRootToolTip();
					}else{
						 ToolTipTool.getInstance().hideRootToolTip();
					}
				}
				if(isBegin){
					isBegin = false;
					if(!isNull(thtrString)){
						SharedPreferences sp = mContext.getSharedPreferences("anzhiww2", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("uid",trString);
						editor.commit();
						javatoc toc =new javatoc();
						toc.thirdlogincallback(thtrString);
					}else{
						javatoc toc =new javatoc();
						toc.thirdlogincallback("cancel");
					}
				}
				
			}
			
			
		}
		
		public static void startCocosxGame(Context mContext){
			SharedPreferences sp = mContext.getSharedPreferences("anzhiww2", Context.MODE_PRIVATE);
			String uid = sp.getString("uid","error");
			javatoc toc =new javatoc();
			toc.thirdlogincallback(uid);
		}
		
		public static void logoutCocosxGame(String trsString){
				javatoc toc =new javatoc();
				toc.thirdlogincallback(trsString);
		}
		
		public static void showWebview(Context con)
		{
			CommonUtil.isMain = true;
			thtrString = null;
			ToolTipTool.getInstance().showRootToolTip();
			switch(HTTPWaiGua.getInstance().dangqian){
			case 0:
				CommonUtil.luntanUrl = CommonUtil.huodongUrl;
				break;
			case 1:
				
				break;
			case 2:
				CommonUtil.luntanUrl = HTTPWaiGua.getInstance().notice;
				break;
			case 3:
				CommonUtil.luntanUrl = HTTPWaiGua.getInstance().strategy;
				break;
			default:
				break;
			}
		
			if(CommonUtil.isOpen){
				CommonUtil.isOpen = false;
			}
			LhzUtil.loadweb(con, "公 告", CommonUtil.luntanUrl);
		}
		
	
		
		public static void showBlackAppDialog(final Context context,String appName,String pkg){
			final HashMap<String, String> myHashMap = new HashMap<String , String>();
			myHashMap.put("deviceId", CommonUtil.myDiviceID);
			myHashMap.put("appName", appName);
			myHashMap.put("packName", pkg);
			myHashMap.put("nativePackageName", context.getPackageName());
			
			new Thread(new Runnable() {
				@Override
				public void run() {
				 for (int i = 0; i < CommonUtil.addCheatRecord.length; i++) {
					 String backString= HTTPWaiGua.getInstance().POST(CommonUtil.addCheatRecord[i],myHashMap);
					 Log.e("backString", "backString:"+backString);
					if (backString != null) {
						break;
					}
				}		  
			 }
			}).start();
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("警告");
			TextView mtv = new TextView(context);
			mtv.setText("系统监测到您手机装有疑为病毒外挂工具："+"\n"+"外挂名称："+appName+"\n"+"外挂包名："+pkg+"\n"+"请卸载后重新进入游戏"+"\n"+"若被多次发现会被官方封号风险");
			mtv.setTextColor(Color.RED);
			mtv.setTextSize(20);
			dialog.setView(mtv);
			 DialogInterface.OnClickListener confirmListener =new DialogInterface.OnClickListener(){
   	    		 public void onClick(DialogInterface dialog, int which) {
   	    			dialog.dismiss();
   	    			 ((Activity)context).finish();
   	    			System.exit(0);
   	    		 }
   	    	 };
   	    	 dialog.setCancelable(false);
	      	 dialog.setPositiveButton("确定", confirmListener);
	       	 dialog.show();
		}
		
		public static void showluntandiloge(Context context,String search)
		{
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("论坛");
			TextView mtv = new TextView(context);
			mtv.setText("--------");
			mtv.setTextColor(Color.RED);
			mtv.setTextSize(20);
			dialog.setView(mtv);
			 DialogInterface.OnClickListener confirmListener =new DialogInterface.OnClickListener(){
   	    		 public void onClick(DialogInterface dialog, int which) {
   	    			 dialog.dismiss();
   	    		 }
   	    	 };
   	    	 dialog.setCancelable(false);
	      	 dialog.setPositiveButton("确定", confirmListener);
	       	 dialog.show();
		}
		
		
		
		public static String getdeviceId(Context context,String deviceId)
		{
			try
			{
				if (deviceId==null || deviceId.contains("000000") ||deviceId.equals("deviceNotFound") ||deviceId.length()<6) 
				{
					
						OpenUDID_manager.sync(context);
						if(OpenUDID_manager.isInitialized())
						{
							deviceId = OpenUDID_manager.getOpenUDID();
						}

				}
			}
			catch(Exception e )
			{
				
			}
			Log.e("getdeviceId", "getdeviceId:"+deviceId);
			return deviceId;
		}
		
		public static void loadLuntan(Context context,String luUrl)
		{
			loadweb(context, "论 坛", luUrl);
					
		}
		
		public static void openWebView(Context context)
		{
			String url = CommonUtil.huodongUrl;
			url = url.replace("index.html", "index_ww2.html");
			loadweb(context, "充值福利", url);
		}
		
		public static void loadweb(Context context,String tipname,String luUrl)
		{
			
			LayoutInflater inflaterDl = LayoutInflater.from(context);
			RelativeLayout layout1 = (RelativeLayout) inflaterDl.inflate(R.layout.activity1_webview, null);
			final Dialog dlg = new Dialog(context, R.style.dialog);
			
			 dlg.show();
			 dlg.setContentView(layout1);
			 Window window = dlg.getWindow();
			 WindowManager.LayoutParams params = window.getAttributes(); 
			 params.width = (int)(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*0.75);
			 params.height = (int)(((Activity)context).getWindowManager().getDefaultDisplay().getHeight()*0.90);
			 params.gravity = Gravity.CENTER;
			 window.setAttributes(params);
			
			WebView webView = (WebView)layout1.findViewById(R.id.webView1);
			
			webView.setBackgroundColor(0x00000000);
			String url = luUrl;
			final ProgressBar progrbar = (ProgressBar)layout1.findViewById(R.id.progrbar);
			progrbar.setVisibility(View.VISIBLE);
			TextView tvTitle=(TextView)layout1.findViewById(R.id.dk_tv_title);
			tvTitle.setText(tipname);
		
			Button btnClose=(Button)layout1.findViewById(R.id.dk_close);
			if(btnClose!=null)
			{
				btnClose.setVisibility(View.VISIBLE);
				btnClose.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View paramView) {
						dlg.dismiss();
					}
				});
			}
			WebSettings settings = webView.getSettings();
			settings.setSavePassword(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			// if true, the WebView will load image resources automatically,or
			// the images will displed when the app is online.
			settings.setLoadsImagesAutomatically(true);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					progrbar.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				}
			});
		  webView.loadUrl(url);
		}
		
		public static void loadgongnue(Context context,String tipname,String luUrl){
			CommonUtil.luntanUrl = luUrl;
			loadweb(context,tipname, luUrl);
			
		}
		
		public static void checkbangbang(Context context,int waiguaTag){
			lhzContext=context;
			if (HTTPWaiGua.getInstance().waiguaBean.isMonitor) {
				getAllAppinfo(context);
			}
			 Log.e("waiguaTag", "waiguaTag:"+waiguaTag);
	    		switch(waiguaTag){
	    		    case 1:
	    		    	try {
	    		    		Log.e("startTime1", "startTime1:"+System.currentTimeMillis());
	    		    		checkititawaigua(context);
	    				} catch (Exception e) {
	    					Log.e("AcUtil.scanApps", e.getMessage());
	    				}
	    				break;
	    		    case 2:
	    		    	try {
	    		    		Log.e("startTime2", "startTime2:"+System.currentTimeMillis());
	    		    		MyAcUtil.scanApps(context, ScanRange.ALL, ScanType.ALL, mScanAppsListener);
	    				} catch (Exception e) {
	    					Log.e("AcUtil.scanApps", e.getMessage());
	    				}
	    				break;
	    		    case 3:			    		    	
	    		    	try {
	    		    		Log.e("startTime3", "startTime3:"+System.currentTimeMillis());
	    		    		MyAcUtil.handleApps(context, ScanRange.ALL, ScanType.ALL, mScanAppsListener);
	    				} catch (Exception e) {
	    					Log.e("AcUtil.scanApps", e.getMessage());
	    				}
	    				break;
	    			case 4:
	    		    	try {
	    		    		Log.e("startTime4", "startTime4:"+System.currentTimeMillis());
	    		    		checkititawaigua(context);
	    				} catch (Exception e) {
	    					Log.e("AcUtil.scanApps", e.getMessage());
	    				}
	    				break;
	    		}

	}
		
		public static void checkititawaigua(final Context context){
			 new Thread(new Runnable() {
					@Override
					public void run() {
						if(HTTPWaiGua.getInstance().blackStrs!=null){
							PackageManager manager = context.getPackageManager();
							List<ApplicationInfo> apps = manager.getInstalledApplications(0);
							String _packageName = null;
							String _appName = null;
							for (ApplicationInfo app : apps) {
								_packageName = app.packageName;
								_appName = app.loadLabel(manager) + "";
								for (int i = 0; i < HTTPWaiGua.getInstance().blackStrs.length; i++) {
									
									if(_appName.contains(HTTPWaiGua.getInstance().blackStrs[i])){
										for (int j = 0; j < HTTPWaiGua.getInstance().whiteStrs.length; j++) {
											Log.e("HTTPWaiGua.getInstance().blackStrs", "HTTPWaiGua.getInstance().blackStrs:"+HTTPWaiGua.getInstance().blackStrs[i]);
											Log.e("_packageName", "_packageName:"+_packageName+"_whiteStrs:"+(_packageName.contains(HTTPWaiGua.getInstance().whiteStrs[j])));
											if(_packageName.contains(HTTPWaiGua.getInstance().whiteStrs[j])){
												break;
											}else if(j == HTTPWaiGua.getInstance().whiteStrs.length - 1){
												Message msg = LhzUtil.mHandler.obtainMessage();
							     				msg.what = 10;
							     				msg.obj =new String[]{_appName ,app.packageName };
							     				LhzUtil.mHandler.sendMessage(msg);
							     				return;
											}
										}
									}
								}
							}
							 Log.e("checkititawaigua", "checkititawaigua endTime:"+System.currentTimeMillis());
						}
					
			 }
			}).start();
		}
		
		public static void getAllAppinfo(final Context context){
			 new Thread(new Runnable() {
					@Override
					public void run() {
					  String appinfos ="";
					  PackageManager manager = context.getPackageManager();
					  List<ApplicationInfo> apps = manager.getInstalledApplications(0);
					  String _packageName = null;
					  String _appName = null;
					  for (ApplicationInfo app : apps) {
						  _packageName = app.packageName;
						  _appName= app.loadLabel(manager) +"";
						  appinfos = appinfos+"<"+_appName+"-"+_packageName+">";
					  }
					  Log.e("appinfos", "appinfos:"+appinfos);
					  Message msg = LhzUtil.mHandler.obtainMessage();
	     			  msg.what = 20;
	     			  CommonUtil.appInfos = appinfos;
	     			  msg.obj =appinfos;
	     			  Log.e("data0", "data0"+appinfos);
	     			  Log.e("data01", "data10"+msg.obj);
		     		  LhzUtil.mHandler.sendMessage(msg);
			 }
			}).start();
		}

}
