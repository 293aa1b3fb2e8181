package com.ms.smartsoundbox.smarthome.infraredDevice2;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J33: add an IR TV: type grid, Kookong brand list, then the speaker is asked for its IR socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class DeviceActivityTest {

    private static void click(DeviceActivity activity, int listId, int position) throws Exception {
        assertTrue("list " + listId, await(() -> {
            RecyclerView rv = activity.findViewById(listId);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > position;
        }, 10000));
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tvBrandLeadsToTheSpeakerIrSocketRequest() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        click(activity, R.id.rv_list, 1);          // grid order AC, TV, STB, box: TV (type 2)
        click(activity, R.id.recycler_list, 0);    // first brand of the Kookong list
        // status_type (id 71) 1: the speaker was told PUSH_CMD_TYPE 1 (report the IR socket)
        assertTrue("IR socket requested", await(() -> SpeakerStandIn.get().value(71) == 1, 10000));
    }
}
