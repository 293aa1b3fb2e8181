/*
 * Uploads local files over HTTP through one shared OkHttp client. upload posts a multipart form to
 * the SkillResult's uploader URL followed by "/" and its object id. The form carries the file,
 * task fields from that result and the current sign-on token, and the method returns the response
 * body, or "" on failure. putImg sends a file's raw bytes as a PUT to the given URL with a
 * callback header and reports success only for status 200. Both calls block the calling thread
 * until a response arrives or a timeout passes.
 */
package com.ms.smartsoundbox.utils;

import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class UploadFile {
    public static final String TAG = "UploadFile";
    private static UploadFile instance;
    private final OkHttpClient client;

    private UploadFile(){

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpServiceFactory.HttpLogger());
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Timeouts are 600 s to connect, 200 s between reads and 600 s for writes. The logging
        // interceptor at HEADERS level logs request and response headers but no bodies, and as a
        // network interceptor it sees the headers actually sent.
        client = new OkHttpClient.Builder().connectTimeout(600, TimeUnit.SECONDS).readTimeout(200,TimeUnit.SECONDS).writeTimeout(600, TimeUnit.SECONDS).addNetworkInterceptor(logging).build();

    }

    public static UploadFile getInstance(){

        if(instance == null){
            instance = new UploadFile();

        }

        return instance;
    }

    public String upload(SkillResult result, String path, Map<String,String> param){

        File file = new File(path);
        Logger.d(TAG, "file is :" + file.exists());
        // The file is read only when the body is written during execute, so a missing file shows
        // up there as an IOException and the method returns "".
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"),file);
        Logger.e(TAG,result.taskInfo.objectId);
        // Five parts: the file, objectId, the task id under the field name "tasked", the token (an
        // empty string when there is no sign-on info), and fileType fixed at "3".
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file",file.getName(),body)
                .addFormDataPart("objectId",result.taskInfo.objectId)
                .addFormDataPart("tasked",result.taskInfo.taskId)
                .addFormDataPart("oauthToken",SignonManager.getInstance().getSingonInfo() != null ? SignonManager.getInstance().getSingonInfo().getToken() : "")
                .addFormDataPart("fileType","3")
                .build();
        Logger.d(TAG,requestBody.toString());
        Request request = new Request.Builder()
                .header("enctype","multipart-data")
                .url(result.taskInfo.uploaderUrl + "/" + result.taskInfo.objectId)
                .post(requestBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // The body is read before the status check, so error bodies are logged too; string()
            // also consumes and closes the body.
            String res = response.body().string();
            Logger.d(TAG,"upload mp3: " + res);
            if(!response.isSuccessful()){
                Logger.e(TAG,"upload error ");
                return "";
            }
            return res;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException.
        return "";
    }

    public boolean putImg(String header, String filePath, String callback) {

        // Entries with a null or empty value are skipped below, so a null or empty callback sends
        // no x-oss-callback header.
        Map<String,String> map = new HashMap<>();
        map.put("x-oss-callback",callback);
        map.put("Content-Type","application/octet-stream");

            try {
                File file = new File(filePath);
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),file);

                Request.Builder request = new Request.Builder();

                Headers.Builder builder = new Headers.Builder();
                for(String key : map.keySet()){
                    String value = map.get(key);
                    if(value != null && !value.isEmpty()){
                        builder.add(key,value);
                    }
                }

                request.headers(builder.build());
                Request req = request
                        .url(header)
                        .put(fileBody)
                        .build();

                Response response = client.newCall(req).execute();
                // The status code comes from the response line, so it can still be read after
                // close.
                response.close();
                // Only exactly 200 counts; any other 2xx status returns false.
                if(response.code() == 200){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.d(TAG,e.getMessage());
            }

        return false;
    }

}
