/*
 * Gson mapping of the reply to an MP3 upload; status stays -1 when the reply carries no status
 * field.
 */
package com.ms.smartsoundbox.skillcustom.data;

import com.google.gson.annotations.SerializedName;

public class UploadMp3Response {
    @SerializedName("response")
    public Response response = new Response();

    public static class Response {
        @SerializedName("status")
        public int status = -1;

        @SerializedName("checksum")
        public String checksum;
    }
}
