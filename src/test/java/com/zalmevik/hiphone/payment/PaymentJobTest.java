/*
 * Covers payment in three parts. A web page's goPay script call starts PayActivity for result; the
 * pay screen lists the methods and sends the order to a loopback pay server, and its result
 * returns to the page as a javascript payfinish call. The other tests check that
 * WXPayEntryActivity records a cancelled WeChat payment and closes, and that CardPayInfoParser
 * reads a card pay XML reply into a CardPayResult.
 */
package com.zalmevik.hiphone.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalmevik.cloud.LoopbackServer;
import com.zalmevik.hiphone.payment.activity.PayActivity;
import com.zalmevik.hiphone.payment.bean.CardPayResult;
import com.zalmevik.hiphone.payment.wxapi.WXPayEntryActivity;
import com.zalmevik.hiphone.payment.xmlparser.CardPayInfoParser;
import com.zalmevik.hiphone.payment.xmlparser.ChcaXmlParser;
import com.zalmevik.hiphone.paysdk.service.HisensePayService;
import com.zalmevik.hiphone.webappbase.activity.SmartJuActivity;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hiphone.webappbase.util.JavascriptFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The pay screen from a page's goPay, the WeChat pay result screen and the card pay reply parsing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class PaymentJobTest {

    @Test // two orders: the screen shows each with its methods, WeChat is picked, the page gets it back unpaid
    public void pageOrdersArePickedAndHandedBackUnpaid() throws Exception {
        // The pay service's server address is taken from this system property, here pointed at the
        // loopback server.
        LoopbackServer.start();
        System.setProperty(HisensePayService.SERVER_PROPERTY, "http://" + LoopbackServer.PAY_HOST);
        AppStart.signIn();
        PackageInfo weChat = new PackageInfo(); // the phone has WeChat
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(AppStart.app().getPackageManager()).installPackage(weChat);
        SmartJuActivity page = AppStart.open(new Intent(AppStart.app(), SmartJuActivity.class).putExtra("load_url", "http://h5.service.example/ju"));
        ContentVideoFragment web = (ContentVideoFragment) page.getSupportFragmentManager()
                .findFragmentById(com.zalmevik.hiphone.webappbase.R.id.smartju_fragment);
        JavascriptFunction js = web.getWebView().getJavascriptFunction();
        // Two orders in a row check that the second pay round trip works like the first.
        for (String trade : new String[]{"T1", "T2"}) {
            // The price 990 is in cents and shows as 9.90.
            js.goPay(trade, 990, "lesson", "a lesson", "http://h5.service.example/notify", null);
            // goPay starts the pay screen for result; the test builds that screen from the intent
            // itself.
            ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
            ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, ask.intent).setup();
            assertTrue(AppStart.await(() -> pay.get().findViewById(R.id.paylist) != null, 10000));
            ListView methods = pay.get().findViewById(R.id.paylist);
            assertEquals(3, methods.getAdapter().getCount()); // Alipay, WeChat, card
            assertEquals("9.90", ((TextView) pay.get().findViewById(R.id.price)).getText().toString());
            // Counted before the click, so any error toast the click raises would change the
            // count.
            int toasts = ShadowToast.shownToastCount();
            methods.performItemClick(null, 1, 1);              // WeChat: the order goes up, WeChat is asked
            // The private upload result field becomes non-null once the order upload has been
            // answered.
            assertTrue(AppStart.await(() -> ReflectionHelpers.getField(pay.get(), "mUploadTradeInfoResult") != null, 10000));
            assertEquals(toasts, ShadowToast.shownToastCount()); // no error told
            pay.pause().resume();                              // back from WeChat, nothing paid
            Intent result = shadowOf(pay.get()).getResultIntent();
            assertEquals("FAILED", result.getStringExtra("payResult"));
            // Feeds the pay screen's result code and intent back to the page as its activity
            // result.
            shadowOf(page).receiveResult(ask.intent, shadowOf(pay.get()).getResultCode(), result);
            // An unpaid order is reported to the page as payfinish with 1 and its trade number.
            assertEquals("javascript:jsApi4Native.payfinish(1,\"" + trade + "\")",
                    shadowOf((WebView) web.getWebView().getView()).getLastLoadedUrl());
        }
        // A trade number of 34 characters; the screen shows an order-number-too-long error instead
        // of the method list.
        js.goPay("T123456789012345678901234567890123", 990, "lesson", "a lesson", "http://h5.service.example/notify", null);
        PayActivity tooLong = AppStart.open(shadowOf(page).getNextStartedActivityForResult().intent);
        assertTrue(AppStart.await(() -> "出问题啦：商品订单号超长".contentEquals(((TextView) tooLong.findViewById(R.id.text)).getText()), 5000));
    }

    @Test
    public void unpaidWeChatResultIsRecordedAndScreenCloses() {
        PaymentApplication app = PaymentApplication.getInstance(RuntimeEnvironment.getApplication());
        // Set to true first, so the false afterwards shows that onResp cleared it.
        app.isSuccess = true;
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // A user cancel counts as not paid.
        screen.onResp(resp);
        assertFalse(app.isSuccess);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardPayReplyIsParsed() {
        ChcaXmlParser parser = new CardPayInfoParser();
        // Numbers in the XML are read as doubles: 50.5 and 20 become 50.5 and 20.0.
        parser.setData("<response><resultCode>0</resultCode><cardValue>50.5</cardValue><payAmount>20</payAmount></response>");
        parser.parse();
        CardPayResult result = (CardPayResult) parser.getResult();
        assertEquals(50.5, result.getCardValue(), 0.001);
        assertEquals(20.0, result.getPayAmount(), 0.001);
    }
}
