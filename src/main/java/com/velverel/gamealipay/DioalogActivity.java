/*
 * Shows the payment options for the recharge package picked by the "buyposition" extra, and starts
 * the matching payment flow when a row's button is pressed. getData builds the rows, and
 * MyAdapter's click handler maps each row position to a flow. The mapping shifts by one because
 * the carrier-billing row exists only when buyposition is below 5. Most flows first post order
 * data to a server through a DoPostTask subclass, then pass the reply to a payment SDK or
 * activity. Results come back through the Handlers or onActivityResult. Shared fields such as
 * buyposition, totalfee, zhifubaohashOrderInfo and httpConnection are written by one step and read
 * by a later one, so those steps must run in that order.
 */
package com.velverel.gamealipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaMobile.MobileAgent;
import com.velverel.gamealipay.alipay.BaseHelper;
import com.velverel.gamealipay.alipay.MobileSecurePayHelper;
import com.velverel.gamealipay.alipay.MobileSecurePayer;
import com.velverel.gamealipay.entity.Alipayresult;
import com.velverel.gamealipay.unionpay.CreateOriginal;
import com.velverel.gamealipay.unionpay.GetValue;
import com.velverel.gamealipay.unionpay.SignBy;
import com.velverel.gamealipay.unionpay.Star_Upomp_Pay;
import com.velverel.gamealipay.unionpay.XmlDefinition;
import com.velverel.gamealipay.unionpay.XmlHttpConnection;
import com.velverel.gamealipay.unionpay.Xmlpar;
import com.velverel.gamealipay.util.IAPHandler;
import com.velverel.gamealipay.util.IAPListener;
import com.velverel.gamealipay.util.Upomp_Pay_Info;
import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mm.purchasesdk.Purchase;

import name.wwd.util.CommonUtil;
import name.wwd.util.DoPostTask;

import org.json.JSONObject;

/**
 * A dialog-styled screen; every payment flow here works on the single package at
 * CommonUtil.rechargeBean.get(buyposition).
 */
public class DioalogActivity extends Activity {

	/**
	 * Parsed reply of the signing request in PostTask; its content, sign and sign type are joined
	 * into the string handed to the secure payer.
	 */
	Alipayresult mAlipayresult;

	/**
	 * Filled only in mHandler after a payment result arrives, and null before that; CheckTask
	 * reads it on every retry and copies it into preferences.
	 */
	HashMap<String, String> zhifubaohashOrderInfo;
	static String TAG="alipay";
	private ProgressDialog mLoadingDialog = null;
 	/**
 	 * Counts CheckTask completions over the activity's lifetime and is never reset, so at most
 	 * four check requests go out: completions 1, 2 and 3 each start a retry, and completion 4 does
 	 * not.
 	 */
 	int indexbuy=0;
	/**
	 * Created on TnThread's worker thread and read later on the main thread by pay(), once
	 * myulianHandler has received the reply.
	 */
	private XmlHttpConnection httpConnection;
	
