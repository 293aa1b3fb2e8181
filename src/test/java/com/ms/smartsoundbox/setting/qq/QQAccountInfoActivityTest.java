package com.ms.smartsoundbox.setting.qq;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.detail.timing.MusicDetailTimeingActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.music.FragmentAdapter;
import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.music.MusicFragmentTest;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.music.content.ContentQQMusicFragment;
import com.ms.smartsoundbox.music.qq.QQMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ login from the account page (TVS stand-in) binds the speaker and shows the signed-in view; the QQ music page and its songs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class QQAccountInfoActivityTest {

    @Test
    public void qqLoginShowsTheAccount() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        QQAccountInfoActivity a = Robolectric.buildActivity(QQAccountInfoActivity.class).setup().get();
        a.findViewById(R.id.btn_qq_logout).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        auth.findViewById(R.id.btn_signin_qq).performClick();
        assertTrue("signed in", await(() -> a.findViewById(R.id.did_login).getVisibility() == View.VISIBLE, 10000));
        assertTrue(!auth.isShowing());
        // the login also binds the QQ account in the cloud, which the music screens read
        assertTrue(await(() -> QQAccountManager.getInstance(a).getIsQQMusicLogined(), 10000));
    }

    /**
     * The music tab has its QQ音乐 page; a list page's 播放全部 plays on the speaker: the free song
     * is named in now playing, 下一首 steps over the paid one (nobody is a paying member: it never
     * plays) to the next, named with its singer; a song picked in the list playing moves the
     * speaker to it within that list, so 下一首 and 上一首 still step.
     */
    @Test
    public void qqMusicPageAndItsSongs() throws Exception {
        HomaPageActivity home = MusicFragmentTest.musicTab();
        ViewPager pages = home.findViewById(R.id.vp_essence);
        Fragment qq = null;
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            if ("QQ音乐".contentEquals(pages.getAdapter().getPageTitle(i))) {
                qq = ((FragmentAdapter) pages.getAdapter()).getItem(i);
            }
        }
        assertTrue("QQ page", qq instanceof ContentQQMusicFragment);

        Bundle page = new Bundle();
        page.putString("url", "https://y.qq.com/listDetail?id=1");
        QQMusicActivity list = AppStart.open(new Intent(home, QQMusicActivity.class).putExtra("bundle", page));
        assertTrue("now playing icon", await(() -> AppStart.seen(list.findViewById(R.id.iv_playing)), 10000));
        assertTrue("page", await(() -> ReflectionHelpers.getField(list, "mWebView") != null, 5000));
        WebView web = ReflectionHelpers.getField(list, "mWebView");
        String songs = "\"songList\":["
                + "{\"sSongId\":\"3010001\",\"sSongName\":\"春天的歌\",\"sSingerName\":\"小聚乐队\",\"iPlayable\":1},"
                + "{\"sSongId\":\"3010003\",\"sSongName\":\"会员专享曲\",\"sSingerName\":\"小聚乐队\",\"iPlayable\":1},"
                + "{\"sSongId\":\"3010002\",\"sSongName\":\"夏夜晚风\",\"sSingerName\":\"小聚乐队\",\"iPlayable\":1}]";
        page(web, "{\"type\":\"playAll\",\"payload\":{" + songs + "}}");
        home.findViewById(R.id.layout_play).performClick();
        MusicDetailTimeingActivity now = AppStart.open(AppStart.nextScreen(5000));
        TextView title = now.findViewById(R.id.tv_title);
        List<String> shown = new ArrayList<>();
        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        assertTrue("free song", await(() -> "春天的歌".equals(title.getText().toString()), 10000));
        now.findViewById(R.id.btn_next).performClick();
        assertTrue("next: over the paid song", await(() -> "夏夜晚风".equals(title.getText().toString()), 10000));
        assertTrue("cannot play", await(() -> !GlobalMusicListManager.getInstance().getCacheSongInfo("3010003").sCanPlay, 10000));
        TextView singer = now.findViewById(R.id.tv_actor);
        assertTrue("named with its singer", await(() -> "小聚乐队".contentEquals(singer.getText()), 10000));
        // 春天的歌 picked on the page: the speaker holds the list, so only its id is sent
        page(web, "{\"type\":\"playSong\",\"payload\":{\"current\":"
                + "{\"sSongId\":\"3010001\",\"sSongName\":\"春天的歌\",\"sSingerName\":\"小聚乐队\",\"iPlayable\":1}," + songs + "}}");
        assertTrue("picked", await(() -> "春天的歌".equals(title.getText().toString()), 10000));
        now.findViewById(R.id.btn_next).performClick();
        assertTrue("next within the list", await(() -> "夏夜晚风".equals(title.getText().toString()), 10000));
        now.findViewById(R.id.btn_last).performClick();
        assertTrue("back over the paid song", await(() -> "春天的歌".equals(title.getText().toString()) && "小聚乐队".contentEquals(singer.getText()), 10000));
        assertTrue("the paid song never played", !shown.contains("会员专享曲"));
        // a song picked on a page that sends no song list
        page(web, "{\"type\":\"playSong\",\"payload\":{\"current\":"
                + "{\"sSongId\":\"3010002\",\"sSongName\":\"夏夜晚风\",\"sSingerName\":\"小聚乐队\",\"iPlayable\":1}}}");
        assertTrue("picked without a list", await(() -> "夏夜晚风".equals(title.getText().toString()), 10000));
    }

    /** The page hands a message to the app through its JS bridge. */
    private static void page(WebView web, String data) {
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "",
                "tmsjsbridge://[\"DDApi.proxydata\",{\"cmd\":\"proxyData\",\"data\":" + data + "}]", new JsPromptResult(r -> { }));
    }
}
