/*
 * Tests the weekday rules behind the alarm screens, as ClockAdapter and ClockActivity apply them.
 * A Clock's days field is a bit mask with one bit per weekday, Monday first. The adapter turns
 * that mask into the row text, and the edit fragment turns it into selected buttons. Two tests
 * build ClockActivity without setup and use it only as a context for a standalone adapter. The
 * other two run it fully: one pages alarms uploaded to the cloud, and one checks that rows
 * inserted above the shown ones keep their order and their tap positions. layOut gives a
 * RecyclerView a fixed size so that its rows are created without a window.
 */
package com.ms.smartsoundbox.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.clock.data.Clock;
import com.ms.smartsoundbox.clock.data.ClockResult;
import com.ms.smartsoundbox.clock.version_original.ClockActivity;
import com.ms.smartsoundbox.clock.version_original.ClockAdapter;
import com.ms.smartsoundbox.clock.version_original.ClockFragment;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.ms.smartsoundbox.StartApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Rules the alarm and habit screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FeaturesRulesTest {

    @Test
    public void weekdayMaskIsBuiltAndShownMondayFirst() {
        // Only the keys count toward the mask; the Button values may be null.
        Map<Integer, Button> keys = new HashMap<>();
        keys.put(1, null);
        keys.put(5, null);
        Clock clock = new Clock().setDays(keys);
        // Weekday n sets bit n-1: Monday is 1 and Friday is 16, so the mask is 17.
        assertEquals(17, clock.days);
        assertEquals(1, clock.repeat);

        // get() without setup returns the activity without running its lifecycle; here it only
        // serves as a context.
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class).get();
        ClockAdapter adapter = new ClockAdapter(activity);
        ClockResult record = new ClockResult();
        record.passback = clock.setName("起床");
        // The holder is created before any data exists and is bound only after updateData, so
        // position 0 refers to this record.
        BaseRecyclerAdapter.Holder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.updateData(java.util.Collections.singletonList(record));
        adapter.onBindViewHolder(holder, 0);
        TextView remind = holder.itemView.findViewById(R.id.tv_remind);
        // The row shows the name, a tab, then the selected days from Monday on, joined by 、.
        assertEquals("起床\t每周一、周五", remind.getText().toString());

        // 31 sets bits 0 to 4, Monday to Friday. After a rebind of the same holder, that whole set
        // is shown as 工作日提醒 instead of a list.
        record.passback.days = 31;
        adapter.onBindViewHolder(holder, 0);
        assertEquals("起床\t工作日提醒", remind.getText().toString());
    }

    @Test
    public void editScreenSelectsTheStoredWeekdays() {
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class, new Intent()).setup().get();
        Bundle args = new Bundle();
        args.putInt("days", 17);
        // Opens fragment 1 with the stored mask of 17. idleMainLooper lets the fragment come up
        // before its buttons are looked up.
        activity.switchFragment(1, args);
        ShadowLooper.idleMainLooper();
        int selected = activity.getResources().getColor(R.color.text_selected);
        // cb_1 and cb_5 match the two bits of 17, and cb_2 must stay unselected.
        assertEquals(selected, ((Button) activity.findViewById(R.id.cb_1)).getCurrentTextColor());
        assertEquals(selected, ((Button) activity.findViewById(R.id.cb_5)).getCurrentTextColor());
        assertNotEquals(selected, ((Button) activity.findViewById(R.id.cb_2)).getCurrentTextColor());
    }

    @Test
    public void alarmListPagesTwentyAtATime() throws Exception {
        AppStart.signIn();
        // Uploads 25 alarm records. Each has its own name, minute and program_id p0 to p24.
        for (int i = 0; i < 25; i++) {
            Clock clock = new Clock().setName("闹钟" + i).setHour(7).setMinute(i);
            HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false,
                    HiCloudSDKWrapper.setVIPPublic(new RecordBody().setContentType("AlarmClock").setDetail_url("0")
                            .setPassback(clock).setProductCode("HISVB").setProgram_id("p" + i).setProvider("0").setWxpushsrc("0")));
        }
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_clock);
        // The result of await is not checked here; the assertEquals after it reports the actual
        // count if the first page is not 20.
        AppStart.await(() -> list.getAdapter().getItemCount() == 20, 10000);
        assertEquals(20, list.getAdapter().getItemCount());
        ((ClockFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment))
                .onLoadMore((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout));
        // One load-more fetches the remaining 5, giving 20 + 5 = 25.
        AppStart.await(() -> list.getAdapter().getItemCount() == 25, 10000);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test // alarms put in above the shown ones: each shows, in order, and a tap reports the alarm tapped
    public void alarmsInsertedAboveShowInOrderAndTapAsShown() {
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class).get();
        ClockAdapter adapter = new ClockAdapter(activity);
        List<ClockResult> records = new ArrayList<>();
        for (String name : new String[]{"起床", "午睡", "早读", "晚安", "午饭"}) {
            ClockResult record = new ClockResult();
            record.passback = new Clock().setName(name);
            records.add(record);
        }
        List<String> tapped = new ArrayList<>();
        adapter.setListener((view, holder, data, position) -> tapped.add(data.passback.name + position));
        // The adapter gets a new list, not a view of records, so its inserts cannot reach back
        // into records.
        adapter.updateData(new ArrayList<>(records.subList(0, 2)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Lays the list out so that rows exist; getChildAt and findViewHolderForAdapterPosition
        // need laid-out children.
        layOut(list);

        // Inserting 早读 and 晚安 at 0 puts them above 起床 and 午睡, in the order given.
        adapter.addDatas(0, records.subList(2, 4));
        layOut(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps only the name, the part before the tab.
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_remind)).getText().toString().split("\t")[0]);
        }
        assertEquals(java.util.Arrays.asList("早读", "晚安", "起床", "午睡"), shown);

        // 午饭 at 0 gives 午饭, 早读, 晚安, 起床, 午睡, which moves 午睡 to position 4.
        adapter.addData(0, records.get(4));
        layOut(list);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The listener gets the name and the current position, so the tap reports 午睡4 and not its
        // first position, 1.
        assertEquals(java.util.Collections.singletonList("午睡4"), tapped);
    }

    private static void layOut(RecyclerView list) {
        // A fixed 480 × 2000 size is enough height for the test's five rows to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }
}
