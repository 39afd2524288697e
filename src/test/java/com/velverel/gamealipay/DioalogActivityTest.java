package com.velverel.gamealipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.mokredit.payment.MktPayment;
import com.unionpay.upomp.lthj.plugin.ui.MainActivity;
import com.velverel.gamealipay.unionpay.SignBy;
import com.velverel.gamealipay.unionpay.Xmlpar;
import com.velverel.gamealipay.util.Upomp_Pay_Info;
import com.velverel.initerzhan.bean.RechargeBean;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import name.wwd.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DioalogActivityTest {
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		System.setProperty("robolectric.bindRealServices", "true");
		CommonUtil.rechargeBean = new ArrayList<RechargeBean>();
		for (int price : new int[] { 6, 10, 30, 50, 98, 198 }) {
			RechargeBean bean = new RechargeBean();
			bean.setPrice(price);
			bean.setDiamond(price * 10);
			CommonUtil.rechargeBean.add(bean);
		}
		CommonUtil.contentString = "02001000012345";
	}

	@After
	public void tearDown() {
		AlixPayService.paid = false;
	}

	@Test
	public void listsTheChannelsForThePosition() {
		DioalogActivity a = open(0);
		assertEquals("充值6.0元购买60钻石\n(不含活动)", ((TextView) a.findViewById(R.id.tx_text)).getText().toString());
		assertEquals("[支付宝, 移動话费充值, mo9, 银行卡, 19pay]", titles(a));
		click(a, 4);
		assertEquals("充值卡只支持50元以上充值...", ShadowToast.getTextOfLatestToast());
		assertEquals("[支付宝, mo9, 银行卡, 19pay]", titles(open(5)));
	}

	@Test
	public void alipayComesBackUnpaidAndKeepsNoReceipt() throws Exception {
		DioalogActivity a = open(0);
		click(a, 0);
		waitFor(() -> "支付失败。".equals(dialogText()));
		assertEquals(0, a.indexbuy);
		assertNull(a.getSharedPreferences("alipay", 0).getString("sign", null));
	}

	@Test
	public void alipayPaidByTheStandInIsCheckedAndTheReceiptCleared() throws Exception {
		AlixPayService.paid = true;
		DioalogActivity a = open(1);
		click(a, 0);
		waitFor(() -> a.indexbuy > 0);
		assertEquals("支付成功。", dialogText());
		assertNull(a.getSharedPreferences("alipay", 0).getString("sign", null));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.indexbuy);
	}

	@Test
	public void mobileBillingChecksTheImsiThenComesBackUnpaid() throws Exception {
		DioalogActivity a = open(0);
		CommonUtil.myIMSI = "460011234567890";
		click(a, 1);
		waitFor(() -> "话费充值只支持中国移动的手机卡".equals(ShadowToast.getTextOfLatestToast()));
		CommonUtil.myIMSI = "460001234567890";
		click(a, 1);
		waitFor(() -> "订购结果：订购失败（401）".equals(dialogText()));
	}

	@Test
	public void mo9ComesBackUnpaid() throws Exception {
		DioalogActivity a = open(0);
		click(a, 2);
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(sent.getSerializableExtra("mokredit_android") != null);
		Activity mo9 = Robolectric.buildActivity(MktPayment.class, sent).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mo9).getResultCode());
	}

	@Test
	public void unionPayComesBackUnpaid() throws Exception {
		DioalogActivity a = open(0);
		click(a, 3);
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(new String(sent.getByteArrayExtra("xml"), "UTF-8").contains("<merchantOrderId>020000000000001"));
		Activity plugin = Robolectric.buildActivity(MainActivity.class, sent).setup().get();
		shadowOf(a).receiveResult(sent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("交易失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pay19OpensTheCardPageForTheAmount() {
		DioalogActivity a = open(5);
		click(a, 3);
		Intent sent = shadowOf(a).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(Pay19Activity.class, sent).setup().get();
		assertEquals(PayUitl.pay19Url + "?amount=198.0&userId=02001000012345",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void signByVerifiesWithTheKeysCertificate() throws Exception {
		String password = "YOUR_KEYSTORE_PASSWORD";
		String sign = SignBy.createSign("merchantId=1&merchantOrderId=2", Upomp_Pay_Info.alias, password,
				RuntimeEnvironment.getApplication().getAssets().open("velverel.p12"));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(RuntimeEnvironment.getApplication().getAssets().open("velverel.p12"), password.toCharArray());
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(keyStore.getCertificate(Upomp_Pay_Info.alias));
		verify.update("merchantId=1&merchantOrderId=2".getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
		verify.update("merchantId=1&merchantOrderId=3".getBytes("UTF-8"));
		assertFalse(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
	}

	@Test
	public void readsTheRespCodeOfTheUpompResult() throws Exception {
		Map<String, String> xml = Xmlpar.parseResultXml(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<upomp application=\"LanchPay.Rsp\"><merchantOrderId>42</merchantOrderId>\n <respCode>0000</respCode></upomp>")
				.getBytes("UTF-8")));
		assertEquals("0000", xml.get("respCode"));
		assertEquals("42", xml.get("merchantOrderId"));
	}

	private static DioalogActivity open(int buyposition) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DioalogActivity.class);
		intent.putExtra("buyposition", buyposition);
		return Robolectric.buildActivity(DioalogActivity.class, intent).setup().get();
	}

	private static String titles(DioalogActivity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return titles.toString();
	}

	private static void click(DioalogActivity a, int item) {
		ListView list = (ListView) a.findViewById(R.id.list);
		list.getAdapter().getView(item, null, list).findViewById(R.id.view_btn).performClick();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
