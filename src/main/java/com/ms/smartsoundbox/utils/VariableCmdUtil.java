/*
 * Builds control packets for the sound box as JSON arrays of objects with cmdId, cmdParm and
 * cmdOrder, and hands them to postCmd. Each send method first adds header commands for command
 * type, provider, id type and data length. It then cuts a string of digits into chunks of up to 8
 * characters, parses each chunk to an int, and gives the chunks consecutive cmdIds starting at the
 * PUSH_NUM value. cmdOrder is always the 1-based position in the array being built. postCmd
 * refuses to send when the manager reports offline or companion mode; otherwise it sends on an io
 * thread and reports the result on the main thread, either to a callback or as a toast.
 */
package com.ms.smartsoundbox.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists, obtained through init. The context it was created with is handed to
 * CmdUtil and is used by postCmd for manager lookups and toasts.
 */
public class VariableCmdUtil extends CmdUtil {

	//单个分包内数据命令下发最大限制
	private static int SINGLE_PACKGE_MAX_CMD_LEN = 19;
	private final static String TAG = "CmdUtil";
	/**
	 * Holds the shared instance after the first init call.
	 */
	private static VariableCmdUtil util = null;


	private VariableCmdUtil(Context context) {
		super(context);
	}

	/**
	 * Creates the instance lazily on the first call. Later calls ignore their context argument and
	 * return the same object, so the context from the first call stays in use.
	 */
	public static VariableCmdUtil init(Context context) {

		if (util == null) {
			util = new VariableCmdUtil(context);
		}
		return util;
	}



