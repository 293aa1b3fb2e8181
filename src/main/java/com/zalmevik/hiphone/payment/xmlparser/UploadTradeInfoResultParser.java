/*
 * Parses the XML text in the inherited data field into an UploadTradeInfoResult and stores it in
 * the inherited result field. A single pull-parser pass reads errorCode and errordesc into an
 * ErrorInfo wherever they appear. It reads platFormAccessUrl (decrypted with
 * EncryptUtils.AESDecrypt) and payInfoId anywhere, and resultCode only after a response element
 * has opened, into a result object created lazily by the first non-empty value. The closing
 * response tag attaches any ErrorInfo and ends the loop.
 */
package com.zalmevik.hiphone.payment.xmlparser;

import android.text.TextUtils;
import android.util.Xml;

import com.zalmevik.hiphone.payment.bean.UploadTradeInfoResult;
import com.zalmevik.hiphone.payment.security.EncryptUtils;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;

public class UploadTradeInfoResultParser extends ChcaXmlParser {

    @Override
    public void parse() {
        // Null or empty input returns at once without assigning result, so result keeps whatever
        // it held before this call.
        if (TextUtils.isEmpty(data)) return;

        InputStream is = null;
        // UTF-8 is a charset every Java platform must support, so this catch is not expected to
        // run; if it did, is would stay null.
        try {
            is = new ByteArrayInputStream(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Stays null unless some tag supplies a value, so a response with no recognised content
        // leaves result null.
        UploadTradeInfoResult uploadTradeInfoResult = null;
        try {

            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            int evtType = xmlParser.getEventType();
            ErrorInfo errorInfo = null;
            // Becomes true once <response> opens and stays true; a resultCode before that point is
            // ignored.
            boolean isResponse = false;
            // Set by the closing response tag, so nothing after </response> is read.
            boolean isFinish = false;

            while (evtType != XmlPullParser.END_DOCUMENT && !isFinish) {

                switch (evtType) {

                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:

                        String elementName = xmlParser.getName();

                        if (elementName.equalsIgnoreCase("response")) {
                            isResponse = true;
                            break;
                        } else if (elementName.equalsIgnoreCase("errorCode")) {

                            // nextText consumes the element's text and leaves the parser on its
                            // end tag, so the next() at the bottom of the loop moves past this
                            // element.
                            String errorCode = xmlParser.nextText();
                            if (errorCode != null) errorCode = errorCode.trim();
                            else
                                errorCode = "";
                            // ErrorInfo exists only if an error tag appears; a repeated errorCode
                            // calls the setter again on the same object.
                            if (errorInfo == null) errorInfo = new ErrorInfo();
                            errorInfo.setErrorCode(errorCode);
                        } else if (elementName.equalsIgnoreCase("errordesc")) {

                            String errordesc = xmlParser.nextText();
                            if (errordesc != null) errordesc = errordesc.trim();
                            else
                                errordesc = "";
                            if (errorInfo == null) errorInfo = new ErrorInfo();
                            errorInfo.setErrorName(errordesc);
                        } else if (elementName.equalsIgnoreCase("platFormAccessUrl")) {

                            String platFormAccessUrl = xmlParser.nextText();
                            // An empty element such as <platFormAccessUrl/> is skipped and creates
                            // no result object.
                            if (platFormAccessUrl != null && !platFormAccessUrl.equals("")) {
                                if (uploadTradeInfoResult == null)
                                    uploadTradeInfoResult = new UploadTradeInfoResult();
                                uploadTradeInfoResult.setPlatFormAccessUrl(EncryptUtils.AESDecrypt(platFormAccessUrl));
                            }
                        } else if (elementName.equalsIgnoreCase("payInfoId")) {

                            String payInfoId = xmlParser.nextText();
                            if (payInfoId != null && !payInfoId.equals("")) {
                                if (uploadTradeInfoResult == null)
                                    uploadTradeInfoResult = new UploadTradeInfoResult();
                                uploadTradeInfoResult.setPayInfoId(payInfoId);
                            }
                        } else if (isResponse && elementName.equalsIgnoreCase("resultCode")) {

                            String resultCode = xmlParser.nextText().trim();
                            if (resultCode != null && !resultCode.equals("")) {
                                if (uploadTradeInfoResult == null)
                                    uploadTradeInfoResult = new UploadTradeInfoResult();
                                // The text is trimmed and then converted by the inherited intJust
                                // before storing, e.g. " 0 " is passed on as "0".
                                uploadTradeInfoResult.setmUploadTradeInfoResult(intJust(resultCode));
                            }
                        }
                    case XmlPullParser.END_TAG:
                        elementName = xmlParser.getName();
                        if (elementName.equalsIgnoreCase("response")) {
                            // Error details are attached only here, so a document that ends before
                            // </response> yields a result without its ErrorInfo.
                            if (errorInfo != null) {
                                if (uploadTradeInfoResult == null)
                                    uploadTradeInfoResult = new UploadTradeInfoResult();
                                uploadTradeInfoResult.setErrorInfo(errorInfo);
                            }
                            isFinish = true;
                        }
                        break;
                }
                evtType = xmlParser.next();
            }

        } catch (Exception e) {
            // Parse and decrypt exceptions are logged and swallowed rather than passed to the
            // caller.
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

        // Assigned even after an exception, so result may hold a partly filled object built from
        // the tags read before the failure.
        this.result = uploadTradeInfoResult;
    }

}
