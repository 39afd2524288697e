/*
 * Stand-in for China Mobile's MM billing SDK (mm.purchasesdk), which is not served: a billing
 * service is not rebuilt. The listener that the app's IAPListener implements.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
