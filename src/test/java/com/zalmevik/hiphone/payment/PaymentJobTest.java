package com.zalmevik.hiphone.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalmevik.hiphone.payment.bean.CardPayResult;
import com.zalmevik.hiphone.payment.wxapi.WXPayEntryActivity;
import com.zalmevik.hiphone.payment.xmlparser.CardPayInfoParser;
import com.zalmevik.hiphone.payment.xmlparser.ChcaXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37: WeChat pay result screen and the card pay reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {

    @Test
    public void unpaidWeChatResultIsRecordedAndScreenCloses() {
        PaymentApplication app = PaymentApplication.getInstance(RuntimeEnvironment.getApplication());
        app.isSuccess = true;
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        screen.onResp(resp);
        assertFalse(app.isSuccess);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardPayReplyIsParsed() {
        ChcaXmlParser parser = new CardPayInfoParser();
        parser.setData("<response><resultCode>0</resultCode><cardValue>50.5</cardValue><payAmount>20</payAmount></response>");
        parser.parse();
        CardPayResult result = (CardPayResult) parser.getResult();
        assertEquals(50.5, result.getCardValue(), 0.001);
        assertEquals(20.0, result.getPayAmount(), 0.001);
    }
}