	/**
	 * Sends an album and song pair as one packet with header commands type 2, the given provider
	 * and id type 1. A non-numeric providerId makes Integer.valueOf throw a NumberFormatException,
	 * which is not caught in this method.
	 */
	public void sendJHKAlbumAndSongId(String albumId, String songId, String providerId, CallBack callBack) {
		// JHK的命令
		String data = albumId + "!" + songId;

		int count = 0;

		// From here on, lengths and chunks refer to the encoded string, not to the joined ids.
		data = DataUtil.encodeStr(data);

		//data长度
		int dataSize = data.length();

		// Rounds up to whole 8-character chunks; for example, 20 encoded characters give 2 full
		// chunks plus one partial chunk, so the count is 3.
		int packageCount = dataSize % 8 == 0 ? dataSize / 8 : dataSize / 8 + 1;

		int contentProvider = Integer.valueOf(providerId);
		List<CtrCmd> cmdList = new ArrayList<>();
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 2));
		//提供商
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_PROVIDER, contentProvider));
		//ID名称
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_ID_TYPE, 1));


		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < cmdList.size(); i++) {
			CtrCmd cmd = cmdList.get(i);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				// Using the current array length makes cmdOrder run 1, 2, 3 in insertion order.
				jsonObject.put("cmdOrder", jsonArray.length() + 1);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		try {
			// The length command always comes fourth, after the three headers.
			CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, packageCount);
			JSONObject jsonObject = null;
			jsonObject = new JSONObject();
			jsonObject.put("cmdId", cmd.getCmd());
			jsonObject.put("cmdParm", cmd.getParam());
			jsonObject.put("cmdOrder", jsonArray.length() + 1);
			jsonArray.put(jsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The first data chunk goes under the PUSH_NUM id, and each later chunk uses the next id.
		int pushNum_start_id = CtrCmd.CTR_CMD_ID.PUSH_NUM.getValue();
		do
		{
			int len = data.length() > 8 ? 8 : data.length();
			String eachPushNum = data.substring(0, len);
			int pushNum = 0;

			try {
				Logger.i(TAG, " eachPushNum: " + eachPushNum);
				// A short final chunk is padded with "91" pairs. A 4-character chunk gets two
				// pairs and reaches 8 digits, while a 5-character chunk gets (8-5)/2 = 1 pair and
				// ends at 7 digits.
				if (len < 8) {
					for (int i = 0; i < (8 - len) / 2; i++) {
						eachPushNum += "91";
					}
				}

				// Eight digits always fit in an int. A chunk that fails to parse is logged and
				// skipped, but count still advances, so the next chunk's cmdId is not reused.
				pushNum = Integer.parseInt(eachPushNum);
				try {
					JSONObject jsonObject = null;
					jsonObject = new JSONObject();
					jsonObject.put("cmdId", pushNum_start_id + count);
					jsonObject.put("cmdParm", pushNum);
					jsonObject.put("cmdOrder", jsonArray.length() + 1);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				Logger.e(TAG, " 转换int出错！");
			}

			// A full chunk is cut off the front and the loop stops once nothing is left. A short
			// chunk can only be the last one, so data is set to null to end the loop.
			if (len == 8) {
				data = data.substring(len);
				if (TextUtils.isEmpty(data)) {
					break;
				}
			} else {
				data = null;
			}

			Logger.i(TAG, " cnt: " + count);
			count++;
		} while(data != null);

		Logger.i(TAG, "聚好看新指令集发送数据： " + jsonArray.toString());
		// The caller's callback receives the send result instead of a toast being shown.
		postCmd(jsonArray.toString(), callBack);
	}
	/**
	 * Sends QQ song ids under provider 50007 with id type 3. The ids are not encoded: each whole
	 * id becomes one data command. The length command counts every list entry, including ids that
	 * later fail to parse.
	 */
	public void sendQQMultiSongIds(List<String> songIds, CallBack callBack) {

		List<CtrCmd> cmdList = new ArrayList<>();
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 2));
		//提供商
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_PROVIDER, 50007));
		//ID名称
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_ID_TYPE, 3));


		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < cmdList.size(); i++) {
			CtrCmd cmd = cmdList.get(i);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				jsonObject.put("cmdOrder", jsonArray.length() + 1);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		try {
			CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, songIds.size());
			JSONObject jsonObject = null;
			jsonObject = new JSONObject();
			jsonObject.put("cmdId", cmd.getCmd());
			jsonObject.put("cmdParm", cmd.getParam());
			jsonObject.put("cmdOrder", jsonArray.length() + 1);
			jsonArray.put(jsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int pushNum_start_id = CtrCmd.CTR_CMD_ID.PUSH_NUM.getValue();
		for(int i = 0; i<songIds.size();i++) {
			String songId = songIds.get(i);
			try {
				Logger.e(TAG, " 转换int:" + songId);
				// A non-numeric id is logged and dropped, but its index i still sets the cmdId of
				// the next id.
				int qqId = Integer.valueOf(songId);
				try {
					JSONObject jsonObject = null;
					jsonObject = new JSONObject();
					jsonObject.put("cmdId", pushNum_start_id + i);
					jsonObject.put("cmdParm", qqId);
					jsonObject.put("cmdOrder", jsonArray.length() + 1);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				Logger.e(TAG, " 转换int出错！");
			}
		}
		Logger.i(TAG, " QQ音乐 发送数据: " + jsonArray.toString());
		postCmd(jsonArray.toString(), callBack);
	}

	//音乐收藏
	public void sendCollectMultiSongIds(String providerId, String songIds) {
		// Builds a collect packet with type 6, provider 1 and id type 3.
		List<CtrCmd> cmdList = new ArrayList<>();
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 6));
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_PROVIDER, 1));
		//ID名称
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_ID_TYPE, 3));

		// For the QQ provider, songIds must hold a single numeric id, which is sent as one data
		// command. A null providerId throws a NullPointerException at equals.
		if (providerId.equals(TypeCode.PROVIDER_QQ)) {
			//数据包个数
			cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, 1));
		} else {
			int dataSize = songIds.length();
			// The packet count is taken from the raw length before '?' padding, in units of 4
			// characters; for example, 6 characters give 2.
			int packageCount = dataSize % 4 == 0 ? dataSize / 4 : dataSize / 4 + 1;
			//数据包个数
			cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, packageCount));
		}

		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < cmdList.size(); i++) {
			CtrCmd cmd = cmdList.get(i);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				jsonObject.put("cmdOrder", jsonArray.length() + 1);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		int pushNum_start_id = CtrCmd.CTR_CMD_ID.PUSH_NUM.getValue();
		if(providerId.equals(TypeCode.PROVIDER_QQ)) {
			try {
				Logger.e(TAG, " 转换int:" + songIds);
				int qqId = Integer.valueOf(songIds);
				try {
					JSONObject jsonObject = null;
					jsonObject = new JSONObject();
					jsonObject.put("cmdId", pushNum_start_id);
					jsonObject.put("cmdParm", qqId);
					jsonObject.put("cmdOrder", jsonArray.length() + 1);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				Logger.e(TAG, " 转换int出错！");
			}
			Logger.i(TAG, " QQ collect 发送数据: " + jsonArray.toString());
		} else {
			// Pads with '?' to a multiple of 4 before encoding; for example, a length of 6 gets
			// "??" and becomes 8.
			if (songIds.length() % 4 == 1) {
				songIds += "???";
			} else if (songIds.length() % 4 == 2) {
				songIds += "??";
			} else if (songIds.length() % 4 == 3) {
				songIds += "?";
			}
			String data = DataUtil.encodeStr(songIds);

			// The whole chunk loop sits in one try block, so the first chunk that fails to parse
			// stops all remaining chunks. Chunks already added are still posted.
			try {
				int count = 0;
				do {
					String subData = null;
					// Takes the first 8 characters and keeps the rest for the next pass. A shorter
					// last chunk is parsed as it is, without padding.
					if (data.length() > 8) {
						subData = data.substring(8);
						data = data.substring(0, 8);
					}

					int ids = Integer.valueOf(data);

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("cmdId", pushNum_start_id + count);
					jsonObject.put("cmdParm", ids);
					jsonObject.put("cmdOrder", jsonArray.length() + 1);
					jsonArray.put(jsonObject);
					count++;

					if (subData != null) {
						data = subData;
					} else {
						break;
					}
				}
				while (true);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				Logger.e(TAG, " 转换int出错！");
			}
			Logger.i(TAG, " migu collect 发送数据: " + jsonArray.toString());
		}

		// With no callback, postCmd reports the outcome as a toast.
		postCmd(jsonArray.toString(), null);
	}


	//audioType: true-专辑id ； false所有音频id ; sendDataObjList: 所有需要发送的数据对象 每个对象封装了一些信息：当前包索引 总包数
	public void sendMIGUMultiSongIds(boolean audioType, List<DataUtil.MIGUSendDataObj> sendDataObjList) {

		// Each element of sendDataObjList becomes its own JSON array and post. These three header
		// commands are shared and copied into every packet.
		List<CtrCmd> cmdList = new ArrayList<>();
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 2));
		//提供商
		cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_PROVIDER, 50003));
		if (audioType) {
			cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_ID_TYPE, 2));
		} else {
			cmdList.add(new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_ID_TYPE, 3));
		}

		// Packets are built and posted in list order. Each one restarts cmdOrder at 1 and its data
		// cmdIds at PUSH_NUM.
		for (int n = 0; n < sendDataObjList.size(); n++) {

			JSONArray jsonArray = new JSONArray();

			for (int i = 0; i < cmdList.size(); i++) {
				CtrCmd cmd = cmdList.get(i);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("cmdId", cmd.getCmd());
					jsonObject.put("cmdParm", cmd.getParam());
					jsonObject.put("cmdOrder", jsonArray.length() + 1);
					jsonArray.put(jsonObject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			DataUtil.MIGUSendDataObj sendDataObj = sendDataObjList.get(n);
			//封装数据
			try {
				//总包数
				String totalPackageNum = String.valueOf(sendDataObj.totalPackageNum);

				//当前包度量: 长度+ 总包数+当前包索引
				String packageNumStr = String.valueOf(totalPackageNum.length()) + totalPackageNum + String.valueOf(sendDataObj.currentPackageNum);
				// Joins the digit count of the total, the total and the current index; for
				// example, total 12 and current 3 give "2"+"12"+"3", which is 2123. A
				// NumberFormatException here is not caught and leaves the method.
				CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PACKGE_NUM, Integer.valueOf(packageNumStr));
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				jsonObject.put("cmdOrder", jsonArray.length() + 1);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String currenPackageContent = sendDataObj.currenPackageContent;

			int dataSize = currenPackageContent.length();
			//命令数据包数
			int packageCount = dataSize % 8 == 0 ? dataSize / 8 : dataSize / 8 + 1;
			try {
				CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, packageCount);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				jsonObject.put("cmdOrder", jsonArray.length() + 1);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			int pushNum_start_id = CtrCmd.CTR_CMD_ID.PUSH_NUM.getValue();
			int count = 0;
			do {
				//不足8位时用"91"补齐
				int len = currenPackageContent.length() > 8 ? 8 : currenPackageContent.length();
				String eachPushNum = currenPackageContent.substring(0, len);
				int pushNum = 0;
				try {
					Logger.i(TAG, " eachPushNum: " + eachPushNum);
					// Uses the same "91" padding rule as the album and song push, so a short tail
					// of odd length ends one digit short of 8.
					if (len < 8) {
						for (int i = 0; i < (8 - len) / 2; i++) {
							eachPushNum += "91";
						}
					}

					pushNum = Integer.parseInt(eachPushNum);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("cmdId", pushNum_start_id + count);
						jsonObject.put("cmdParm", pushNum);
						jsonObject.put("cmdOrder", jsonArray.length() + 1);
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (NumberFormatException e) {
					Logger.e(TAG, " 转换int出错！");
				}

				if (len == 8) {
					currenPackageContent = currenPackageContent.substring(len);
					if (TextUtils.isEmpty(currenPackageContent)) {
						break;
					}
				} else {
					currenPackageContent = null;
				}
				Logger.i(TAG, " cnt: " + count);
				count++;
			} while (currenPackageContent != null);
			Logger.d("TAGMIGU", jsonArray.toString());
			// postCmdDelay sleeps on the calling thread, and the waits add up across packets:
			// packet n waits n seconds after packet n-1 is posted. For 3 packets, sends are
			// scheduled at about 0, 1 and 3 seconds, and the caller is blocked for 3 seconds in
			// total.
			postCmdDelay(jsonArray.toString(),n*1000, null);
		}

	}


	//根据命令数据结构的最大单包命令数量对命令数据封包处理
	public void sendVariableLengthCmd(List<CtrCmd> cmdList, String data) {

		// The data must already be a digit string: it is neither encoded nor padded here.
		int dataSize = data.length();
		// The number of 8-character data commands across all packets. Every packet carries this
		// same total.
		int packageCount = dataSize % 8 == 0 ? dataSize / 8 : dataSize / 8 + 1;
		// The number of packets, each holding up to SINGLE_PACKGE_MAX_CMD_LEN (19) data commands,
		// which is 152 characters. For example, 400 characters give 400/152 = 2 plus 1 for the
		// remainder, so 3 packets; 152 characters give exactly 1; under 152 characters always give
		// 1.
		int packageNum = (data.length() / (SINGLE_PACKGE_MAX_CMD_LEN * 8));
		if (data.length() < (SINGLE_PACKGE_MAX_CMD_LEN * 8)) {
			packageNum = 1;
		} else {
			if (data.length() % (SINGLE_PACKGE_MAX_CMD_LEN * 8) != 0) {
				packageNum += 1;
			}
		}
		// Holds one JSON string per packet; the strings are posted in index order at the end.
		String[] cmdArray = new String[packageNum];
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < cmdList.size(); i++) {
			CtrCmd cmd = cmdList.get(i);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				// jsonArray starts empty, so i + 1 matches the array position.
				jsonObject.put("cmdOrder", i + 1);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// Data commands collect here without cmdOrder. Each one gets its order when it is copied
		// into its packet.
		JSONArray packageJsonArray = new JSONArray();
		int pushNum_start_id = CtrCmd.CTR_CMD_ID.PUSH_NUM.getValue();
		int count = 0;
		do {
			int len = data.length() > 8 ? 8 : data.length();
			String eachPushNum = data.substring(0, len);
			int pushNum = 0;
			try {
				Logger.i(TAG, " eachPushNum: " + eachPushNum);
				pushNum = Integer.parseInt(eachPushNum);
				try {
					JSONObject jsonObject = null;
					jsonObject = new JSONObject();
					jsonObject.put("cmdId", pushNum_start_id + count);
					jsonObject.put("cmdParm", pushNum);
					packageJsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				Logger.e(TAG, " 转换int出错！");
			}

			if (len == 8) {
				data = data.substring(len);
				if (TextUtils.isEmpty(data)) {
					// This break happens before count++ and the packet check, so when the data
					// ends on a full chunk, the last packet is never closed inside the loop and
					// the block after the loop builds it. With 304 characters, packet 1 closes at
					// count 19, while chunk 38 breaks at count 37 and leaves packet 2 to the final
					// block.
					break;
				}
			} else {
				data = null;
			}

			Logger.i(TAG, " cnt: " + count);
			count++;

			// A packet is closed here only after a 19th chunk that still leaves data behind.
			if (count >= SINGLE_PACKGE_MAX_CMD_LEN) {
				if (count % SINGLE_PACKGE_MAX_CMD_LEN == 0) {
					// 数据命令 和 数据包命令
					JSONArray jsonArray1 = new JSONArray();
					for (int j = 0; j < jsonArray.length(); j++) {
						try {
							jsonArray1.put(jsonArray.get(j));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					//数据命令 + 数据包命令
					try {
						CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, packageCount);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("cmdId", cmd.getCmd());
						jsonObject.put("cmdParm", cmd.getParam());
						jsonObject.put("cmdOrder", jsonArray1.length() + 1);
						jsonArray1.put(jsonObject);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// 数据命令 + 数据包命令 + 分包命令
					String packgeNum = String.valueOf(packageNum) + ";";
					packgeNum += count / SINGLE_PACKGE_MAX_CMD_LEN;
					Logger.i(TAG, " 分包拼接原始串：" + packgeNum);

					int packgeNumInt = Integer.valueOf(DataUtil.encodeStr(packgeNum));
					try {
						CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PACKGE_NUM, packgeNumInt);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("cmdId", cmd.getCmd());
						jsonObject.put("cmdParm", cmd.getParam());
						jsonObject.put("cmdOrder", jsonArray1.length() + 1);
						jsonArray1.put(jsonObject);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// 数据命令 + 数据包命令 + 分包命令 + 有效数据命令
					for (int j = count - SINGLE_PACKGE_MAX_CMD_LEN; j < packageJsonArray.length(); j++) {
						try {

							JSONObject jsonObject1 = (JSONObject) packageJsonArray.get(j);
							jsonObject1.put("cmdOrder", jsonArray1.length() + 1);
							jsonArray1.put(packageJsonArray.get(j));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					Logger.i(TAG, " current package: " + count / SINGLE_PACKGE_MAX_CMD_LEN);
					// count/19 is the 1-based packet number, so subtracting 1 gives the array
					// slot.
					cmdArray[(count / SINGLE_PACKGE_MAX_CMD_LEN) - 1] = jsonArray1.toString();
				}

			}
		} while (data != null);

		// The last packet is still empty whenever the data did not end right after a closed packet
		// with more data following, which is always the case for the final packet. It is built
		// here from the remaining commands.
		if (cmdArray[packageNum - 1] == null) {
			//数据命令 和 数据包命令
			JSONArray jsonArray1 = new JSONArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonArray1.put(jsonArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			//数据命令、数据包命令
			try {
				CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, packageCount);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				jsonObject.put("cmdOrder", jsonArray1.length() + 1);
				jsonArray1.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 数据命令 + 数据包命令 + 分包命令
			String packgeNum = String.valueOf(packageNum) + ";";
			packgeNum += packageNum;
			Logger.i(TAG, " 分包拼接原始串：" + packgeNum);

			int packgeNumInt = Integer.valueOf(DataUtil.encodeStr(packgeNum));
			try {
				CtrCmd cmd = new CtrCmd(CtrCmd.CTR_CMD_ID.PACKGE_NUM, packgeNumInt);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				jsonObject.put("cmdOrder", jsonArray1.length() + 1);
				jsonArray1.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 数据命令 + 数据包命令 + 分包命令 + 有效数据命令
			for (int i = SINGLE_PACKGE_MAX_CMD_LEN * (packageNum - 1); i < packageJsonArray.length(); i++) {
				try {
					JSONObject jsonObject1 = (JSONObject) packageJsonArray.get(i);
					jsonObject1.put("cmdOrder", jsonArray1.length() + 1);
					jsonArray1.put(packageJsonArray.get(i));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			Logger.i(TAG, " current package: " + packageNum);
			cmdArray[packageNum - 1] = jsonArray1.toString();
		}
		// Each packet is scheduled separately through postCmd with no callback, so each packet's
		// result is shown as its own toast.
		for (String packageCmd : cmdArray) {
			postCmd(packageCmd, null);
		}
	}

	/**
	 * Blocks the calling thread for time milliseconds before posting. If the sleep is interrupted,
	 * the stack trace is printed and the command is posted at once. The log shows whole seconds
	 * because of integer division.
	 */
	public void postCmdDelay(String cmd,int time,CallBack callBack) {
		if(time > 0){
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.i(TAG, " 延时："+time/1000+"秒发送MIGU歌单");
		Logger.i(TAG, " MIGU 歌单发送数据: " + cmd);
		postCmd(cmd, callBack);

	}

	/**
	 * Returns false when sending is refused up front, and true once the send has been scheduled.
	 * True does not mean the box accepted the command: the real result goes to the callback or a
	 * toast.
	 */
	public boolean postCmd(String cmd, CallBack callBack) {

		// When offline, a toast appears only if the context is an Activity. The callback gets
		// false right away on the caller's thread.
		if(!SmartHomeMgrJhl.getInstance(mContext).isOnline) {
			if (mContext instanceof Activity)
				((Activity) mContext).runOnUiThread(() -> ToastUtil.showToast(mContext,(mContext.getResources().getString(R.string.offline))));

			if (callBack != null) {
				callBack.run(false);
			}
			return false;
		}

		// In companion mode too the method returns false before anything is scheduled.
		if (SmartHomeMgrJhl.getInstance(mContext).isTvCompanionModle) {
			//伴侣模式下不允许发送指令
			if (mContext instanceof Activity)
				((Activity) mContext).runOnUiThread(() -> ToastUtil.showToast(mContext,(mContext.getResources().getString(R.string.tvcompanion_mode))));

			if (callBack != null) {
				callBack.run(false);
			}
			return false;
		}

		// The blocking send runs on an io scheduler thread, and the result is delivered on the
		// main thread.
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
				boolean result = SmartHomeMgrJhl.getInstance(mContext).sendLogicCTLCmdJsonToSoundBox(cmd);
				e.onNext(result);
				e.onComplete();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
							 @Override
							 public void accept(Boolean aBoolean) throws Exception {
								 // A callback replaces all toasts, so callers that pass one must
								 // report the outcome themselves.
								 if (callBack != null) {
									 callBack.run(aBoolean);
								 } else {
									 if (aBoolean) {
										 ToastUtil.showToast(mContext,R.string.sendsuccess);
									 } else {
										 // After a failed send, the manager's current error code
										 // chooses the message: 1004 shows the unbinding message,
										 // 1005 shows the offline text, and any other code shows
										 // the generic failure text.
										 int errorCode = SmartHomeMgrJhl.getInstance(mContext).mErrorCode;
										 if(errorCode == 1004) {
											 ToastUtil.showToast(mContext, "音箱已被解除绑定，请重新配置音箱");
										 } else if(errorCode == 1005) {
										 	ToastUtil.showToast(mContext, R.string.offline);
										 } else {
											 ToastUtil.showToast(mContext, R.string.sendfailed);
										 }
									 }
								 }
							 }
						 }
		);
		return true;

	}


	public void sendPassbackListSongId(String typeId, @IntRange(from = 1, to = 2) int singerType,
									   String singerId, String countryId, String index) {
		List<CtrCmd> cmdList = new ArrayList<>();
		CtrCmd cmd_1 = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 7);
		cmdList.add(cmd_1);

		CtrCmd cmd_3 = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CONTENT_ID_TYPE, 4);
		cmdList.add(cmd_3);

		// For example, typeId "1", singerType 2, no singerId, countryId "3" and no index give
		// "1!2!3". That has length 5, gets "???" added, and becomes "1!2!3???", which is 8
		// characters.
		String id_param = typeId + "!" + singerType;

		if (singerId != null && !singerId.isEmpty()) {
			id_param += "!" + singerId;
		}

		// String concatenation turns a null countryId into the text "null".
		id_param += "!" + countryId;

		if (index != null && !index.isEmpty()) {
			id_param += "?" + index;
		}

		if (id_param.length() % 4 == 1) {
			id_param += "???";
		} else if (id_param.length() % 4 == 2) {
			id_param += "??";
		} else if (id_param.length() % 4 == 3) {
			id_param += "?";
		}

		// The length command is the encoded length rounded up to 8-character chunks, and it is
		// added as the third header.
		String data = DataUtil.encodeStr(id_param);
		int len = data.length();
		if (len % 8 == 0) {
			CtrCmd cmd_2 = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, len / 8);
			cmdList.add(cmd_2);
		} else {
			CtrCmd cmd_2 = new CtrCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_LENGTH, (len / 8) + 1);
			cmdList.add(cmd_2);
		}

		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < cmdList.size(); i++) {
			CtrCmd cmd = cmdList.get(i);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("cmdId", cmd.getCmd());
				jsonObject.put("cmdParm", cmd.getParam());
				jsonObject.put("cmdOrder", jsonArray.length() + 1);
				jsonArray.put(jsonObject);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		int pushNum_start_id = CtrCmd.CTR_CMD_ID.PUSH_NUM.getValue();
		int count = 0;
		// Chunks are taken 8 characters at a time, and the last one is not padded. A parse or JSON
		// error breaks out of the loop, but the chunks added so far are still posted.
		do {
			try {
				String subData = null;
				if (data.length() > 8) {
					subData = data.substring(8);
					data = data.substring(0, 8);
				}

				int ids = Integer.valueOf(data);

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("cmdId", pushNum_start_id + count);
				jsonObject.put("cmdParm", ids);
				jsonObject.put("cmdOrder", jsonArray.length() + 1);
				jsonArray.put(jsonObject);

				count++;

				if (subData != null) {
					data = subData;
				} else {
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				break;
			} catch (NumberFormatException e) {
				Logger.e(TAG, " 转换int出错！");
				break;
			}
		}
		while (true);

		Logger.i(TAG, " passback 发送数据: " + jsonArray.toString());

		// With no callback, the result is reported as a toast.
		postCmd(jsonArray.toString(), null);
	}
}
