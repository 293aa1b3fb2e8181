/*
 * Parses a card-payment XML reply held in data into a CardPayResult stored as result. A pull
 * parser walks events until the closing response tag or the document end. errorCode and errordesc
 * fill an ErrorInfo, cardValue and payAmount are read as doubles, and resultCode is read as an int
 * only after a response tag has opened. The result is created on first use, so it stays null if no
 * such element supplies data. A parse exception is printed, and values already set on the result
 * are kept.
 */
package com.zalmevik.hiphone.payment.xmlparser;

import android.text.TextUtils;
import android.util.Xml;

import com.zalmevik.hiphone.payment.bean.CardPayResult;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析卡支付结果
 */

public class CardPayInfoParser extends ChcaXmlParser {

	@Override
	public void parse() {
		// Null or empty data returns early and leaves result as it was.
		if (TextUtils.isEmpty(data)) {
			return;
		}

		InputStream is = null;
		CardPayResult cardPayResult = null;
		try {
			is = new ByteArrayInputStream(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(is, "UTF-8");

			int eventType = xmlPullParser.getEventType();
			boolean isOver = false;
			boolean isResponse = false;
			ErrorInfo errorInfo = null;

			// isOver ends the loop right after </response>, so content after it is not read.
			while (eventType != XmlPullParser.END_DOCUMENT && !isOver) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();

					// Tag names are matched case-insensitively.
					if (name.equalsIgnoreCase("response")) {
						isResponse = true;
					} else if (name.equalsIgnoreCase("errorCode")) {
						String nodeValue = xmlPullParser.nextText();
						if (nodeValue == null) {
							nodeValue = "";
						} else {
							nodeValue = nodeValue.trim();
						}

						if (errorInfo == null) {
							errorInfo = new ErrorInfo();
						}

						errorInfo.setErrorCode(nodeValue);
					}

					else if (name.equalsIgnoreCase("errordesc")) {
						String nodeValue = xmlPullParser.nextText();
						if (nodeValue == null) {
							nodeValue = "";
						} else {
							nodeValue = nodeValue.trim();
						}
						if (errorInfo == null) {
							errorInfo = new ErrorInfo();
						}
						errorInfo.setErrorName(nodeValue);

					} else if (name.equalsIgnoreCase("cardValue")) {
						String nodeValue = xmlPullParser.nextText();
						// Empty text is skipped. Non-numeric text makes parseDouble throw, which
						// ends parsing through the outer catch.
						if (null != nodeValue && !nodeValue.equals("")) {
							if (cardPayResult == null) {
								cardPayResult = new CardPayResult();
							}
							cardPayResult.setCardValue(Double.parseDouble(nodeValue));
						}
					} else if (name.equalsIgnoreCase("payAmount")) {
						String nodeValue = xmlPullParser.nextText();
						if (null != nodeValue && !nodeValue.equals("")) {
							if (cardPayResult == null) {
								cardPayResult = new CardPayResult();
							}
							cardPayResult.setPayAmount(Double.parseDouble(nodeValue));
						}
					} else if (isResponse && name.equalsIgnoreCase("resultCode")) {
						// Unlike cardValue and payAmount, this text is trimmed before the check. A
						// resultCode outside a response element is ignored.
						String nodeValue = xmlPullParser.nextText().trim();

						if (null != nodeValue && !nodeValue.equals("")) {
							if (cardPayResult == null) {
								cardPayResult = new CardPayResult();
							}
							cardPayResult.setResultCode(Integer.valueOf(nodeValue));
						}
					}

					break;
				case XmlPullParser.END_TAG:
					// ErrorInfo reaches the result only here, and a result is created just to
					// carry it if no other field did.
					if (xmlPullParser.getName().equalsIgnoreCase("response")) {
						if (errorInfo != null) {
							if (cardPayResult == null) {
								cardPayResult = new CardPayResult();
							}
							cardPayResult.setErrorInfo(errorInfo);
						}
						isOver = true;

					}
					break;
				}
				// 如果xml没有结束，则导航到下一个节点
				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Assigned even when null, so a parse that finds nothing replaces an earlier result.
		result = cardPayResult;

	}
}
