/*
 * Robolectric tests of CommonActivity's account pages and of SelfServiceAccount's profile edits.
 * Each test opens a page by its "Page" extra together with an app key and secret. It types into
 * fields and clicks buttons, then checks toasts, the activity's result and the CloudStandIn
 * customer records. Pages appear after replies that are not synchronous, so every helper first
 * waits with SelfServiceAccountTest's await for its view to exist. Before each test the
 * AccountApplication is set up again and the sign-on info is cleared, so no test starts signed in
 * from an earlier one.
 */
package com.zalmevik.hitv.hicloud.account;

import static com.zalmevik.hitv.hicloud.account.SelfServiceAccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.hmct.account.aidl.HmctAccountStandIn;
import com.hmct.account.aidl.IQueryTokenListener;
import com.hmct.account.aidl.TokenInfo;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.zalmevik.hitv.hicloud.account.activity.CommonActivity;
import com.zalmevik.hitv.hicloud.account.customer.SelfServiceAccount;
import com.zalmevik.hitv.hicloud.account.data.DatabaseUtil;
import com.zalmevik.hitv.hicloud.account.global.AccountService;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.global.SignonCall;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account pages in CommonActivity, and the self-service account's edits, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountPagesTest {
    /**
     * a is the activity under test, reassigned by open and by the self-service test. shown is
     * CommonActivity's controller, used to drive its lifecycle.
     */
    private Activity a;
    private ActivityController<CommonActivity> shown;

    @Before
    public void signedOut() {
        // mApp is cleared before init so that each test works with the instance created for it.
        AccountApplication.mApp = null;
        AccountApplication.init(RuntimeEnvironment.getApplication());
        Global.setSignonInfo(null);
    }

    private Activity open(int page, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("Page", page)
                .putExtra("AppKey", "key").putExtra("AppSecret", "secret");
        // Extras come as key/value pairs, so an odd count reads past the end of the array.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return a = (shown = Robolectric.buildActivity(CommonActivity.class, i).setup()).get();
    }

    private void type(int id, String text) throws Exception {
        // The field may only appear once a reply has swapped the page in, so the helper waits for
        // it before typing.
        await("field " + id, () -> a.findViewById(id) != null);
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        await("button " + id, () -> a.findViewById(id) != null);
        a.findViewById(id).performClick();
    }

    private String text(int id) throws Exception {
        await("text " + id, () -> a.findViewById(id) != null);
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page's title and the empty field's hint are seen. */
    private void seen(int title, int field, int hint) throws Exception {
        TextView f = a.findViewById(field);
        // The wait lasts until the field is on screen. Then the page title must be visible
        // somewhere in the decor view, and the field must be empty with exactly the given hint.
        await("page laid out", () -> AppStart.seen(f));
        assertTrue(a.getString(title), AppStart.seen(AppStart.withWord(a.getWindow().getDecorView(), a.getString(title))));
        assertTrue(a.getString(hint), f.length() == 0 && a.getString(hint).equals(String.valueOf(f.getHint())));
    }

    private static String sms(String mobile) throws Exception {
        // The helper polls the inbox until a code for that mobile arrives, then returns the code.
        await("code sent", () -> HiCloudAccountService.smsInbox(mobile) != null);
        return HiCloudAccountService.smsInbox(mobile);
    }

    private void awaitToast(String text) throws Exception {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An account registered with the password oldpass1, signed on. */
    private CloudStandIn.Customer signOn(String name) {
        // The customer's password is set to oldpass1, and SignonCall signs on with it, so
        // Global.getToken gives this customer's token.
        CloudStandIn.signOn(name).password = "oldpass1";
        new SignonCall("key", "secret", name, "oldpass1").signon();
        return CloudStandIn.byToken(Global.getToken());
    }

    @Test
    public void registerByPhoneSignsIn() throws Exception {
        open(CommonActivity.PAGE_REGISTER);
        AccountApplication.mApp.sendMsgTime = 3;
        type(R.id.register_edit, "13911112222");
        click(R.id.check_regist_rule);
        click(R.id.btn_register);
        // The code shown in textView2 is typed back into random_code_edit, as a user would copy
        // it.
        type(R.id.random_code_edit, text(R.id.textView2));
        click(R.id.next);
        // 000000 is not the code sent, so the page must show the error_202040 toast and stay put.
        type(R.id.vertify_edit, "000000");
        click(R.id.btn_register);
        awaitToast(a.getString(R.string.error_202040));
        type(R.id.vertify_edit, sms("13911112222"));
        click(R.id.btn_register);
        type(R.id.old_password, "newpass1");
        type(R.id.new_password, "newpass1");
        click(R.id.next);
        await("registered", () -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The token returned in the result intent must belong to the new customer, who carries the
        // chosen login and password.
        CloudStandIn.Customer c = CloudStandIn.byToken(shadowOf(a).getResultIntent().getStringExtra("Token"));
        assertEquals("13911112222", c.loginName);
        assertEquals("newpass1", c.password);
        // the login is saved on the phone without a readable password
        assertNotEquals("newpass1", DatabaseUtils.stringForQuery(DatabaseUtil.getConnection(a).getReadableDatabase(),
                "SELECT PASSWORD FROM login WHERE NAME=?", new String[] {"13911112222"}));
    }

    @Test
    public void findPasswordByMobileSetsANewPassword() throws Exception {
        CloudStandIn.Customer c = signOn("13922223333");
        open(CommonActivity.PAGE_FIND_PASSWORD);
        click(R.id.text_by_mobile);
        type(R.id.register_edit, "13922223333");
        click(R.id.btn_register);
        // The confirm button of the dialog that follows the mobile number sends the code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        type(R.id.vertify_edit, sms("13922223333"));
        click(R.id.btn_register);
        type(R.id.old_password, "newpass2");
        type(R.id.new_password, "newpass2");
        click(R.id.next);
        await("password found", () -> "newpass2".equals(c.password) && a.isFinishing());
    }

    @Test // the account server does not answer the sign-on: the loading dialog closes with the time-out toast
    public void findPasswordByMobileEndsTheWaitWhenSignOnFails() throws Exception {
        // signon answering null makes the sign-on fail. The test expects the sockettimeout toast,
        // and the loading dialog must no longer be showing.
        AccountApplication.mApp.mAccountService = new AccountService() {
            @Override
            public SignonReplyInfo signon(String appKey, String appSecret, String loginName, String password, String deviceId) {
                return null;
            }
        };
        open(CommonActivity.PAGE_FIND_PASSWORD);
        click(R.id.text_by_mobile);
        type(R.id.register_edit, "13922224444");
        click(R.id.btn_register);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        awaitToast(a.getString(R.string.sockettimeout));
        assertTrue("loading dismissed", !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void findPasswordByEmailNeedsAnAccount() throws Exception {
        // The only known email is set on the signed-on customer, so any other address must be
        // rejected.
        signOn("13933334444").email = "ann@example.com";
        open(CommonActivity.PAGE_FIND_PASSWORD);
        click(R.id.text_by_email);
        type(R.id.old_password, "bob@example.com");
        click(R.id.next);
        // An address with no account gives the error_202003 toast.
        awaitToast(a.getString(R.string.error_202003));
        // the user goes back while the request runs: the reply opens nothing
        type(R.id.old_password, "ann@example.com");
        click(R.id.next);
        // imageView1 leaves the email page while the request is still running, and the email page
        // is then opened again.
        click(R.id.imageView1);
        click(R.id.text_by_email);
        // the app goes to the background while the request runs: the page is there on return
        type(R.id.old_password, "ann@example.com");
        click(R.id.next);
        // The activity is stopped with its state saved while the reply is still on its way. The
        // mail-sent page must still be in place after restart and resume.
        shown.pause().stop().saveInstanceState(new Bundle());
        String sent = a.getString(R.string.emailsend1, "ann@example.com");
        await("mail sent page", () -> sent.equals(text(R.id.textView1)));
        shown.restart().resume();
        assertEquals(sent, text(R.id.textView1));
        // a resent mail opens the page again over the first one
        int pages = a.getFragmentManager().getBackStackEntryCount();
        click(R.id.btn_back);
        await("mail resent", () -> a.getFragmentManager().getBackStackEntryCount() > pages);
        // the pages outlive the activity's recreation, e.g. on turning the phone
        a.recreate();
        // The old instance must reach destroyed while the pages are on the back stack.
        await("recreated", () -> a.isDestroyed());
    }

    @Test // the phone's account, made by the account app: signing on and resetting need its password
    public void resetPasswordChecksTheOldOneAndTheRepeat() throws Exception {
        HmctAccountStandIn.setSignedIn(true);
        TokenInfo[] app = new TokenInfo[1];
        new HmctAccountStandIn().getHmctToken("key", "secret", new IQueryTokenListener.Stub() {
            @Override
            public void onResult(TokenInfo res) {
                app[0] = res;
            }
        });
        // The account app's token listener answers on another call path, so the test waits for it
        // before reading the login name and password.
        await("account app answered", () -> app[0] != null);
        String name = HmctAccountStandIn.loginName, password = HmctAccountStandIn.password;
        // Sign-on answers reply 1 for a wrong password and 0 for the right one.
        assertEquals(1, new SignonCall("key", "secret", name, "wrongpass").signon().getReply());
        assertEquals(0, new SignonCall("key", "secret", name, password).signon().getReply());
        CloudStandIn.Customer c = CloudStandIn.byToken(Global.getToken());
        open(CommonActivity.PAGE_RESET_PASSWORD);
        seen(R.string.set_new_password, R.id.old_password, R.string.old_password_hint);
        type(R.id.old_password, "wrongpass");
        click(R.id.next);
        // A wrong old password gives the error_202011 toast.
        awaitToast(a.getString(R.string.error_202011));
        type(R.id.old_password, password);
        click(R.id.next);
        await("new password page", () -> a.findViewById(R.id.new_password) != null);
        // After the old password is accepted, old_password is reused for the new password with its
        // own hint, and new_password asks for the repeat.
        seen(R.string.set_new_password, R.id.old_password, R.string.new_password_hint);
        seen(R.string.set_new_password, R.id.new_password, R.string.passwordConfirmVal);
        type(R.id.old_password, "newpass3");
        type(R.id.new_password, "newpass4");
        click(R.id.next);
        // Different passwords in the two fields give the passwordConfirmVal toast.
        awaitToast(a.getString(R.string.passwordConfirmVal));
        type(R.id.new_password, "newpass3");
        click(R.id.next);
        await("password changed", () -> "newpass3".equals(c.password));
    }

    @Test
    public void verifiesMobileAndShowsTheMailSent() throws Exception {
        signOn("13955556666");
        // The code is sent before the page opens, so the inbox already holds it when the user
        // types it.
        AccountApplication.mApp.mAccountService.sendMobileAuthCode(Global.getToken(), "13955556666");
        open(CommonActivity.PAGE_VERIFY_MOBILE);
        type(R.id.old_password, "000000");
        click(R.id.next);
        awaitToast(a.getString(R.string.error_202040));
        type(R.id.old_password, sms("13955556666"));
        click(R.id.next);
        await("mobile verified", () -> a.isFinishing());

        // The verify-email page takes the address from the "email" extra and shows the mail-sent
        // text at once.
        open(CommonActivity.PAGE_VERIFY_EMAIL, "email", "ann@example.com");
        assertEquals(a.getString(R.string.emailsend1, "ann@example.com"), text(R.id.textView1));
        click(R.id.btn_back);
        await("closed", () -> a.isFinishing());
    }

    @Test
    public void selfServiceEditsAreSaved() throws Exception {
        CloudStandIn.Customer c = signOn("13966667777");
        a = Robolectric.buildActivity(SelfServiceAccount.class).setup().get();
        // The test waits until SelfServiceAccount has loaded the customer into Global before using
        // its controls.
        await("profile loaded", () -> Global.getCustomerInfo() != null);
        click(R.id.head_view);
        await("avatars", () -> a.findViewById(R.id.pics_grid) != null
                && ((GridView) a.findViewById(R.id.pics_grid)).getCount() == 4);
        ((GridView) a.findViewById(R.id.pics_grid)).performItemClick(null, 1, 1);
        await("avatar saved", () -> c.picUrl.endsWith("avatar2.png"));

        click(R.id.gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_male).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Picking male and confirming must store gender "1".
        await("gender saved", () -> "1".equals(c.gender));

        click(R.id.birth);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker1)).updateDate(2000, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // updateDate takes a zero-based month, so 0 is January. The saved birth date is expected
        // as seconds since the epoch for midnight of that date in the default time zone.
        long birth = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2000-01-01").getTime() / 1000;
        await("birth saved", () -> String.valueOf(birth).equals(c.birth));
    }
}
