/*
 * Stand-in for the MM billing SDK's result codes (mm.purchasesdk.PurchaseCode), which are not served.
 */
package mm.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int BILL_CANCEL_FAIL = 401;
}
