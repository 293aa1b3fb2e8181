/*
 * Error message for token and binding failures, with code constants to compare against errorCode;
 * 100026 and 201010 are distinct values that both mark an invalid token.
 */
package com.ms.smartsoundbox.network.msg;

public class ErrorAuthMsg extends BaseErrorMsg {

    public static int TYPE_TOKEN_ERROR_INVALID = 100026;    // token无效
    public static int TYPE_TOKEN_ERROR_INVALID_1 = 201010;    // token无效
    public static int TYPE_TOKEN_ERROR_PARSE_ERROR = 100027;    // token解析错误
    public static int TYPE_TOKEN_ERROR_VERRIFY_ERROR = 100028;    // token验证错误

    public static int TYPE_BIND_ERROR_ALREADY_BIND = 232727;    // 已绑定

    public ErrorAuthMsg(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
