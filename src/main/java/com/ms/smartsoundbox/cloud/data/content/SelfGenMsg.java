/*
 * Parses a self-generated notice with a title, text and home id from JSON. The home id is kept as
 * a string and converted only when requested.
 */
package com.ms.smartsoundbox.cloud.data.content;

import org.json.JSONObject;

public class SelfGenMsg extends BaseContentMessage {
    private String TAG = SelfGenMsg.class.getSimpleName();

    private String mTitle;
    private String mText;
    private String mHomeId;

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public long getHomeId() {
        try {
            // Returns -1 when the id was never set or is not a valid long, for example "12a".
            return mHomeId!=null?Long.valueOf(mHomeId):-1;
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    public boolean parseContentMsg(String str) {
        super.parseContentMsg(str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            mTitle = jsonObject.getString("title");
            mText = jsonObject.getString("text");
            mHomeId = jsonObject.getString("homeid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public String toString() {
        return " title:" + mTitle + " text:" + mText + " homeId:" + mHomeId;
    }
}
