/*
 * Runs the member and device status queries for the logged-in account. Each query fills a request
 * with the account's credentials, the given device id and the app key derived from the product id,
 * then sends it through WupManager as a one-request, one-response call to "DobbyCPMember". A query
 * with no account platform fails at once with -233004. Otherwise the result arrives later in an
 * anonymous WupOneOneCallback, which forwards transport errors, rejects responses with a nonzero
 * iCode and turns the remaining fields into the caller's callback values.
 */
package com.tencent.ai.tvs.member.status;

import SmartService.QueryDeviceStatusReq;
import SmartService.QueryDeviceStatusRsp;
import SmartService.QueryMemberStatusReq;
import SmartService.QueryMemberStatusRsp;

import androidx.annotation.NonNull;

import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.base.log.DMLog;
import com.tencent.ai.tvs.base.report.ReportManager;
import com.tencent.ai.tvs.base.util.TvsDeviceUtil;
import com.tencent.ai.tvs.base.wup.WupManager;
import com.tencent.ai.tvs.core.account.TVSAccountInfo;
import com.tencent.ai.tvs.core.common.TVSCallback3;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.member.DateUnit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemberServiceImpl implements MemberService {
    /**
     * Set once in the constructor from WupManager.get() and shared by both queries.
     */
    private WupManager wupManager;

    public MemberServiceImpl() {
        this.wupManager = WupManager.get();
    }

    @Override
    public void queryMemberStatus(String productID, String sDevID,
                                  @NonNull final TVSCallback3<Boolean, Date, Date> callback) {
        TVSAccountInfo account = LoginProxy.getInstance().getAuthDelegate().getAccountInfo();
        // A null platform is read as not logged in, so the callback gets -233004 and no request is
        // sent.
        if (account.getPlatform() == null) {
            // not logged in
            callback.onError(-233004);
            return;
        }

        // Both query kinds send eMemberType 1 and the same account fields, so a change to one
        // request's fields likely belongs in the other too.
        QueryMemberStatusReq mReq = new QueryMemberStatusReq();
        mReq.eMemberType = 1;                                       // member type
        mReq.eAcctType = ELoginPlatform.toInternalEnum(account.getPlatform());
        mReq.sAcctAppId = account.getAppId();         // platform's app id
        mReq.sAcctOpenId = account.getOpenID();
        mReq.sAcctToken = account.getAccessToken();
        mReq.sQBId = account.getTvsID();
        mReq.sDevId = sDevID;
        mReq.sAppKey = TvsDeviceUtil.getAppKey(productID);
        // The arguments are the service name, the method name, the request field "stReq" with its
        // request, and the response field "stRsp" with a new QueryMemberStatusRsp, which is the
        // type onSuccess casts its result back to.
        wupManager.sendOneOneRequest("DobbyCPMember", "getMemberStatus",
                "stReq", mReq, "stRsp", new QueryMemberStatusRsp(), new WupManager.WupOneOneCallback() {
                    @Override
                    public void onSuccess(Object rsp) {
                        handleMemberStatus((QueryMemberStatusRsp) rsp);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Transport failures are reported and passed on with the transport's own
                        // errCode, so callers can get those codes as well as server iCodes,
                        // -233004 and -233005.
                        ReportManager.reportClientError("DobbyCPMember", "getMemberStatus",
                                errCode, errMsg);
                        callback.onError(errCode);
                    }

                    public void handleMemberStatus(QueryMemberStatusRsp mRsp) {
                        // A nonzero iCode is a server-side failure: it is logged, reported with -1
                        // in the transport-code slot, and the server's iCode itself goes to the
                        // callback.
                        if (0 != mRsp.iCode) {
                            DMLog.i().business().err(-1, mRsp.sErrMsg)
                                    .iCode(mRsp.iCode).log();
                            ReportManager.reportClientError("DobbyCPMember", "getMemberStatus",
                                    -1, mRsp.sErrMsg,
                                    mRsp.iCode, -1, -1);
                            callback.onError(mRsp.iCode);
                            return;
                        }
                        // Only iVIP equal to 1 counts as a valid member; any other value gives
                        // false, but the dates are still parsed and returned.
                        boolean isValid = mRsp.iVIP == 1;
                        // SimpleDateFormat is not thread-safe, so a new one is built for each
                        // response rather than shared. If either time does not start with text in
                        // this pattern, parse throws ParseException, the result is -233005 and
                        // onSuccess is never called.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        try {
                            Date since = format.parse(mRsp.sStartTime);
                            Date expire = format.parse(mRsp.sExpireTime);
                            callback.onSuccess(isValid, since, expire);
                        } catch (ParseException e) {
                            DMLog.i().business().err(-233005,
                                    "Fail to parse date: " + mRsp.sStartTime + "," + mRsp.sExpireTime).log();
                            callback.onError(-233005);
                        }

                    }
                });
    }

    @Override
    public void queryDeviceStatus(String productID, String sDevID,
                                  @NonNull final TVSCallback3<Boolean, Integer, DateUnit> callback) {
        TVSAccountInfo account = LoginProxy.getInstance().getAuthDelegate().getAccountInfo();
        // The same login check as the member query, with the same -233004 result.
        if (account.getPlatform() == null) {
            // not logged in
            callback.onError(-233004);
            return;
        }

        QueryDeviceStatusReq mReq = new QueryDeviceStatusReq();
        mReq.eMemberType = 1;                                       // member type
        mReq.eAcctType = ELoginPlatform.toInternalEnum(account.getPlatform());
        mReq.sAcctAppId = account.getAppId();         // platform's app id
        mReq.sAcctOpenId = account.getOpenID();
        mReq.sAcctToken = account.getAccessToken();
        mReq.sQBId = account.getTvsID();
        mReq.sDevId = sDevID;
        mReq.sAppKey = TvsDeviceUtil.getAppKey(productID);
        wupManager.sendOneOneRequest("DobbyCPMember", "getDeviceStatus",
                "stReq", mReq, "stRsp", new QueryDeviceStatusRsp(), new WupManager.WupOneOneCallback() {
                    @Override
                    public void onSuccess(Object rsp) {
                        handleDeviceStatus((QueryDeviceStatusRsp) rsp);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ReportManager.reportClientError("DobbyCPMember", "getDeviceStatus",
                                errCode, errMsg);
                        callback.onError(errCode);
                    }

                    public void handleDeviceStatus(QueryDeviceStatusRsp mRsp) {
                        // The same server-failure handling as the member query, reported under
                        // "getDeviceStatus".
                        if (0 != mRsp.iCode) {
                            DMLog.i().business().err(-1, mRsp.sErrMsg)
                                    .iCode(mRsp.iCode).log();
                            ReportManager.reportClientError("DobbyCPMember", "getDeviceStatus",
                                    -1, mRsp.sErrMsg,
                                    mRsp.iCode, -1, -1);
                            callback.onError(mRsp.iCode);
                            return;
                        }
                        // iStatus 1 maps to true and iAmt passes through unchanged. eAmtUnit 1
                        // maps to YEAR and any other value, including 0, to MONTH. For example,
                        // iStatus 1, iAmt 3 and eAmtUnit 1 give (true, 3, YEAR).
                        callback.onSuccess(mRsp.iStatus == 1, mRsp.iAmt,
                                mRsp.eAmtUnit == 1 ? DateUnit.YEAR : DateUnit.MONTH);
                    }
                });
    }

}
