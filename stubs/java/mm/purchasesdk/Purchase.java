/*
 * Stand-in for the MM billing SDK's entry (mm.purchasesdk.Purchase), which is not served: a billing
 * service is not rebuilt. init() is ready at once; order() answers cancelled (unpaid) unless a test
 * sets paid.
 */
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

public class Purchase {
	/** Unpaid unless a test's own call sets it. */
	public static boolean paid = false;
	private static Purchase instance;
	private String appId;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		Log.i("Purchase", "init " + appId);
		listener.onInitFinish(PurchaseCode.INIT_OK);
	}

	public void order(Context context, String paycode, int count, String tradeId, boolean enablePop,
			OnPurchaseListener listener) {
		Log.i("Purchase", "order " + paycode + " x" + count + " " + tradeId);
		listener.onBillingFinish(paid ? PurchaseCode.ORDER_OK : PurchaseCode.BILL_CANCEL_FAIL, null);
	}
}
