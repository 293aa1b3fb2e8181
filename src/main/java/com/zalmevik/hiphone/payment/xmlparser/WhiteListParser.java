/*
 * Parses the XML text in the inherited data field into a WhiteListInfoList and stores it in the
 * inherited result field. One pull-parser pass collects errorCode and errordesc into an ErrorInfo
 * anywhere in the document, and resultCode, totalNum and per-entry packageName and md5Key only
 * after <response> opens. Each whiteInfo entry is built in a working WhiteListInfo whose fields
 * are decrypted with EncryptUtils.AESDecrypt. Closing whiteInfo appends that entry to a list,
 * closing whiteList attaches the list, and closing response attaches any ErrorInfo and ends the
 * loop.
 */
package com.zalmevik.hiphone.payment.xmlparser;

import android.text.TextUtils;
import android.util.Xml;

import com.zalmevik.hiphone.payment.bean.WhiteListInfo;
import com.zalmevik.hiphone.payment.bean.WhiteListInfoList;
import com.zalmevik.hiphone.payment.security.EncryptUtils;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WhiteListParser extends ChcaXmlParser {

    @Override
    public void parse() {

        // Null or empty input returns at once without assigning result, so result keeps its
        // previous value.
        if (TextUtils.isEmpty(data)) return;

        InputStream is = null;
        // UTF-8 is a charset every Java platform must support, so this catch is not expected to
        // run; if it did, is would stay null.
        try {
            is = new ByteArrayInputStream(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Created lazily by the first value that needs it; a response whose elements are all empty
        // leaves result null.
        WhiteListInfoList whiteListInfoList = null;
        try {

            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            int evtType = xmlParser.getEventType();
            ErrorInfo errorInfo = null;
            boolean isResponse = false;
            boolean isFinish = false;
            // Working entry for the whiteInfo element currently open; its fields arrive one tag at
            // a time, and it is reset to null once appended.
            WhiteListInfo whiteListInfo = null;
            // Created at the first completed entry, so a whiteList with no usable entries attaches
            // no list at all.
            List<WhiteListInfo> whiteListInfoSet = null;
            while (evtType != XmlPullParser.END_DOCUMENT && !isFinish) {

                switch (evtType) {

                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:

                        String elementName = xmlParser.getName();

                        // Once set, this stays true; the data tags handled below are read only
                        // after this point.
                        if (elementName.equalsIgnoreCase("response")) {
                            isResponse = true;
                        } else if (elementName.equalsIgnoreCase("errorCode")) {

                            String errorCode = xmlParser.nextText();
                            if (errorCode != null) errorCode = errorCode.trim();
                            else
                                errorCode = "";
                            if (errorInfo == null) errorInfo = new ErrorInfo();
                            errorInfo.setErrorCode(errorCode);
                        } else if (elementName.equalsIgnoreCase("errordesc")) {

                            String errordesc = xmlParser.nextText();
                            if (errordesc != null) errordesc = errordesc.trim();
                            else
                                errordesc = "";
                            if (errorInfo == null) errorInfo = new ErrorInfo();
                            errorInfo.setErrorName(errordesc);
                        } else if (isResponse) {

                            // Only reached inside response, so the same tag names appearing before
                            // <response> are skipped.
                            if (elementName.equalsIgnoreCase("resultCode")) {

                                String resultCode = xmlParser.nextText().trim();
                                if (resultCode != null && !resultCode.equals("")) {
                                    if (whiteListInfoList == null)
                                        whiteListInfoList = new WhiteListInfoList();
                                    // Stored as the trimmed string, unlike totalNum, which goes
                                    // through the inherited intJust.
                                    whiteListInfoList.setResultCode(resultCode);
                                }
                            } else if (elementName.equalsIgnoreCase("totalNum")) {

                                String totalNum = xmlParser.nextText().trim();
                                if (totalNum != null && !totalNum.equals("")) {
                                    if (whiteListInfoList == null)
                                        whiteListInfoList = new WhiteListInfoList();
                                    // The count is stored as sent and is never compared with the
                                    // number of entries actually parsed.
                                    whiteListInfoList.setCount(intJust(totalNum));
                                }
                            } else if (elementName.equalsIgnoreCase("packageName")) {

                                String packageName = xmlParser.nextText().trim();
                                if (packageName != null && !packageName.equals("")) {
                                    // Whichever of packageName or md5Key comes first creates the
                                    // entry, so their order inside whiteInfo does not matter.
                                    if (whiteListInfo == null)
                                        whiteListInfo = new WhiteListInfo();
                                    whiteListInfo.setPackageName(EncryptUtils.AESDecrypt(packageName));
                                }
                            } else if (elementName.equalsIgnoreCase("md5Key")) {

                                String md5Key = xmlParser.nextText().trim();
                                if (md5Key != null && !md5Key.equals("")) {
                                    if (whiteListInfo == null)
                                        whiteListInfo = new WhiteListInfo();
                                    whiteListInfo.setMd5Key(EncryptUtils.AESDecrypt(md5Key));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        elementName = xmlParser.getName();
                        if (elementName.equalsIgnoreCase("whiteInfo")) {

                            // A whiteInfo whose fields are all empty leaves whiteListInfo null and
                            // adds nothing. For example, two whiteInfo blocks that each have a
                            // packageName give a list of two, with whiteListInfo returning to null
                            // after each.
                            if (whiteListInfo != null) {
                                if (whiteListInfoSet == null)
                                    whiteListInfoSet = new ArrayList<WhiteListInfo>();
                                whiteListInfoSet.add(whiteListInfo);
                                whiteListInfo = null;
                            }
                        } else if (elementName.equalsIgnoreCase("whiteList")) {

                            // Entries closed outside any whiteList stay in whiteListInfoSet and
                            // are attached only if a whiteList end tag follows.
                            if (whiteListInfoSet != null) {
                                if (whiteListInfoList == null)
                                    whiteListInfoList = new WhiteListInfoList();
                                whiteListInfoList.setmWhiteListInfoList(whiteListInfoSet);
                            }
                        } else if (elementName.equalsIgnoreCase("response")) {
                            // Error details are attached only here, so a document that ends before
                            // </response> loses its ErrorInfo.
                            if (errorInfo != null) {
                                if (whiteListInfoList == null)
                                    whiteListInfoList = new WhiteListInfoList();
                                whiteListInfoList.setErrorInfo(errorInfo);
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

        // Assigned even after an exception, so result may hold a partly built list, and an entry
        // still open at the failure is dropped.
        this.result = whiteListInfoList;
    }

}
