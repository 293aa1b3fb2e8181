/*
 * Fetches XML replies from the pay service for MD5 verification, trade-info upload and card-pay
 * info, and turns each reply into a typed bean. Each public method asks mHisensePayService for the
 * raw XML, hands it to a matching ChcaXmlParser through executeParse, and casts the parsed
 * ChcaDataReply to its own result type. One shared instance holds the service, which is built from
 * the HiPayInfo passed to the first getInstance call and updated later through refresh.
 */
package com.zalmevik.hiphone.payment.servermanager;

import com.zalmevik.hiphone.payment.bean.CardPayResult;
import com.zalmevik.hiphone.payment.bean.ChcaDataReply;
import com.zalmevik.hiphone.payment.bean.Md5VerificationResult;
import com.zalmevik.hiphone.payment.bean.UploadTradeInfoResult;
import com.zalmevik.hiphone.payment.util.PayLog;
import com.zalmevik.hiphone.payment.xmlparser.CardPayInfoParser;
import com.zalmevik.hiphone.payment.xmlparser.ChcaXmlParser;
import com.zalmevik.hiphone.payment.xmlparser.Md5VerificationResultParser;
import com.zalmevik.hiphone.payment.xmlparser.UploadTradeInfoResultParser;
import com.zalmevik.hiphone.paysdk.HiPayInfo;
import com.zalmevik.hiphone.paysdk.factory.HiPayServiceFactory;
import com.zalmevik.hiphone.paysdk.service.HisensePayService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PaymentDao {

    public static final String TAG = "PaymentDao";

    /**
     * Set once when the singleton is created; while it is null, every request method logs and
     * returns null without calling the service.
     */
    private HisensePayService mHisensePayService;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads an instance whose
     * service field is already set.
     */
    private static volatile PaymentDao instance;

    private PaymentDao() {
    }

    /**
     * Only the first call uses paramInfo to build the service; later calls return the existing
     * instance and ignore their argument, so new settings must go through refresh.
     */
    public static PaymentDao getInstance(HiPayInfo paramInfo) {
        if (instance == null) {
            synchronized (PaymentDao.class) {
                if (instance == null) {
                    PaymentDao dao = new PaymentDao();
                    dao.mHisensePayService = HiPayServiceFactory.getHisensePayService(paramInfo);
                    instance = dao;
                }
            }
        }
        return instance;
    }

    /**
     * Makes sure the singleton exists before reaching into it; on the very first call the service
     * is built from paramInfo and then refreshed with that same object.
     */
    public void refresh(HiPayInfo paramInfo) {
        PaymentDao.getInstance(paramInfo);
        PaymentDao.instance.mHisensePayService.refresh(paramInfo);
    }
    public Md5VerificationResult getMd5VerificationResult(HashMap<String, String> paramMap) {
        if (mHisensePayService == null) {
            PayLog.e(TAG, "mHisensePayService is null, return");
            return null;
        }
        String xml = mHisensePayService.getMd5VerificationResult(paramMap);
        PayLog.d(TAG, "xml===" + xml);

        ChcaXmlParser paramParser = new Md5VerificationResultParser();
        Md5VerificationResult result = null;
        // A null parse result gives a null return, which PaymentServiceManager.assembleData later
        // replaces with a default-error reply.
        ChcaDataReply dataReply = executeParse(paramParser, xml);
        if (dataReply != null) {
            result = (Md5VerificationResult) dataReply;
        } else {
            PayLog.e(TAG, "WhiteListInfoList=null");
        }
        return result;
    }

    public UploadTradeInfoResult updateTradeInfo(HashMap<String, String> paramMap) {
        if (mHisensePayService == null) {
            PayLog.e(TAG, "mHisensePayService is null, return");
            return null;
        }

        String xml = mHisensePayService.uploadPayInfo(paramMap);
        PayLog.d(TAG, "xml == " + xml);

        ChcaXmlParser paramParser = new UploadTradeInfoResultParser();
        UploadTradeInfoResult result = null;
        ChcaDataReply dataReply = executeParse(paramParser, xml);
        if (dataReply != null) {
            result = (UploadTradeInfoResult) dataReply;
        } else {
            PayLog.e(TAG, "UploadTradeInfoResult == null");
        }
        return result;

    }

    public CardPayResult getCardPayInfo(HashMap<String, String> paramMap) {
        if (mHisensePayService == null) {
            PayLog.e(TAG, "mHisensePayService is null, return");
            return null;
        }

        String xml = mHisensePayService.getCardPayInfo(paramMap);
        PayLog.d(TAG, "xml == " + xml);

        ChcaXmlParser paramParser = new CardPayInfoParser();
        CardPayResult result = null;
        ChcaDataReply dataReply = executeParse(paramParser, xml);
        if (dataReply != null) {
            result = (CardPayResult) dataReply;
        } else {
            PayLog.e(TAG, "CardPayInfo == null");
        }

        return result;
    }

    /**
     * Order matters: the parser needs its data before parse runs, and getResult is read only after
     * parsing. A null string is logged but still handed to the parser.
     */
    private ChcaDataReply executeParse(ChcaXmlParser parser, String data) {
        if (data == null) {
            PayLog.e(TAG, "data is null");
        }
        parser.setData(data);
        parser.parse();
        return parser.getResult();
    }

    /**
     * Concatenates the lines without their separators, decoding with the platform default charset,
     * so input "a\nb" gives "ab". An IOException stops reading and returns the text gathered so
     * far; closing the stream is left to the caller.
     */
    String inputStream2String(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer buffer = new StringBuffer();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }
}
