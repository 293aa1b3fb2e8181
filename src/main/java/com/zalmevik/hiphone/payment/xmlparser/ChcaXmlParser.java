/*
 * Base for the XML reply parsers. A subclass reads data in parse() and leaves its outcome in
 * result, so data must be set through the constructor or setData before parse, and getResult read
 * after it. It also offers lenient number conversion and two helpers that build a sorted key=value
 * string for signing.
 */
package com.zalmevik.hiphone.payment.xmlparser;

import android.util.Log;

import com.zalmevik.hiphone.payment.bean.ChcaDataReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * xml解析抽象基类
 */
public abstract class ChcaXmlParser {
	public static String signatureVerifyResult = "SIGNATUREVERIFY_FAIL";

	/**
	 * 执行解析
	 */
	public abstract void parse();

	protected String data = "";
	protected ChcaDataReply result;

	public ChcaXmlParser() {
	}

	public ChcaXmlParser(String data) {
		this.data = data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public ChcaDataReply getResult() {
		return result;
	}

	/**
	 * 防止null值转换成int抛出异常
	 */
	public int intJust(String trim) {
		// parseInt throws NumberFormatException for both null and non-numeric text, so "12" gives
		// 12 while "abc" or null gives -1.
		int retnum = -1;
		try {
			retnum = Integer.parseInt(trim);
		} catch (NumberFormatException e) {
		}

		return retnum;
	}

	/**
	 * 防止null值转Long抛出异常
	 */
	public Long longJust(String trim) {
		// Null or unparsable text yields 0, which cannot be told apart from a real 0.
		Long retnum = 0l;
		try {
			retnum = Long.valueOf(trim);
		} catch (NumberFormatException e) {
		}

		return retnum;
	}

	// 根据key按升序排序拼接key 与 value成字符串
	public static String getSignData(Map<String, String> params) {
		// Keys are sorted in String.compareTo order, so uppercase sorts before lowercase, and
		// joined as key=value with &. A null value still contributes "key=", so {b=2, a=1, c=null}
		// gives "a=1&b=2&c=".
		StringBuffer content = new StringBuffer();

		// 按照key做首字母升序排列
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			String value = (String) params.get(key);
			if (value != null) {
				content.append((i == 0 ? "" : "&") + key + "=" + value);
			} else {
				content.append((i == 0 ? "" : "&") + key + "=");
			}
		}
		return content.toString();
	}

	// 拼接参数，获得签名
	public static String getSignDataWX(Map<String, String> params) {
		// Same sorted join, but it skips the sign and sign_type keys and any null value, and puts
		// & only between appended pairs. For example, {sign=x, b=2, a=1} gives "a=1&b=2".
		StringBuffer content = new StringBuffer();

		// 按照key做首字母升序排列
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			if ("sign".equals(key) || "sign_type".equals(key)) {
				continue;
			}
			String value = (String) params.get(key);
			if (value != null) {
				if (content.length() == 0) {
					content.append(key + "=" + value);
				} else {
					content.append("&" + key + "=" + value);
				}
			}
		}
		Log.d("TEST", "before sign is " + content.toString());
		return content.toString();
	}

}
