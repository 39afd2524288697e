package name.wwd.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

class MonitorTask extends AsyncTask<Void, Void, Object> {

	@Override
	protected Object doInBackground(Void... params) {
		HashMap<String, String> myHashMap = new HashMap<String, String>();
		myHashMap.put("deviceId", CommonUtil.myDiviceID);
		myHashMap.put("nativePackageName", LhzUtil.lhzContext.getPackageName());
		myHashMap.put("data", CommonUtil.appInfos);
		Log.e("data3", "data3"+myHashMap.get("data"));
		for (int i = 0; i < CommonUtil.monitor.length; i++) {
			String bakc = HTTPWaiGua.getInstance().POST(CommonUtil.monitor[i],
					myHashMap);
			Log.e("bakc", "bakc:"+bakc);
			if (bakc != null) {
				break;
			}
		}
		return "";
	}

}