	/**
	 * Set by getOrderInfo (for example "6.0" for a price of 6.0) and later sent as "fee" in the
	 * check request; it is empty until a wallet purchase starts.
	 */
	public String totalfee="";
	Button btn_close;
	TextView tx_text;
	/**
	 * The "paying" dialog shown once the secure payer accepts an order; closeProgress dismisses it
	 * and nulls it so it is not dismissed twice.
	 */
	private ProgressDialog mProgress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.lhz_dioalog);
		// Stored so the row-button handlers and mmpay can show toasts and start the purchase SDK
		// with this activity.
		context=this;
		// The launching intent must carry extras; if the key is missing, buyposition defaults to
		// 0, and it indexes CommonUtil.rechargeBean throughout.
		buyposition=getIntent().getExtras().getInt("buyposition", 0);
		tx_text=(TextView)findViewById(R.id.tx_text);
		
		tx_text.setText("充值"+CommonUtil.rechargeBean.get(buyposition).getPrice()+"元购买"+
				CommonUtil.rechargeBean.get(buyposition).getDiamond()+"钻石\n(不含活动)");

		btn_close=(Button)findViewById(R.id.btn_close);
		mListView = (ListView) findViewById(R.id.list);
		// mData must be filled before the adapter is attached, because getCount reads it.
		mData=getData();
		MyAdapter adapter=new MyAdapter(this);
		mListView.setAdapter(adapter);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Row clicks do nothing; payment starts only from the button inside each row, wired in
		// getView.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
	}
	private List<Map<String,Object>> mData;
	
	/**
	 * Builds the rows in a fixed order: wallet, carrier billing, pay-later, bank card, then
	 * prepaid card. That gives five rows for buyposition 0 to 4 and four rows otherwise.
	 */
	private List<Map<String,Object>> getData(){  
		List<Map<String,Object>>list=new ArrayList<Map<String,Object>>();
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("title", "支付宝");
		map.put("info", "最佳支付选择");
		map.put("img", R.drawable.logoalipay);
		list.add(map);
		// Leaving this row out moves every later row up one position, which is why each case in
		// getView's switch tests buyposition again.
		if(buyposition<5){
		map=new HashMap<String,Object>();
		map.put("title", "移動话费充值");
		map.put("info", "最方便的充值方式");
		map.put("img", R.drawable.logomobile);
		list.add(map);
		}
		
		map=new HashMap<String,Object>();
		map.put("title", "mo9");
		map.put("info", "先玩后付");
		map.put("img", R.drawable.logomokredit);
		list.add(map);
		map=new HashMap<String,Object>();
		map.put("title", "银行卡");
		map.put("info", "最安全支付选择");
		map.put("img", R.drawable.upompsplash_logo);
		list.add(map);
		
		map=new HashMap<String,Object>();
		map.put("title", "19pay");
		map.put("info", "话费充值卡充值");
		map.put("img", R.drawable.logo19pay);
		list.add(map);
		
		return list;
	}
	/**
	 * Binds each map's "img", "title" and "info" into a row view. getItem and getItemId return
	 * placeholders, so any caller must read mData directly. The carrier-billing methods also live
	 * here.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			this.mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Holds a row's child views so that a recycled row skips the findViewById lookups.
		 */
		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView info;
			public Button viewBtn;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when there is no recycled view to reuse; the holder travels
			// with the view through setTag and getTag.
			if (convertView == null) {
				holder=new ViewHolder(); 
				convertView = mInflater.inflate(R.layout.lhz_dioalogitem, null);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.info = (TextView)convertView.findViewById(R.id.info);
				holder.viewBtn = (Button)convertView.findViewById(R.id.view_btn);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// "img" is stored as an Integer resource id; the cast would fail if getData put any
			// other type under that key.
			holder.img.setBackgroundResource((Integer)mData.get(position).get("img"));
			holder.title.setText((String)mData.get(position).get("title"));
			holder.info.setText((String)mData.get(position).get("info"));
			// The listener is replaced on every bind, so a recycled row's button always acts on
			// the position it shows now.
			holder.viewBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 列表项随 buyposition 变化：buyposition<5 时第1项为移动话费充值，其余项依次后移
					switch (position) {
					case 0:
						//支付宝支付
						MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(DioalogActivity.this);
						boolean isMobile_spExist = mspHelper.detectMobile_sp();
						// Nothing happens if the secure-pay client is missing; buydemo repeats
						// this same check before it posts the order.
						if (isMobile_spExist) {
							buydemo(buyposition);
						}

						break;
					case 1:
					    // With five rows, position 1 is carrier billing, which runs a server
					    // eligibility check first; with four rows it is the pay-later flow.
					    if(buyposition<5){
					    getMMcheckvalue(CommonUtil.rechargeBean.get(buyposition).getPrice());
					    }else{
					    	startSDKPayFlow();
					    }
						break;
					case 2:
						if(buyposition<5){
						startSDKPayFlow();
						}else{
							submitdingdan();
						}
						break;
					// With five rows, position 3 is the bank-card row; with four rows it is the
					// prepaid-card row.
					case 3:
						if(buyposition<5){
						submitdingdan();
						}else{
							if(buyposition<5){
								Toast.makeText(context, "充值卡只支持50元以上充值...", Toast.LENGTH_LONG).show();
							}else{
						    	 start19PayFlow();
							}
						}
						break;
					case 4:
						//19pay充值卡
						if(buyposition<5){
							Toast.makeText(context, "充值卡只支持50元以上充值...", Toast.LENGTH_LONG).show();
						}else{
					    	 start19PayFlow();
						}
						break;
						
					default:
						break;
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Sets ismmpay, creates the listener and initialises the shared purchase SDK. If init
		 * throws, it returns before any dialog is shown. A background thread then waits for the
		 * listener to report init before ordering.
		 */
		public void mmpay(){
			 ismmpay=true;
			context=DioalogActivity.this;
			// Builds the waiting dialog here, so showProgressDialog below reuses it instead of
			// creating its own.
			mProgressDialog = new ProgressDialog(DioalogActivity.this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候...");
			IAPHandler iapHandler = new IAPHandler(DioalogActivity.this);
	    	mListener = new IAPListener(DioalogActivity.this, iapHandler);
		    purchase = Purchase.getInstance();
		    try {					
		    	// A failure here is only logged; init still runs afterwards.
		    	purchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");					
		    } catch (Exception e1) {
		    	e1.printStackTrace();
		    }					
		    try {
		    	purchase.init(context, mListener);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return;
		    }	
			showProgressDialog();
			// 等待计费SDK初始化完成后再发起订购
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Polls about every 220 ms. Resetting the static isInit flag after sending
						// means each init signal produces one message. The loop ends only once
						// mmpayHandler clears ismmpay.
						while (ismmpay) {
							Thread.sleep(220);
							if(IAPListener.isInit){
							    Message m=new Message();
							    m.what=0;
								mmpayHandler.sendMessage(m);
								IAPListener.isInit=false;
							}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}).start();
		}
		
		
		/**
		 * Sends IMSI, user id, device id, price and a fixed channel tag. The ""+ prefix turns a
		 * null value into the text "null", and price+"" gives, for example, "10.0".
		 */
		public void getMMcheckvalue(double price){
			HashMap<String, String> hashOrderInfo = new HashMap<String, String>();
			hashOrderInfo.put("imsi", ""+CommonUtil.myIMSI);
			hashOrderInfo.put("userId",CommonUtil.userId);
			hashOrderInfo.put("deviceId",""+CommonUtil.myDiviceID);
			hashOrderInfo.put("rmb", price+"");
			hashOrderInfo.put("velverelChannel", "mm_zhihuiguan");
			new PostMMTask(PayUitl.mmpaymmPayChecks, hashOrderInfo).execute();
		}
		//檢查imsi等參數
		private final class PostMMTask extends DoPostTask {
			public PostMMTask(String uris[],HashMap<String, String> httpParams) {
				super(uris,httpParams);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				Toast.makeText(DioalogActivity.this, "连接中，请稍等...", Toast.LENGTH_LONG).show();
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				boolean canBuy=true;
				String alertMsg=null;
				if(result!=null){
				try{
					JSONObject jsonObject = new JSONObject(result);
					 canBuy=jsonObject.getBoolean("ok");
					 alertMsg=jsonObject.getString("alertMsg");
				}catch (Exception e) {
					e.printStackTrace();
				}
				}
				if(canBuy){
					mmpay();
				}else{
				Toast.makeText(DioalogActivity.this, alertMsg+"", Toast.LENGTH_LONG).show();
				}
			}
		}

		
	}
	
	/**
	 * Both progress dialogs are dismissed on return, so spinners left over from an external
	 * payment screen do not stay on screen.
	 */
	protected void onResume() {
		super.onResume();
		MobileAgent.onResume(this);
		MobclickAgent.onResume(this);
		dismissProgressDialog();
		closeProgress();
	}

	protected void onPause() {
		super.onPause();
		MobileAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Joins a ten-digit MMddHHmmss stamp with Random.nextInt and keeps the first 15 characters.
	 * For example, "0315142233" plus "-123456789" gives "0315142233-1234".
	 */
	String getOutTradeNo() {
		SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = df.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Posts the package's order data to the signing URLs; PostTask handles the signed reply.
	 */
	public void buydemo(int buyposition){

		//必须安装和sp对接之后才能返回相关的代码
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist)
			return;
		//请求服务器对订单进行签名
		new PostTask(PayUitl.zhihubaosignUrls, getOrderInfo(buyposition)).execute();

	}
	/**
	 * Has the side effect of setting totalfee, which the later check request reads from
	 * zhifubaohashOrderInfo.
	 */
	HashMap<String, String> getOrderInfo(int buyposition){
		HashMap<String, String> hashOrderInfo = new HashMap<String, String>();
		 hashOrderInfo.put("subject", CommonUtil.names[0]);
		 hashOrderInfo.put("body", "购买钻石："+CommonUtil.rechargeBean.get(buyposition).getDiamond());
		 totalfee=""+CommonUtil.rechargeBean.get(buyposition).getPrice();
		 hashOrderInfo.put("totalFee", totalfee);
		 hashOrderInfo.put("notifyURL", PayUitl.zhihubaoNotifyUrl);	
		 return hashOrderInfo;
	}
 
	/**
	 * 关闭进度框
	 */
	void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	/**
	 * Receives the secure payer's result string in msg.obj with what 1. getDTO runs before the
	 * switch, so if it throws, the outer catch skips everything, closeProgress included.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Alipayresult signAlipayresult=HttpUtil.getDTO(strRet);
				switch (msg.what) {
 					case 1: {
						closeProgress();	
						try {
							// Takes the text between "resultStatus={" and "};memo=";
							// "resultStatus={9000};memo=..." yields "9000". If either marker is
							// missing, substring throws and the failure dialog is shown.
							String tradeStatus = "resultStatus={";
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
							zhifubaohashOrderInfo = new HashMap<String, String>();
							zhifubaohashOrderInfo.put("sign", signAlipayresult.getSign());
							zhifubaohashOrderInfo.put("content", signAlipayresult.getContent());
							// The user id sent to the check comes from CommonUtil.contentString,
							// not CommonUtil.userId.
							zhifubaohashOrderInfo.put("userId", CommonUtil.contentString);
							zhifubaohashOrderInfo.put("fee", totalfee);
							 
							 // Only "9000" counts as success and starts the server check; any
							 // other status shows the failure dialog and sends nothing.
							 if (tradeStatus.equals("9000"))
								 {
								 BaseHelper.showDialog(DioalogActivity.this, "提示","支付成功。", R.drawable.infoicon);
								  new CheckTask(PayUitl.zhihubaobuyUrls, zhifubaohashOrderInfo, 1).execute();
								 }
							else {
									BaseHelper.showDialog(DioalogActivity.this, "提示","支付失败。", R.drawable.infoicon);
 								} 
							
						} catch (Exception e) {
							e.printStackTrace();
							BaseHelper.showDialog(DioalogActivity.this, "提示","支付失败。", R.drawable.infoicon);
						}
					}
						break;
				}
				super.handleMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	 
	/**
	 * Each completion increments indexbuy. A reply of "0" removes the stored order fields, since
	 * putString with null acts as remove. Any other reply, null included, saves the fields under
	 * "alipay" and retries while indexbuy is below 4.
	 */
	private final class CheckTask extends  DoPostTask {//验证支付信息
		public CheckTask(String[] uris, HashMap<String, String> httpParams, int text) {
			super(uris, httpParams, text);
		}
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			SharedPreferences spf= getSharedPreferences("alipay",MODE_PRIVATE);
			SharedPreferences.Editor reditor = spf.edit();
 			indexbuy++;
			if("0".equals(result))
			{
				 reditor.putString("sign", null);
				 reditor.putString("content", null);
				 reditor.putString("userId", null);
				 reditor.putString("fee", null);
				
				  
			}else {
				 reditor.putString("sign", zhifubaohashOrderInfo.get("sign"));
		 		 reditor.putString("content", zhifubaohashOrderInfo.get("content"));
		 		 reditor.putString("userId", zhifubaohashOrderInfo.get("userId"));
		 		 reditor.putString("fee", zhifubaohashOrderInfo.get("fee"));
		 		 if(indexbuy<4){
		 		 new CheckTask(PayUitl.zhihubaobuyUrls, zhifubaohashOrderInfo, 1).execute();
		 		 }
				  
			}

			// Both branches are written in one synchronous commit at the end.
			reditor.commit();
		}
	}
	/**
	 * exit current activity when cancel button clicked.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and reports the key as handled; other keys return false.
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseHelper.log(TAG, "onKeyDown back");
			this.finish();
			result=true;
		}
		else {
			result=false;
		}

		return result;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG,"onDestroy");
		dismissProgressDialog();//关闭等待的
		closeProgress();
	}

	 
	/**
	 * The loading dialog stays up until myulianHandler dismisses it after TnThread posts its
	 * reply.
	 */
	public void submitdingdan()
	{
		mLoadingDialog = ProgressDialog.show(this,
				"", "正在连接服务器,请稍候...", true);

		Thread tn = new Thread(new TnThread());
		tn.start();

	}
	
	/**
	 * Index into CommonUtil.rechargeBean; set once in onCreate and read by every flow and by
	 * getData's row layout.
	 */
	public int buyposition=0;

	ListView mListView = null;
	private int mProductNum = 1;						// 商品数量
	private IAPListener mListener;                      // 计费SDK监听类
	/**
	 * Static, so it is shared across instances and replaced by each mmpay call.
	 */
	public static Purchase purchase = null;
	private ProgressDialog mProgressDialog;				// 等待框
	private Context context;
	/**
	 * Keeps mmpay's polling thread alive; mmpayHandler clears it once init is reported.
	 */
	public boolean ismmpay=false;
	/**
	 * Created during construction on the main thread, so ordermmpay runs on the main thread.
	 */
	private Handler mmpayHandler = new Handler() {
		public void handleMessage(Message msg) {
			ismmpay=false;
			ordermmpay(buyposition);
		}
	};	
	
	/**
	 * requestCode and resultCode are not read, so any returning activity that sets data, including
	 * the one started with code 100, goes through this XML parsing. Success means only respCode
	 * "0000".
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
		if(data != null){ 		
			byte[] xml = data.getExtras().getByteArray("xml"); 			
			String response=null;
			Map<String, String> xmlmap=null;
			try {
				response = new String(xml,"utf-8");
				// xmlmap is assigned before the log calls, so an exception thrown while logging
				// still leaves the parsed map for the check below.
				xmlmap = Xmlpar.parseResultXml(new ByteArrayInputStream(xml));

				Log.e("fang", xmlmap.get("merchantOrderId"));
				Log.e("fang", xmlmap.get("respCode"));			
			} catch (Exception e) {
				Log.d(Upomp_Pay_Info.tag,"Exception is "+e);				
			}
			 if (xmlmap != null && "0000"
					 .equals(xmlmap.get("respCode"))) { 					
				 Toast.makeText(DioalogActivity.this, "交易成功！", Toast.LENGTH_SHORT)
					.show();    
					
			}else
			{
				Toast.makeText(DioalogActivity.this, "交易失败！", Toast.LENGTH_SHORT)
				 .show(); 
			}		
		}
		
	}
	
   private Xmlpar xmlpar;

    private GetValue values;
	private Star_Upomp_Pay star;
	InputStream PrivateSign;
	InputStream recMes;

	/**
	 * Builds "amountInCents:" followed by the channel, server and user parts made by
	 * CommonUtil.buildCCParam with the arguments shown, then the package number buyposition+1. The
	 * request blocks, so it runs on this worker thread.
	 */
	private class TnThread implements Runnable 
	{
		public void run() {
			httpConnection = new XmlHttpConnection(
					Upomp_Pay_Info.signEndUrl, 30000);
			
			String paytype = "";
			if (CommonUtil.channelId.length() > 2) {
				paytype = CommonUtil.channelId.substring(0, 2);
			}
			CommonUtil.contentyinglianString = CommonUtil.buildCCParam(CommonUtil.channelId, 2)+CommonUtil.buildCCParam(CommonUtil.serverId, 3)+CommonUtil.buildCCParam(CommonUtil.userId, 8);
			
			String pricece=CommonUtil.buildCCParam((buyposition+1)+"", 2);
			// The int cast truncates, so a price of 6.0 gives "600", and any fraction of a cent is
			// dropped.
			String submit=(int)(CommonUtil.rechargeBean.get(buyposition).getPrice()*100)+":"+CommonUtil.contentyinglianString+pricece;
			
			httpConnection.sendMsg(submit);
			Log.d(Upomp_Pay_Info.tag, "这是前置返回的报文===\n" + httpConnection.getReMeg());
			
			String result = httpConnection.getReMeg();
			// obtainMessage targets myulianHandler, which hands the reply back to the main thread.
			Message msg = myulianHandler.obtainMessage();
			msg.obj = result;
			myulianHandler.sendMessage(msg);
			
			
		}
	}
	
	  private Handler myulianHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null reply counts as a connection failure; any other reply starts pay(), which
			// reads the raw stream from httpConnection rather than this string.
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();

				if (msg.obj == null)
				 {
				 Toast.makeText(DioalogActivity.this, "无法连接服务器，请稍后再试！", 3000).show();
				 }
				else 
				{					 
				    pay();
				}
			
		}
	};
	
	
	
	/**
	 * Parses the received XML, copies the order fields into Upomp_Pay_Info, signs the original
	 * string with the keystore from assets, builds the launch XML and starts the plugin. Any
	 * exception is only logged, and the plugin is not started.
	 */
	public void pay(){
		
		
    	recMes = httpConnection.getRecvMsg();
   
 	  
    	values = new GetValue();
    	xmlpar = new Xmlpar();
    
      try {
       	// The GetValue getters are read right after this call, so parsing must come first.
       	xmlpar.XMLparser(recMes);
     	  
          Upomp_Pay_Info.merchantId = values.getMerchantId();
          Upomp_Pay_Info.merchantOrderId = values.getMerchantOrderId();
          Upomp_Pay_Info.merchantOrderTime = values.getMerchantOrderTime();          
          Upomp_Pay_Info.originalsign = CreateOriginal
                  .CreateOriginal_Sign(3);
        
          try {
				// If the asset cannot be opened, getFromAssets logs the error and returns the
				// field's previous value, which is null on first use.
				PrivateSign = getFromAssets("velverel.p12");
			} catch (FileNotFoundException e) {
				Log.d("fang", "Exception is " + e);
			}
        
          Upomp_Pay_Info.xmlSign = SignBy.createSign(Upomp_Pay_Info.originalsign,
                  Upomp_Pay_Info.alias, "YOUR_KEYSTORE_PASSWORD",PrivateSign);
      
          String lanchPay = XmlDefinition.ReturnXml(Upomp_Pay_Info.xmlSign,
                  3);
          
          star=new Star_Upomp_Pay();
          star.start_upomp_pay(this, lanchPay);  
          
	      } catch (Exception e) {
	     	Log.e(Upomp_Pay_Info.tag, "Exception is " + e); 	    
	       }
	
		
	}
	
	/**
	 * Also stores the opened stream in the PrivateSign field as well as returning it.
	 */
	public InputStream getFromAssets(String fileName) throws FileNotFoundException{ 
		try {
	         //读取IS流中内容
	         PrivateSign = getResources().getAssets().open(fileName);			 
		} catch (Exception e) {
			Log.e("fang", "Exception is "+e); 

		}
	     return PrivateSign;
	 }
	
	/**
	 * 启动支付服务
	 */
	 
	private void startSDKPayFlow() {
		// 订单基本信息
		HashMap<String, String> payParams = new HashMap<String, String>();
		// The payer id is CommonUtil.contentString, and the amount is cast to int, so a price of
		// 6.5 is sent as "6".
		payParams.put("payer_id",CommonUtil.contentString);
		 	payParams.put("app_id", "YOUR_MO9_APP_ID");
		 	payParams.put("amount", (int)CommonUtil.rechargeBean.get(buyposition).getPrice()+"");
		 	payParams.put("item_name", CommonUtil.rechargeBean.get(buyposition).getDiamond()+"钻石");
		 	payParams.put("callbackurl", PayUitl.mo9callbackUrl);
		 	new MOJIUTask(PayUitl.mo9signUrls,payParams,1).execute();

	}
	
	/**
	 * Shows pdLoading while posting, then wraps the server reply in MktPluginSetting and opens
	 * MktPayment with request code 100; its result arrives in onActivityResult.
	 */
	private final class MOJIUTask extends  DoPostTask {
		public MOJIUTask(String[] uris, HashMap<String, String> httpParams, int text) {
			super(uris, httpParams, text);
		}
		protected void onPreExecute() {
			super.onPreExecute();
			pdLoading = ProgressDialog.show(DioalogActivity.this,
					"", "mo9,先玩后付···");
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pdLoading.dismiss();
			MktPluginSetting pluginSetting = new MktPluginSetting(result);
			Intent intent = new Intent();
			intent.setClass(DioalogActivity.this, MktPayment.class);
			intent.putExtra("mokredit_android", pluginSetting);
			startActivityForResult(intent, 100);
		}
		
	}
	
	/**
	 * Joins the reply's content with &sign="..." and &sign_type="..." and hands the result to the
	 * secure payer along with mHandler. A true return shows the "paying" dialog; any exception
	 * shows the remote_call_failed toast.
	 */
	private final class PostTask extends  DoPostTask {
		public PostTask(String[] uris,HashMap<String, String> httpParams) {
			super(uris,httpParams);
		}
		protected void onPreExecute() {
			super.onPreExecute();
			pdLoading = ProgressDialog.show(DioalogActivity.this,
					"", "正在连接支付宝···");
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(pdLoading!=null){
				
				pdLoading.dismiss();  
			}
			try{
				mAlipayresult=HttpUtil.getDTOJson(result);
				
				String info=mAlipayresult.getContent()+ "&sign=" + "\""
						+ mAlipayresult.getSign() + "\"" + "&sign_type="
						+ "\"" + mAlipayresult.getSignType() + "\"";
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(info,mHandler, 1,
						DioalogActivity.this);
				if (bRet) {
					closeProgress();	
					mProgress = BaseHelper.showProgress(DioalogActivity.this, null, "正在支付",
							false, true);
				}
				 
			}catch (Exception e) {
				Toast.makeText(DioalogActivity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
			}
			
			
		}
		
	}
	
	 /**
	  * Shared by PostTask and MOJIUTask; each task overwrites it when it starts.
	  */
	 ProgressDialog pdLoading;
	 
	/**
	 * Passes the price as text, for example "50.0"; started without a request code, so no result
	 * comes back here.
	 */
	private void start19PayFlow() {
		Intent intent=new Intent(DioalogActivity.this,Pay19Activity.class);
		intent.putExtra("amount", CommonUtil.rechargeBean.get(buyposition).getPrice()+"");
		startActivity(intent);
	}
	
	/**
	 * Reuses an existing dialog, such as the one mmpay built, and shows it only if it is not
	 * already showing.
	 */
	private void showProgressDialog(){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if(!mProgressDialog.isShowing())
			mProgressDialog.show();		
	}
 	/**
 	 * Nulling the field makes the next showProgressDialog build a fresh dialog.
 	 */
 	public  void dismissProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private String mPaycode;			

	/**
	 * Picks the pay code by package index from PayUitl.paycodes; an out-of-range index is caught
	 * and only logged. The order id is contentString:IMSI:deviceId.
	 */
	private void ordermmpay(int posion)							// posion 计费点代码的序号
	{
	
		try {
			mPaycode = PayUitl.paycodes[posion];
			mProductNum = 1;													// 这里默认是商品数量为1
			
				// 发起计费请求
			//paycode 要订购的计费点代码
			//productNum 要订购的产品数量
			//orderID 订单唯一号
			//enablePop  true时启用返回TransCode界面 
				
			String orderString= CommonUtil.contentString+":"+CommonUtil.myIMSI+":"+CommonUtil.myDiviceID;
			Log.e("CommonUtil.contentString ","CommonUtil.contentString "+orderString);
			purchase.order(context, mPaycode, mProductNum, orderString, true, mListener);
			} catch (Exception e) {
					 Log.e("Exception", e.getLocalizedMessage());
					 e.printStackTrace();
				}			
	}

	/**
	 * the callback when user cancels the payment.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		/**
		 * The activity whose onKeyDown receives the simulated back press.
		 */
		Activity mcontext;
		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * For DioalogActivity this finishes the screen; the null event is fine there because its
		 * onKeyDown reads only keyCode.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
