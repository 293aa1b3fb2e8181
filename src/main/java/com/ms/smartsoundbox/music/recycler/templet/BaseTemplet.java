/*
 * Base for list row templates, holding the Activity they inflate into and start screens from. The
 * sendCmd overloads pass a Tile or SearchInfo to a CmdUtil set up for that Activity. The inner
 * MoreListener handles a template's "more" button: it ignores rapid repeat clicks, then opens
 * MusicMoreActivity with the column and the nav and side-bar context as intent extras.
 */
package com.ms.smartsoundbox.music.recycler.templet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.MusicMoreActivity;
import com.ms.smartsoundbox.music.bean.SearchInfo;
import com.ms.smartsoundbox.utils.CmdUtil;

public class BaseTemplet {

    public BaseTemplet(Activity activity) {
        mActivity = activity;
    }

    /**
     * Set once by the constructor and used by subclasses for image loading, starting activities
     * and CmdUtil.
     */
    public Activity mActivity;

    /**
     * CmdUtil.init is called with the Activity on each send, before the item is forwarded.
     */
    public void sendCmd(Tile item) {
        CmdUtil.init(mActivity).sendCmd(item);
    }

    public void sendCmd(SearchInfo info) {
        CmdUtil.init(mActivity).sendCmd(info);
    }

    /**
     * Inner class, so each instance reads the enclosing template's mActivity when clicked.
     */
    public class MoreListener implements View.OnClickListener {
        /**
         * 模板更多 监听点击事件
         */
        private long timeClick;
        private Column column;
        private long navID;
        private String navName;
        private long sideBarID;
        private String sideBarName;

        public MoreListener(Column Column, long navId, String navName, long sideBarId, String sideBarName) {
            this.column = Column;
            this.navID = navId;
            this.navName = navName;
            this.sideBarID = sideBarId;
            this.sideBarName = sideBarName;
        }
        @Override
        public void onClick(View view) {
            // timeClick starts at 0, so the first click always passes. A rejected click also
            // updates timeClick, so taps keep being dropped while each comes within 500 ms of the
            // one before. Example: taps at 0, 300 and 700 ms open the screen once, since 700 − 300
            // = 400 < 500.
            if (System.currentTimeMillis() - timeClick < 500) {
                timeClick = System.currentTimeMillis();
                return;/** 防止重复点击*/
            } else {
                timeClick = System.currentTimeMillis();
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, MusicMoreActivity.class);
            // Column is passed whole as the "data" extra, so it must be Serializable or Parcelable
            // for putExtra to accept it.
            intent.putExtra("data", column);
            intent.putExtra("navID",navID);
            intent.putExtra("navName", navName);
            intent.putExtra("sideBarID", sideBarID);
            intent.putExtra("sideBarName", sideBarName);
            mActivity.startActivity(intent);
        }
    }
}
