package com.zalmevik.ms.fly2tv.account;

/**
 * 错误码
 *
 */
public class ErrorCode
{
    /**
     * 系统错误
     */
    public static String SYSTEM_ERROR = "100001";

    /**
     * 服务暂不可用
     */
    public static String SERVICE_UNAVAILABLE = "100002";

    /**
     * 远程服务错误
     */
    public static String REMOTE_SERVICE_ERROR = "100003";

    /**
     * IP受限
     */
    public static String IP_LIMIT = "100004";

    /**
     * 使用了HTTP Refer受限的接口
     */
    public static String REFER_LIMIT = "100005";

    /**
     * 缺少必选参数
     */
    public static String PARAM_ERROR = "100006";

    /**
     * 系统忙
     */
    public static String SYSTEM_BUSY = "100007";

    /**
     * 请求已过期
     */
    public static String JOB_EXPIRED = "100008";

    /**
     * 服务调用异常
     */
    public static String RPC_ERROR = "100009";

    /**
     * 非法请求
     */
    public static String ILLEGAL_REQUEST = "100010";

    /**
     * 无效用户
     */
    public static String INVALID_USER = "100011";

    /**
     * APP支持的API不足
     */
    public static String INSUFFICIENT_APP_PERMISSION = "100012";

    /**
     * 缺少必选参数
     */
    public static String MISS_REQUIRED_PARAM = "100013";

    /**
     * 参数值非法
     */
    public static String PARAM_INVALID = "100014";

    /**
     * 请求超过次数限制
     */
    public static String REQUEST_OVER_LIMIT = "100015";

    /**
     * 请求的API接口不存在
     */
    public static String API_NOT_FOUND = "100016";

    /**
     * 请求的HTTP METHOD不支持
     */
    public static String HTTP_METHOD_WRONG = "100017";

    /**
     * 请求的IP访问超过频率限制
     */
    public static String IP_REQUEST_RATE_LIMIT = "100018";

    /**
     * 请求的用户访问超过频率限制
     */
    public static String USER_REQUEST_RATE_LIMIT = "100019";

    /**
     * 接口访问超过频率限制
     */
    public static String USER_REQUEST_SPECIAL_RATE_LIMIT = "100020";
    /**
     * 内部权限错误
     */
    public static String PERMISSION_DENIED = "100021";
    /**
     * 内部查询错误
     */
    public static String INTERNAL_QUERY_ERROR = "100022";
    /**
     * 网络异常
     */
    public static String NETWORK_ERROR = "100023";
    
    /**
     * aop错误
     */
    public static String AOP_ERROR = "100025";
    
    /**
     * 无效Token
     */
    public static String INVALID_TOKEN = "100026";
    
    /**
     * Token解析异常
     */
    public static String TOKEN_PARSE_ERROR = "100027";
    
    /**
     * Token校验失败，请求ID与Token ID不一致
     */
    public static String TOKEN_VERIFY_FAIL = "100028";
    
    /**
     * 通讯错误
     */
    public static String RPC_COMMUNICATE_ERROR = "100029";
    
    /**
     * Token不存在
     */
    public static String TOKEN_NOT_EXIST = "100030";

    /**
     * token失效
     */
    public static String TOKEN_INVALID = "202010";
}
