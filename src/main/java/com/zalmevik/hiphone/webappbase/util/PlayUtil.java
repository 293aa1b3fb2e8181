/*
 * Turns a video item into a playable Uri. It picks one of the item's play ways by quality, takes
 * the stream URL from it, then rewrites or wraps that URL according to the video type.
 * getPlayVideo drives the path: it stores the type and calls getPlayParams, which chooses the play
 * way and sets the real play URL; for EDU that URL is read from play params that are
 * Base64-decoded and RC4-decrypted. getPlayVideo then either signs the URL with wsSecret and
 * wsTime through getAntiStealingLink or hands it to WasuVodController. A single lazily built
 * instance keeps the last chosen quality and type, and the app signature string is cached in a
 * static field shared across calls.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hicloud.edca.mobile.JniUtils;
import com.zalmevik.hiphone.webappbase.bean.Play_ways;
import com.zalmevik.hiphone.webappbase.bean.VideoTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.wasu.vod.WasuVodController;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONObject;

public class PlayUtil {

    private static final String TAG = PlayUtil.class.getSimpleName();

    /**
     * Query parameter that is removed when a URL already signed is signed again.
     */
    private static final String KEY_KEEPTIME = "keeptime";

    /**
     * Names of the query parameters that carry the hash and the hex timestamp.
     */
    private static final String KEY_SECRET = "wsSecret";
    private static final String KEY_TIME = "wsTime";

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile PlayUtil sPlayUtil;
    /**
     * App signature string, fetched by getSignonString the first time it is needed and then
     * reused; if it is empty, the next signing attempt fetches it again.
     */
    private static String sSignStr;

    /**
     * Preferred quality. It starts from settings and is overwritten with the quality of each play
     * way that gets chosen, so later choices follow the last one.
     */
    private int mVideoQulity = 0;
    private int mVideoQulityIndex = 0;
    /**
     * Set by getPlayVideo before getPlayParams runs, because getPlayParams reads it to decide how
     * the URL is extracted.
     */
    private VideoTypeEnum mVideoType;

    private static Context mContext;

    private PlayUtil(Context context) {
        // Only the application context is kept, so the static field never holds an activity.
        mContext = context.getApplicationContext();
        if (mVideoQulity == 0) {
            mVideoQulity = SettingUtils.getDefaultVideoQuality(mContext);
        }
        Log.d(TAG,"Videoqulity is:" + mVideoQulity);
    }

    /**
     * Only the context passed on the first call is used; contexts passed later are ignored.
     */
    public static PlayUtil getInstance(Context context) {
        if (sPlayUtil == null) {
            synchronized (PlayUtil.class) {
                if (sPlayUtil == null) {
                    sPlayUtil = new PlayUtil(context);
                }
            }
        }
        return sPlayUtil;
    }

    private void getSignonString() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is used, as uppercase text. On any failure the string is
            // left empty, and signing goes on without a secret.
            sSignStr = packageInfo.signatures[0].toCharsString().toUpperCase();
            Log.i(TAG, sSignStr);
        } catch (Exception e) {
            e.printStackTrace();
            sSignStr = "";
        }
    }

    public Videos getPlayVideo(Videos video , VideoTypeEnum type) {
        Log.i(TAG, "getPlayVideo videoType:" + type);

        // Must be set before getPlayParams, which branches on it.
        mVideoType = type;

        Videos videos = getPlayParams(video);
        if (videos == null) {
            Log.w(TAG, "getPlayVideo: no play params");
            return null;
        }
        if (mVideoType == VideoTypeEnum.EDU) {
            // EDU URLs are cleaned and signed with no try block, so an exception thrown while
            // signing reaches the caller; the REAL_URL branch below does the same work but catches
            // it.
            videos.setRealPlayUri(getAntiStealingLink(setVideoPath(videos.getRealPlayUrl())));
        }else if (mVideoType == VideoTypeEnum.WASU) {
            try {
                // For WASU the raw URL goes to WasuVodController as MP4, and the path it returns
                // becomes the play Uri. If this throws, the Uri stays unset.
                String path = WasuVodController.getInstance(mContext).create(videos.getRealPlayUrl(), "", "", "", "", WasuVodController.VODFORMAT.MP4);
                Log.i(TAG, "wasuUrl:" + path);
                videos.setRealPlayUri(Uri.parse(path));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }else if (mVideoType == VideoTypeEnum.REAL_URL) {
            try {
                videos.setRealPlayUri(getAntiStealingLink(setVideoPath(videos.getRealPlayUrl())));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any other type returns with only the real play URL that getPlayParams set.
        return videos;
    }

    public Uri setVideoPath(String videoPath) {
        Log.d(TAG, "setVideoPath,the first path: " + videoPath);
        Uri uri = null;
        if(!TextUtils.isEmpty(videoPath)) {
            // Every space is stripped before parsing; an empty or null path yields an empty Uri.
            String path = videoPath.replaceAll(" ","");
            if(path.contains("?")) {
                Log.d(TAG,"videourl has some params");
            }
            uri = Uri.parse(path);
        } else {
            uri = Uri.parse("");
        }
        return uri;
    }

    public Videos getPlayParams(Videos video) {

        if (video == null) {
            return null;
        }

        Play_ways mCurrentPlayWays = video.getCurrentPlayWays();
        Play_ways[] mPlayWays = video.getPlay_ways();
        // A play way already chosen on the item is kept; the search runs only when none is set
        // yet.
        if (mCurrentPlayWays == null && mPlayWays != null) {
            Arrays.sort(mPlayWays);

            Log.d(TAG,"mCurrentVideo.getPlay_ways().length :" + mPlayWays.length);
            for (int i = 0; i < mPlayWays.length; i++) {

                if(mPlayWays[i] != null){
                    Log.d(TAG,"mCurrentVideo.getPlay_ways()[i] videoqulity: "+mPlayWays[i].getVideo_quality());
                }
                // An exact match with the preferred quality wins and stops the search. Until then,
                // the last play way of quality 11 seen is held as a fallback. For qualities 5, 11,
                // 20 and a preference of 20, index 1 holds 11 and index 2 replaces it with 20;
                // with a preference of 0 the result is 11.
                if (mPlayWays[i] != null && mPlayWays[i].getVideo_quality() == mVideoQulity) {
                    mCurrentPlayWays = mPlayWays[i];
                    break;
                }
                if (mPlayWays[i] != null && mPlayWays[i].getVideo_quality() == 11) {
                    Log.d(TAG,"the default quality define is 0,setting not got,server not give,set play quality is 11");
                    mCurrentPlayWays  = mPlayWays[i];
                }
            }

            // With neither a match nor a quality 11, the first play way after sorting is taken.
            if (mCurrentPlayWays == null && mPlayWays.length > 0) {
                mCurrentPlayWays = mPlayWays[0];
            }
        }

        // Without any play way there is nothing to play, and the caller gets null.
        if (mCurrentPlayWays == null){
            return null;
        }

        video.setCurrentPlayWays(mCurrentPlayWays);

        Log.d(TAG,"Videoqulity is:" + mVideoQulity + "  ,tmpways videoqulity is:"+mCurrentPlayWays.getVideo_quality());
        mVideoQulity =  mCurrentPlayWays.getVideo_quality();

        if (mVideoType == VideoTypeEnum.EDU){
            String originalData =  mCurrentPlayWays.getVideo_play_param();
            // EDU play params are Base64 text holding RC4-encrypted JSON; after decryption only
            // the url field is read, and a parse failure leaves the real URL empty.
            String playParams = securityRC4(originalData);
            Log.d(TAG,"getPlayParams,play params is :" + playParams);

            String res = "";
            try{
                JSONObject jsonObject = new JSONObject(playParams);
                res = jsonObject.optString("url");
            }catch (Exception e){
                e.printStackTrace();
            }
            video.setRealPlayUrl(res);
        }else {
            // Every other type uses the play way's URL as given.
            video.setRealPlayUrl(mCurrentPlayWays.getVideo_play_url());
        }
        return video;
    }

    public Uri getAntiStealingLink(Uri uri) {
        Log.d(TAG,"add anti-stealing_link  start---------------------------");

        long time = JniUtils.getNowInSeconds();
        Log.i(TAG, "time is :" + time);
        // The current time in seconds from JniUtils is written in hex, so 255 becomes "ff". This
        // string is both hashed and sent as wsTime.
        String strTime = Long.toHexString(time);
        if(TextUtils.isEmpty(sSignStr)) {
            getSignonString();
        }

        String secret = "";
        Log.i(TAG, "getPlayParams sSignStr is :" + sSignStr);

        if(!TextUtils.isEmpty(sSignStr)) {
            // The secret comes from JniUtils given the signature string; without a signature the
            // secret stays empty and the hash is built without it.
            secret = JniUtils.getSecurityFlag(sSignStr);
        }

        Log.i(TAG, "getPlayParams security is set :" + !TextUtils.isEmpty(secret));
        if(TextUtils.isEmpty(secret)) {
            Log.i(TAG, "getPlayParams security is null");
        }

        Log.d(TAG, "openVideo,uri.getPath():" + uri.getPath() + "    uri.toString()" + uri.toString()
                + "   uri.getHost():" + uri.getHost());
        // The hash input is the secret, the URI path and the hex time; the host and the query are
        // not part of it.
        String newMD5 = JniUtils.md5(secret + uri.getPath() + strTime);

        String newPath = "";
        String curPath = uri.toString();
        if(!TextUtils.isEmpty(curPath)) {
            // A URL that already carries wsSecret gets new wsSecret and wsTime values and loses
            // keeptime, instead of receiving a second copy of the parameters.
            if(curPath.contains(KEY_SECRET+"=")) {
                newPath = EduCommonUtils.replaceURLParamValue(uri.toString(), KEY_SECRET, newMD5);
                Log.d(TAG, "after replace wsSecret,url is : " + newPath);

                newPath = EduCommonUtils.replaceURLParamValue(newPath, KEY_TIME, strTime);
                Log.d(TAG,"after replace wsSecret and wsTime,url is : "+newPath);
                if(curPath.contains(KEY_KEEPTIME+"=")) {
                    newPath = EduCommonUtils.deleteURLParamValue(newPath,KEY_KEEPTIME);
                    Log.d(TAG ,"after replace wsSecret and wsTime,and delete keeptime,url is : "+newPath);
                }
            }else {
                StringBuilder sb = new StringBuilder();
                // Otherwise both parameters are appended. They are joined with '&' when a query
                // already exists, reusing a trailing '&', or started with '?' when none exists, so
                // a path ending in .mp4 becomes .mp4?wsSecret=<hash>&wsTime=ff.
                if(curPath.contains("?")) {
                    if(curPath.endsWith("&")) {
                        sb.append(curPath);
                        sb.append(KEY_SECRET + "=");
                        sb.append(newMD5);
                    } else {
                        sb.append(curPath);
                        sb.append("&" + KEY_SECRET + "=");
                        sb.append(newMD5);
                    }
                    sb.append("&" + KEY_TIME + "=");
                    sb.append(strTime);
                } else {
                    sb.append(curPath);
                    sb.append("?" + KEY_SECRET + "=");
                    sb.append(newMD5);
                    sb.append("&" + KEY_TIME + "=");
                    sb.append(strTime);
                }
                newPath = sb.toString();
            }
        }

        Log.d(TAG,"openVideo,after add anti-stealing-link,url is : "+newPath);
        if(!TextUtils.isEmpty(newPath)) {
            // The host is passed to EduCommonUtils.getWangsuIP, but the callback only logs the IP,
            // so it has no effect on the returned Uri.
            EduCommonUtils.getWangsuIP(uri.getHost(), new GetWangSuIPCallback() {
                @Override
                public void getWangSuIPStr(String ip) {
                    if (TextUtils.isEmpty(ip)) {
                        ip = "default";
                    }
                    Log.d(TAG,"IP IP IP  IS :" + ip);
                }
            });
        }

        Log.d(TAG,"add anti-stealing_link  end---------------------------");

        // An empty input URI gives an empty Uri.
        return Uri.parse(newPath);
    }

    /**
     * Returns the data unchanged when it or the stored RC4 key is empty, and returns an empty
     * string when decoding or decryption throws.
     */
    public String securityRC4(String data) {

        try {
            String rc4KEY = SettingUtils.getSecurityRC4Key(mContext);

            if (TextUtils.isEmpty(data) || TextUtils.isEmpty(rc4KEY)) {
                return data;
            }

            //解码后，RC4解密
            byte[] decoderRc4Bytes = decode(data);
            // The decrypted bytes are turned into text with the platform default charset.
            return new String(RC4Base(decoderRc4Bytes, rc4KEY));
        }catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * RC4 keystream pass: each input byte is XORed with the next keystream byte, so the same call
     * both encrypts and decrypts. The key table comes fresh from initKey on every call, so
     * separate calls share no state.
     */
    private byte[] RC4Base(byte[] input, String mKey) {
        int x = 0;
        int y = 0;
        byte key[] = initKey(mKey);
        int xorIndex;
        byte[] result = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            // Masking with 0xff keeps the indices in 0..255 and reads the signed bytes as
            // unsigned.
            x = (x + 1) & 0xff;
            y = ((key[x] & 0xff) + y) & 0xff;
            byte tmp = key[x];
            key[x] = key[y];
            key[y] = tmp;
            xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
            result[i] = (byte) (input[i] ^ key[xorIndex]);
        }
        return result;
    }

    /**
     * RC4 key scheduling: fills the 256-entry state with 0..255, then swaps entries driven by the
     * key bytes, cycling through the key with index1. Returns null for an empty key.
     */
    private byte[] initKey(String aKey) {

        byte[] b_key = null;

        try {
            b_key = aKey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte state[] = new byte[256];

        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }

        int index1 = 0;
        int index2 = 0;
        // An empty key is caught here because the modulo below would divide by zero.
        if (b_key == null || b_key.length == 0) {
            return null;
        }
        for (int i = 0; i < 256; i++) {
            index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % b_key.length;
        }
        return state;
    }

    /**
     * **************** methods for decoding Base64 strings *************
     */

    //Mapping table from 6-bit nibbles to Base64 characters.
    private static char[] base64Chars = new char[64];

    /*Initialize the above mapping table.*/
    static {
        // Fills indices 0-25 with A-Z, 26-51 with a-z and 52-61 with the digits, then 62 and 63
        // with '+' and '/'.
        int k = 0;
        for (int c = 'A'; c <= 'Z'; c++)
            base64Chars[k++] = (char) c;
        for (int c = 'a'; c <= 'z'; c++)
            base64Chars[k++] = (char) c;
        for (int c = '0'; c <= '9'; c++)
            base64Chars[k++] = (char) c;
        base64Chars[k++] = '+';
        base64Chars[k++] = '/';
    }

    //Mapping table from Base64 characters to 6-bit nibbles.
    private static byte[] base64Values = new byte[128];

    /*Initialize the above mapping table.*/
    static {
        for (int k = 0; k < base64Values.length; k++) {
            // Every character outside the alphabet, '=' included, maps to -1 so that decode can
            // reject it.
            base64Values[k] = -1;
        }
        for (int k = 0; k < 64; k++) {
            base64Values[base64Chars[k]] = (byte) k;
        }
    }

    //Convert a Base64 string into a byte array.
    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }
    //Convert a Base64 string in char array format into a byte array.
    public static byte[] decode(char[] in) {
        return decode(in, 0, in.length);
    }
    //Convert a Base64 string in char array format into a byte array.
    public static byte[] decode(char[] in, int iOff, int iLen) {

        // Input must come in whole groups of 4 characters. Trailing '=' padding is then dropped,
        // and the output gets three bytes per four remaining characters, rounded down: for 8
        // characters ending in one '=', iLen becomes 7 and oLen is 21/4 = 5.
        if (iLen%4 != 0) throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
        while (iLen > 0 && in[iOff+iLen-1] == '=') iLen--;
        int oLen = (iLen*3) / 4;
        byte[] out = new byte[oLen];
        int ip = iOff;
        int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // A missing third or fourth character in the last group is read as 'A', worth 0, so it
            // adds only zero bits. In the example above the second group yields o0 and o1, and the
            // op<oLen checks skip o2.
            int i2 = ip < iEnd ? in[ip++] : 'A';
            int i3 = ip < iEnd ? in[ip++] : 'A';
            // This check must come before the table lookup because base64Values has only 128
            // entries.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            int b0 = base64Values[i0];
            int b1 = base64Values[i1];
            int b2 = base64Values[i2];
            int b3 = base64Values[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            // Four 6-bit values hold 24 bits, which are split here into three bytes.
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            out[op++] = (byte)o0;
            if (op<oLen) out[op++] = (byte)o1;
            if (op<oLen) out[op++] = (byte)o2;
        }
        return out;
    }

}
