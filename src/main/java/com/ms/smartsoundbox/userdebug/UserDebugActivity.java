/*
 * Debug screen that dumps every shared-preferences entry into one text view, one "key value" pair
 * per line, under a fixed title; back closes it.
 */
package com.ms.smartsoundbox.userdebug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;

import java.util.Map;

public class UserDebugActivity extends AppCompatActivity implements View.OnClickListener {

    TextView mDebugContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_debug);

        TextView tv = findViewById(R.id.tv_title);
        tv.setText("示例音箱DEBUG信息");

        findViewById(R.id.btn_back).setOnClickListener(this);

        mDebugContent = findViewById(R.id.debug_content);
        mDebugContent.setText(getDebugContent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the light status bar flag as the only system UI flag, so the icons draw dark on the
        // white bar set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
    }

    /**
     * An empty preferences file gives an empty string. Lines follow the map's iteration order, and
     * nothing here sorts them.
     */
    private String getDebugContent() {
        String content = "";
        Map<String, ?> map = SharePreferencesUtil.getPreferences().getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            content += entry.getKey() + " " + entry.getValue() + "\n";
        }

        return content;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
