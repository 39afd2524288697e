package com.velverel.gamealipay;

import com.velverel.gamealipay.entity.Alipayresult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读支付宝订单：签名服务器的 JSON，与支付宝插件返回的结果串。
 */
public class HttpUtil {

	/** 签名服务器应答：{"content":..., "sign":..., "signType":...} */
	public static Alipayresult getDTOJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		Alipayresult alipayresult = new Alipayresult();
		alipayresult.setContent(jsonObject.getString("content"));
		alipayresult.setSign(jsonObject.getString("sign"));
		alipayresult.setSignType(jsonObject.getString("signType"));
		return alipayresult;
	}

	/** 插件结果：resultStatus={..};memo={..};result={内容&sign="..."&sign_type="..."}；无结果时内容与签名为空 */
	public static Alipayresult getDTO(String strRet) {
		Alipayresult alipayresult = new Alipayresult();
		int start = strRet.indexOf("result={");
		if (start < 0) {
			return alipayresult;
		}
		String result = strRet.substring(start + "result={".length(), strRet.lastIndexOf('}'));
		int signStart = result.indexOf("&sign=\"");
		if (signStart >= 0) {
			alipayresult.setContent(result.substring(0, signStart));
			signStart += "&sign=\"".length();
			alipayresult.setSign(result.substring(signStart, result.indexOf('"', signStart)));
		}
		return alipayresult;
	}
}
