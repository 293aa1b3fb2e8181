/*
 * Turns the JSON text of a push message into its header fields plus a typed content object, or
 * wraps an already built content object. The text constructor reads twelve string headers and then
 * reads "content". It lets getMessageByFormateId pick the content class from formatId, and that
 * object then parses the content string itself. Any parse failure is caught and printed, leaving
 * the message partly filled.
 */
package com.ms.smartsoundbox.cloud.data;

import com.ms.smartsoundbox.cloud.data.content.BaseContentMessage;
import com.ms.smartsoundbox.cloud.data.content.CommandRespMsg;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.cloud.data.content.SelfGenMsg;
import com.ms.smartsoundbox.cloud.data.content.WarningMsg;
import com.ms.smartsoundbox.cloud.data.content.WifiStateMsg;

import org.json.JSONObject;

public class PushMessage {

    // 数据格式编号（formatId）
    private String mFormateId;
    // 消息类型（msgType）
    private String mMsgType;
    // 是否强制提示（forceRemind）
    private String mForceRemind;
    // 消息过期时间（expireTime）
    private String mExpireTime;
    // 消息发送开始时间（startTime）
    private String mStartTime;
    // 用户消息ID（customerMsgId）
    private String mCustomerMsgId;
    // 消息ID（msgId）
    private String mMsgId;
    // 是否一定送达（shouldArrirved）
    private String mShouldArrived;
    // 消息级别（msgLevel）
    private String mMsgLevel;
    // 消息目标类型（msgOwnerType）
    private String mMsgOwnerType;
    // 消息目标Id（msgOwnerId）
    private String mMsgOwnerId;
    // 消息类型编号（msgTypeCode）
    private String mMsgTypeCode;

    public String getMsgTypeCode(){
    	return mMsgTypeCode;
    }
    
    private BaseContentMessage mContentMessage;

    /**
     * Sets only the content; every header field stays null, so getMsgTypeCode returns null for
     * such a message.
     */
    public PushMessage(BaseContentMessage contentMsg) {
    	mContentMessage = contentMsg;
    }
    
    /**
     * Keys are read in this order, and getString throws for a missing key. A failure keeps the
     * fields read before it, leaves later ones null and never reaches content parsing. Null text
     * leaves everything null.
     */
    public PushMessage(String txtContent) {
    	if(txtContent == null) return;
    	try {
    		JSONObject jsonObject = new JSONObject(txtContent);
    		mFormateId = jsonObject.getString("formatId");
    		mMsgType = jsonObject.getString("msgType");
    		mForceRemind = jsonObject.getString("forceRemind");
    		mExpireTime = jsonObject.getString("expireTime");
    		mStartTime = jsonObject.getString("startTime");
    		mCustomerMsgId = jsonObject.getString("customerMsgId");
    		mMsgId = jsonObject.getString("msgId");
    		mShouldArrived = jsonObject.getString("shouldArrirved");
    		mMsgLevel = jsonObject.getString("msgLevel");
    		mMsgOwnerType = jsonObject.getString("msgOwnerType");
    		mMsgOwnerId = jsonObject.getString("msgOwnerId");
    		mMsgTypeCode = jsonObject.getString("msgTypeCode");
    		String contentStr = jsonObject.getString("content");
    		if(contentStr != null) {
    			// Content is parsed only when formatId names a handled format; otherwise the
    			// content string is dropped and getContentMessage returns null.
    			mContentMessage = getMessageByFormateId(mFormateId);
    			if(mContentMessage != null) {
    				mContentMessage.parseContentMsg(contentStr);
    			}
    		}
    	} catch (Exception e) {
    		// Printed and swallowed, so the constructor returns normally; callers must check
    		// fields and content for null.
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns a new, empty content object per call, and the two warning formats share WarningMsg.
     * Picture-text, text, interaction, unknown and null formats all fall through to null.
     */
    private BaseContentMessage getMessageByFormateId(String formateId) {
    	if(formateId != null) {
    		if(ActionData.ACTION_COMMAND_RESP_MSG.equals(formateId)) {
    			return new CommandRespMsg();
    		} else if(ActionData.ACTION_DEV_STATUS_MSG.equals(formateId)) {
    			return new DevStatusMsg();
    		} else if(ActionData.ACTION_PIC_TEXT_MSG.equals(formateId)) {
    		} else if(ActionData.ACTION_SELF_GEN_MSG.equals(formateId)) {
    			return new SelfGenMsg();
    		} else if(ActionData.ACTION_TEXT_MSG.equals(formateId)) {
    		} else if(ActionData.ACTION_WARNING_MSG.equals(formateId) || ActionData.ACTION_OTHERDEV_WARNING_MSG.equals(formateId)) {
    			return new WarningMsg();
    		} else if(ActionData.ACTION_WIFI_STATE_MSG.equals(formateId)) {
    			return new WifiStateMsg();
    		} else if(ActionData.ACTION_INTERACTION_MSG.equals(formateId)) {
    		}
    	}
    	
    	return null;
    }
    
    public BaseContentMessage getContentMessage() {
    	return mContentMessage;
    }
    
    @Override
    public String toString() {
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append(" formateId:").append(mFormateId);
    	stringBuilder.append(" msgType:").append(mMsgType);
    	stringBuilder.append(" msgTypeCode:").append(mMsgTypeCode);
    	// Appends the content object's own text, or "null" when there is none.
    	stringBuilder.append(mContentMessage);
    	
    	return stringBuilder.toString();
    }
}
