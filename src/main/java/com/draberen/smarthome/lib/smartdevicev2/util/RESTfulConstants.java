/*
 * Holds string constants for the account REST client: header texts, endpoint paths with no host or
 * leading slash, and code strings for device roles, user roles, access rights and invite modes.
 */
package com.draberen.smarthome.lib.smartdevicev2.util;

public class RESTfulConstants {
    /**
     * Only a header name, unlike the two Content-Type entries, which carry name and value in one
     * string.
     */
    public static final String RESTFUL_ACCESS_TOKEN = "Access-Token";
    /**
     * Name and value are joined by a colon with no space, the form of a whole header line, so it
     * cannot go where a bare value is expected.
     */
    public static final String RESTFUL_HEADER_CONTENT_TYPE = "Content-Type:application/json";
    public static final String RESTFUL_HEADER_TICKET = "Ticket";

    public static final String RESTFUL_HEADER_CONTENT_TYPE_IMAGE = "Content-Type:image/png";

    /**
     * Paths are not uniform: some end in a slash and some do not, and a few hold braced segments
     * to replace before sending, so join each to the base as written.
     */
    public static class AccountAPI {
        /********************RESTful Account API********************/
        // 获取图形验证码
        public static final String RESTFUL_ACCOUNT_IMAGE_VERIFICATION = "v2/session/captcha/";

        /**
         * The path targets access-token despite the constant's name; like the captcha path it
         * keeps a trailing slash.
         */
        public static final String GET_COOKIE = "v2/session/access-token/";

        // 获取短信验证码
        public static final String RESTFUL_ACCOUNT_SMS_VERIFICATION = "v2/cellphone/";

        // 获取短信验证码, 2次验证短信验证
        public static final String RESTFUL_ACCOUNT_REGISTER_SMS_VERIFICATION = "v2/cellphone/login-sms";


        // 获取ticket
        public static final String RESTFUL_ACCOUNT_GET_TICKET = "v2/tickets/";

        //获取ticket V2
        public static final String RESTFUL_ACCOUNT_GET_TICKET_V2 ="v2/oauth/ticket/";

        // 获取用户名
        public static final String RESTFUL_ACCOUNT_GET_USER_ID = "v2/cellphone/{phone_number}";
        /**
         * Same pattern as the phone lookup above, with {nickname} to be substituted first.
         */
        public static final String RESTFUL_ACCOUNT_GET_USER_ID_BY_NAME = "v2/nickname/{nickname}";

        // 根据用户名获取用户信息
        public static final String RESTFUL_ACCOUNT_FETCH_ACCOUNT_INFO = "v2/w/";

        // 获取oauth用户信息
        public static final String RESTFUL_ACCOUNT_OAUTH_USER_INFO = "oauth/users/info";

        // 获取验证码
        public static final String RESTFUL_ACCOUNT_PLATFORM_VERIFICATION= "v2/oauth/makeRegPhoneCode";

        // 绑定手机验证码
        public static final String RESTFUL_ACCOUNT_PLATFORM= "v2/oauth/{platform}/ticket";
        //注册
        public static final String RESTFUL_ACCOUNT_REGISTER = "v2/users/";

        // 第三方平台注册
        public static final String RESTFUL_ACCOUNT_PLATFORM_REGISTER = "v2/oauth/signup";

        //获取OAuth授权码
        public static final String RESTFUL_ACCOUNT_GET_AUTHORIZE = "oauth/authorize";
        //获取OAuth令牌
        public static final String RESTFUL_ACCOUNT_OAUTH_TOKEN = "oauth/token";
        //v3的oauth签名登录
        public static final String V3_RESTFUL_ACCOUNT_OAUTH_TICKET = "v2/oauth/ticket";
        //v3的发送验证码
        public static final String V3_RESTFUL_ACCOUNT_OAUTH_SEND_PHONE_CODE = "v2/oauth/sendPhoneCode";
        //v3的签名注册
        public static final String V3_RESTFUL_ACCOUNT_OAUTH_SIGN_UP = "v2/oauth/signup";
        //获取openid
        public static final String GET_OAUTH_OPEN_ID = "oauth/users/open_id";
        //获取quest验证码
        public static final String V3_RESTFUL_ACCOUNT_CAPTCHA = "v2/session/captcha";
        //注销账号接口
        public static final String V3_RESTFUL_ACCOUNT_REMOVE = "v2/oauth/deleteuser";
    }


    /**
     * Codes are numeric strings, so compare with equals; ADMIN here is "0", not the "2" of
     * Role.ADMIN, so the two sets must not be mixed.
     */
    public static class AddDeviceRole {
        public static final String ADMIN = "0";
        public static final String USER = "1";
    }

    public static class Role {
        public static final String SUPR_ADMIN = "1";
        public static final String ADMIN = "2";
        public static final String USER = "3";
        public static final String CUSTOMER = "4";
    }

    /**
     * RW is a distinct value, not a union of R and W, so a writable check has to accept both W and
     * RW.
     */
    public static class Authority {
        public static final String READ_ONLY = "R";
        public static final String WRITABLE = "W";
        public static final String RW = "RW";
    }

    public static class InviteMode {
        public static final String ID = "1";
        public static final String QR_CODE = "2";
    }
}
