/*
 * Defines the SDK error codes, each with an integer value, and converts core-layer errors into
 * them. Constants declared without a number take sequential values from a private counter, in
 * declaration order, starting at 0; the constants from ERROR_API_PARAM_NETIO_ERROR onward carry
 * explicit seven-digit values. After every constant exists, a static block indexes each one by its
 * value so that fromValue can find it. fromCoreException turns an XLinkCoreException into a
 * ProtocolException and uses the enum-to-enum switch to translate its core error code.
 */
package cn.aldevia.sdk.v5.module.main;

import cn.aldevia.sdk.core.XLinkCoreErrorCode;
import cn.aldevia.sdk.core.XLinkCoreException;

import java.util.HashMap;
import java.util.Map;

/**
 * Constant order matters: each constant without an argument gets its value from the counter in the
 * order it is written, so ERROR_NONE is 0, ERROR_RUNTIME_EXCEPTION is 1, and
 * ERROR_USER_NOT_AUTHORIZED, the forty-third such constant, is 42. Inserting, removing or
 * reordering any of them shifts the values of all that follow, which changes what fromValue
 * returns for numbers stored earlier. A new argument-less constant added after
 * ERROR_USER_NOT_AUTHORIZED takes 43 and leaves the existing values unchanged.
 */
public enum XLinkErrorCode {

    /**
     * 未定义错误，作为默认值
     */
    ERROR_NONE,

    /**
     * Java异常
     */
    ERROR_RUNTIME_EXCEPTION,

    /**
     * 无效的参数
     */
    ERROR_INVALID_PARAMS,

    /**
     * 任务执行超时错误
     */
    ERROR_TASK_TIMEOUT,

    /**
     * 任务被取消
     */
    ERROR_TASK_CANCELED,

    /**
     * 任务依赖的其他任务超时
     */
    ERROR_TASK_DEPENDENCE_TIMEOUT,

    /**
     * 云端消息服务客户端断开连接错误
     */
    ERROR_MQTT_CLIENT_DISCONNECTED,

    /**
     * 云端消息服务客户端内部错误
     */
    ERROR_MQTT_CLIENT_INNER_ERROR,

    /**
     * 云端消息服务客户端初始化错误
     */
    ERROR_MQTT_CLIENT_INIT_ERROR,

    /**
     * 未连接到代理
     */
    ERROR_MQTT_CLIENT_NOT_CONNECTED_BROKER,

    /**
     * 未初始化
     */
    ERROR_MQTT_CLIENT_NOT_INITIALIZED,

    /**
     * 无效的参数
     */
    ERROR_MQTT_CLIENT_INVALID_PARAMS,

    /**
     * SDK核心层的未定义错误
     */
    ERROR_UNKNOWN_CORE_ERROR_CODE,

    /**
     * 不支持的协议版本
     */
    ERROR_UNSUPPORTED_PROTOCOL_VERSION,

    /**
     * 获取设备信息失败
     */
    ERROR_LOCAL_GET_DEVICE_INFO_FAIL,

    /**
     * 设备未绑定
     */
    ERROR_LOCAL_DEVICE_NOT_BOUND,

    /**
     * 设备未设置属性
     */
    ERROR_LOCAL_DEVICE_NOT_SET,

    /**
     * 无效的配对参数
     */
    ERROR_LOCAL_PAIRING_INVALID_PARAM,

    /**
     * 配对握手失败
     */
    ERROR_LOCAL_PAIRING_HANDSHAKE_FAIL,

    /**
     * 本地配对失败
     */
    ERROR_LOCAL_PAIRING_FAIL,

    /**
     * 配对已到达上限
     */
    ERROR_LOCAL_PAIRING_LIMIT_REACHED,

    /**
     * 取消配对失败
     */
    ERROR_LOCAL_UNPAIRING_FAIL,

    /**
     * 打开会话失败
     */
    ERROR_LOCAL_OPEN_SESSION_FAIL,

    /**
     * 关闭会话失败
     */
    ERROR_LOCAL_CLOSE_SESSION_FAIL,

    /**
     * 无效的打开会话参数
     */
    ERROR_LOCAL_OPEN_SESSION_INVALID_PARAM,

    /**
     * 本地会话解密失败
     */
    ERROR_LOCAL_SESSION_DECRYPT_FAIL,

    /**
     * 本地会话加密失败
     */
    ERROR_LOCAL_SESSION_ENCRYPT_FAIL,

    /**
     * 扫描设备时为空的PID
     */
    ERROR_LOCAL_SCAN_DEVICE_EMPTY_PID,

    /**
     * 获取数据点失败
     */
    ERROR_LOCAL_GET_DATA_POINT_FAIL,

    /**
     * 设置数据点失败
     */
    ERROR_LOCAL_SET_DATA_POINT_FAIL,

    /** 云端设备打开会话失败 */
    ERROR_CLOUD_DEVICE_OPEN_SESSION_FAIL,

    /** 云端设备关闭会话失败 */
    ERROR_CLOUD_DEVICE_CLOSE_SESSION_FAIL,

    /** 断开连接云端失败 */
    ERROR_CLOUD_DISCONNECT_CLOUD_FAIL,

    /** 连接云端失败 */
    ERROR_CLOUD_CONNECT_CLOUD_FAIL,

    /** 订阅设备失败 */
    ERROR_CLOUD_SUBSCRIBE_DEVICE_FAIL,

    /** 获取数据点失败 */
    ERROR_CLOUD_GET_DATA_POINT_FAIL,

    /** 设置数据点失败 */
    ERROR_CLOUD_SET_DATA_POINT_FAIL,

    /** 获取用户票据失败 */
    ERROR_CLOUD_GET_TICKET_FAIL,

    /**
     * 未提供认证码
     */
    ERROR_AUTH_CODE_NOT_PROVIDED,

    /**
     * 未进行局域网直连
     */
    ERROR_DEVICE_NOT_CONNECTED_LOCAL,

    /**
     * 未进行云端连接
     */
    ERROR_DEVICE_NOT_CONNECTED_CLOUD,

    /**
     * 接口请求失败未返回错误码
     */
    ERROR_API_UNKNOWN_ERROR,

    /**
     * 访问权限不足
     */
    ERROR_USER_NOT_AUTHORIZED,

    //
    // 	1001 网络IO异常
    //
    /**
     * 网络IO异常
     */
    ERROR_API_PARAM_NETIO_ERROR(1001001),

    //
    // 	4001 客户端请求错误
    //
    /**
     * 接口请求参数校验不合法
     */
    ERROR_API_PARAM_VALID_ERROR(4001001),
    /**
     * 必须的参数不能为空
     */
    ERROR_API_PARAM_MUST_NOT_NULL(4001002),
    /**
     * 手机号验证码不存在
     */
    ERROR_API_PHONE_VERIFYCODE_NOT_EXISTS(4001003),
    /**
     * 手机号验证码错误
     */
    ERROR_API_PHONE_VERIFYCODE_ERROR(4001004),
    /**
     * 手机号已存在
     */
    ERROR_API_REGISTER_PHONE_EXISTS(4001005),

    /**
     * 第三方方案手机已存在
     */
    ERROR_API_REGISTER_THIRDPARTY_PHONE_EXISTS(4001094),
    /**
     * 第三方方案邮箱已存在
     */
    ERROR_API_REGISTER_THIRDPARTY_EMAIL_EXISTS(4001096),

    /**
     * 邮箱已存在
     */
    ERROR_API_REGISTER_EMAIL_EXISTS(4001006),
    /**
     * 用户名或密码错误
     */
    ERROR_API_ACCOUNT_PASSWORD_ERROR(4001007),
    /**
     * 用户名或密码错误已达到上限
     */
    ERROR_API_ACCOUNT_PASSWORD_RETRY_LIMIT(4001061),
    /**
     * 用户名不存在或者已禁用
     */
    ERROR_API_ACCOUNT_VAILD_ERROR(4001008),
    /**
     * 帐号状态异常
     */
    ERROR_API_MEMBER_STATUS_ERROR(4001009),
    /**
     * refresh_token不存在或者已超时
     */
    ERROR_API_REFRESH_TOKEN_ERROR(4001010),
    /**
     * 帐号权限类型未知
     */
    ERROR_API_MEMBER_ROLE_TYPE_UNKOWN(4001011),
    /**
     * 邀请新用户没有管理员权限
     */
    ERROR_API_MEMBER_INVITE_NOT_ADMIN(4001012),
    /**
     * 无法修改其他人的信息
     */
    ERROR_API_CAN_NOT_MODIFY_OTHER_MEMBER_INFO(4001013),
    /**
     * 无法删除自己
     */
    ERROR_API_CAN_NOT_DELETE_YOURSELF(4001014),
    /**
     * 产品联网方案类型未知
     */
    ERROR_API_PRODUCT_LINK_TYPE_UNKOWN(4001015),
    /**
     * 无法删除已发布的产品
     */
    ERROR_API_CAN_NOT_DELETE_RELEASE_PRODUCT(4001016),
    /**
     * 固件升级版本已经存在
     */
    ERROR_API_FIRMWARE_VERSION_EXISTS(4001017),
    /**
     * 数据点类型未知
     */
    ERROR_API_DATAPOINT_TYPE_UNKOWN(4001018),
    /**
     * 数据点序号已经存在
     */
    ERROR_API_DATAPOINT_INDEX_EXISTS(4001019),
    /**
     * 无法删除已发布的数据点
     */
    ERROR_API_CANT_NOT_DELETE_RELEASED_DATAPOINT(4001020),
    /**
     * 设备MAC地址已经存在
     */
    ERROR_API_DEVICE_MAC_ADDRESS_EXISTS(4001021),
    /**
     * 无法删除已激活的设备
     */
    ERROR_API_CAN_NOT_DELETE_ACTIVATED_DEVICE(4001022),
    /**
     * 属性键名受到保护无法保存
     */
    ERROR_API_PROPERTY_KEY_PROTECT(4001023),
    /**
     * 属性数量受到限制无法保存
     */
    ERROR_API_PROPERTY_LIMIT(4001024),
    /**
     * 此属性已经存在无法添加
     */
    ERROR_API_PROPERTY_ADD_EXISTS(4001025),
    /**
     * 此属性不存在无法修改
     */
    ERROR_API_PROPERTY_UPDATE_NOT_EXISTS(4001026),
    /**
     * 属性键名格式错误
     */
    ERROR_API_PROPERTY_KEY_ERROR(4001027),
    /**
     * 邮件验证码不存在
     */
    ERROR_API_EMAIL_VERIFYCODE_NOT_EXISTS(4001028),
    /**
     * 邮件验证码错误
     */
    ERROR_API_EMAIL_VERIFYCODE_ERROR(4001029),
    /**
     * 用户状态异常
     */
    ERROR_API_USER_STATUS_ERROR(4001030),
    /**
     * 没有设置手机号无法进行此操作
     */
    ERROR_API_USER_PHONE_NOT_VAILD(4001031),
    /**
     * 没有设置邮箱无法进行此操作
     */
    ERROR_API_USER_EMAIL_NOT_VAILD(4001032),
    /**
     * 此设备已经被关注无法重复关注
     */
    ERROR_API_USER_HAS_SUBSCRIBE_DEVICE(4001033),
    /**
     * 设备未关注无法进行此操作
     */
    ERROR_API_USER_HAVE_NO_SUBSCRIBE_DEVICE(4001034),
    /**
     * 任务名称已经存在
     */
    ERROR_API_UPGRADE_TASK_NAME_EXISTS(4001035),
    /**
     * 任务状态未知
     */
    ERROR_API_UPGRADE_TASK_STATUS_UNKOWN(4001036),
    /**
     * 只能有一个进行中的升级任务
     */
    ERROR_API_UPGRADE_TASK_HAVE_STARTING_VERSION(4001037),
    /**
     * 设备激活失败
     */
    ERROR_API_DEVICE_ACTIVE_FAIL(4001038),
    /**
     * 激活码错误或已经失效
     */
    ERROR_API_DEVICE_AUTH_FAIL(4001039),
    /**
     * 绑定请求错误
     */
    ERROR_API_SUBSCRIBE_AUTHORIZE_CODE_ERROR(4001041),
    /**
     * 此名称已经存在
     */
    ERROR_API_EMPOWER_NAME_EXISTS(4001042),
    /**
     * 报警规则已经存在
     */
    ERROR_API_ALARM_RULE_NAME_EXISTS(4001043),
    /**
     * 数据表字段名称已经存在
     */
    ERROR_API_DATA_TABLE_NAME_EXISTS(4001045),
    /**
     * 固件文件大小超过系统限制
     */
    ERROR_API_PRODUCT_FIRMWARE_FILE_SIZE_LIMIT(4001046),
    /**
     * 证书文件大小超过系统限制
     */
    ERROR_API_APP_APN_LICENSE_FILE_SIZE_LIMIT(4001047),
    /**
     * APP还没有APN审核通过无法使用此功能
     */
    ERROR_API_APP_APN_IS_NOT_ENABLE(4001048),
    /**
     * 当前产品无法注册设备
     */
    ERROR_API_PRODUCT_CAN_NOT_REGISTER_DEVICE(4001049),

    /**
     * 非设备管理员无法进行此操作
     */
    ERROR_API_NOT_DEVICE_ADMIN(4001076),

    //
    // 	4003 鉴权拒绝
    //
    /**
     * TOKEN错误
     */
    ERROR_API_INVALID_ACCESS(4031001),
    /**
     * 缺少TOKEN参数
     */
    ERROR_API_NEED_ACCESS_TOKEN(4031002),
    /**
     * 无效的授权访问:公共AccessToken
     */
    ERROR_API_ACCESS_TOKEN_INVALID(4031003),

    /**
     * AccessToken已过期（access_token后面会返回此错误码，客户端可以执行刷新access_token或者重新登录操作）
     */
    ERROR_API_ACCESS_TOKEN_EXPIRED(4031021),

    /**
     * AccessToken需要刷新
     */
    ERROR_API_ACCESS_TOKEN_REFRESH(4031022),

    /**
     * 缺少需要企业签名参数
     */
    ERROR_API_NEED_CORP_API(4031004),

    /**
     * 无效的授权访问:非管理员会员
     */
    ERROR_API_NEED_CORP_ADMIN_MEMBER(4031005),

    /**
     * 没有对应的数据授权
     */
    ERROR_API_NEED_DATA_PERMISSION(4031006),

    /**
     * 授权无权访问的或不存在的私有数据
     */
    ERROR_API_INVALID_ACCESS_PRIVATE_DATA(4031007),

    /**
     * 访问被取消的现有资源，如已删除APP又访问原APP数据
     */
    ERROR_API_SHARE_CANCELED(4031008),

    /**
     * 分享状态不正确无法同意或拒绝
     */
    ERROR_API_SHARE_ACCEPTED(4031009),

    /**
     * 授权无效接口
     */
    ERROR_API_SHARE_INVALID(4031012),

    //
    // 	4004 资源找不到
    //
    /**
     * URL资源未找到
     */
    ERROR_API_URL_NOT_FOUND(4041001),

    /**
     * 分享状态不正确无法同意或拒绝
     */
    ERROR_API_SHARE_NOT_PENDING(4001216),

    /**
     * 分享状态不正确无法同意或拒绝
     */
    ERROR_API_SHARE_NOT_PENDING2(4001218),

    /**
     * 帐号不存在或者已失效
     */
    ERROR_API_MEMBER_ACCOUNT_NO_EXISTS(4041002),
    /**
     * 用户不存在或者已失效
     */
    ERROR_API_MEMBER_NOT_EXISTS(4041003),
    /**
     * 邀请的邮箱账户不存在
     */
    ERROR_API_MEMBER_INVITE_EMAIL_NOT_EXISTS(4041004),
    /**
     * 产品不存在
     */
    ERROR_API_PRODUCT_NOT_EXISTS(4041005),
    /**
     * 固件不存在
     */
    ERROR_API_FIRMWARE_NOT_EXISTS(4041006),
    /**
     * 数据点不存在
     */
    ERROR_API_DATAPOINT_NOT_EXISTS(4041007),
    /**
     * 设备MAC地址不存在
     */
    ERROR_API_DEVICE_NOT_EXISTS(4041008),
    /**
     * 设备属性不存在
     */
    ERROR_API_DEVICE_PROPERTY_NOT_EXISTS(4041009),
    /**
     * 企业信息不存在
     */
    ERROR_API_CORP_NOT_EXISTS(4041010),
    /**
     * 用户不存在
     */
    ERROR_API_USER_NOT_EXISTS(4041011),
    /**
     * 用户属性不存在
     */
    ERROR_API_USER_PROPERTY_NOT_EXISTS(4041012),
    /**
     * 任务不存在
     */
    ERROR_API_UPGRADE_TASK_NOT_EXISTS(4041013),
    /**
     * 授权不存在
     */
    ERROR_API_EMPOWER_NOT_EXISTS(4041014),
    /**
     * 报警规则不存在
     */
    ERROR_API_ALARM_RULE_NOT_EXISTS(4041015),
    /**
     * 数据表字段不存在
     */
    ERROR_API_DATA_TABLE_NOT_EXISTS(4041016),
    /**
     * 数据行不存在
     */
    ERROR_API_DATA_NOT_EXISTS(4041017),
    /**
     * 设备分享不存在
     */
    ERROR_API_SHARE_NOT_EXISTS(4041018),
    /**
     * 企业注册邮箱不存在
     */
    ERROR_API_CORP_EMAIL_NOT_EXISTS(4041019),
    /**
     * 应用不存在
     */
    ERROR_API_APP_NOT_EXISTS(4041020),

    /**
     * 第三方openId与其他账号已关联
     */
    ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_OTHER(4001125),
    /**
     * 第三方openId的QQ账号与其他账号已关联
     */
    ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_QQ(4001126),
    /**
     * 第三方openId的微信账号与其他账号已关联
     */
    ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_WX(4001127),
    /**
     * 第三方openId的微博账号与其他账号已关联
     */
    ERROR_API_THIRD_PARTY_OPEN_ID_EXIST_WB(4001128),

    //
    // 	5003 服务异常
    //
    /**
     * 服务内部异常错误
     */
    ERROR_API_SERVICE_EXCEPTION(5031001);

    /**
     * Either the counter's next number or the explicit constructor argument; it is read through
     * getValue and used as the key in sEnumCacheMap.
     */
    private int value;

    /**
     * The counter lives in a separate nested class because an enum constructor may not read the
     * enum's own non-constant static fields, since the constants are built while the enum is still
     * being initialized. The nested class is initialized on its first use, from the first
     * no-argument constructor, so counter is 0 at that point.
     */
    private static final class ErrorValueCounter {
        static int counter = 0;

        static int next() {
            // Post-increment returns the current value before adding one, so successive calls
            // yield 0, 1, 2 and so on, in the order the no-argument constants are constructed;
            // nothing resets the counter, and only the constructor calls this.
            return counter++;
        }
    }

    /**
     * Used by every constant declared without parentheses; for example the thirteenth of them,
     * ERROR_UNKNOWN_CORE_ERROR_CODE, receives 12.
     */
    XLinkErrorCode() {
        this.value = ErrorValueCounter.next();
    }

    /**
     * Used by the constants from ERROR_API_PARAM_NETIO_ERROR onward, such as 4041005 for
     * ERROR_API_PRODUCT_NOT_EXISTS; these values lie far above the counted range 0 to 42, so the
     * two ranges never overlap.
     */
    XLinkErrorCode(int value) {
        this.value = value;
    }

    /**
     * Maps each value back to its constant for fromValue; it is filled once in the static block
     * below and only read afterwards.
     */
    private static final Map<Integer, XLinkErrorCode> sEnumCacheMap;

    static {
        // Runs after all constants have been constructed, because Java creates enum constants
        // before the remaining static initializers; values() returns them in declaration order.
        sEnumCacheMap = new HashMap<Integer, XLinkErrorCode>();
        for (XLinkErrorCode code : XLinkErrorCode.values()) {
            // If two constants ever shared a value, put would keep only the later one, and
            // fromValue would never return the earlier one.
            sEnumCacheMap.put(code.value, code);
        }
    }

    /**
     * Wraps a core-layer throwable in a ProtocolException. For an XLinkCoreException, the message,
     * return code and source throwable are carried over, and the core error code is translated by
     * the overload below. Anything else, including null (instanceof is false for null), becomes a
     * generic exception with ERROR_UNKNOWN_CORE_ERROR_CODE, retCode left at -1 and no source
     * throwable, so the passed throwable's own message and type are not kept.
     */
    public static ProtocolException fromCoreException(Throwable throwable){
        ProtocolException exception = null;
        if (throwable instanceof XLinkCoreException){
            XLinkCoreException e = (XLinkCoreException)throwable;
            // Calls the XLinkCoreErrorCode overload; if getErrorCode() returned null, the switch
            // there would throw NullPointerException instead of this method producing a
            // ProtocolException.
            XLinkErrorCode type = fromCoreException(e.getErrorCode());
            // Uses the four-argument constructor, so retCode comes from the core exception rather
            // than the -1 default.
            exception = new ProtocolException(e.getMessage(),type,
                    e.getRetCode(), e.getSrcThrowable());
        }else {
            exception = new ProtocolException("unknown core exception", XLinkErrorCode.ERROR_UNKNOWN_CORE_ERROR_CODE);
        }
        return exception;
    }

    /**
     * Translates a core error code into the constant of the same name here. Only these are
     * translated: ERROR_NONE, the six MQTT client codes, the LOCAL and CLOUD codes,
     * ERROR_AUTH_CODE_NOT_PROVIDED and the two DEVICE_NOT_CONNECTED codes. Every other core code
     * yields ERROR_UNKNOWN_CORE_ERROR_CODE, so this method never returns ERROR_RUNTIME_EXCEPTION,
     * the TASK codes or the API codes.
     */
    public static XLinkErrorCode fromCoreException(XLinkCoreErrorCode code) {
        // Preset to the fallback, so the default branch only has to break.
        XLinkErrorCode errorType = XLinkErrorCode.ERROR_UNKNOWN_CORE_ERROR_CODE;
        // The case labels name XLinkCoreErrorCode constants, while the bare names assigned in the
        // bodies resolve to this enum's own constants, so the two sides match only by name. A
        // label for a constant that XLinkCoreErrorCode lacks does not compile, and a null code
        // makes the switch throw NullPointerException.
        switch (code) {
            case ERROR_NONE:
                errorType = XLinkErrorCode.ERROR_NONE;
                break;

            // For example, the core ERROR_MQTT_CLIENT_DISCONNECTED becomes this enum's
            // ERROR_MQTT_CLIENT_DISCONNECTED, whose getValue() is 6 because it is the seventh
            // counted constant.
            case ERROR_MQTT_CLIENT_DISCONNECTED:
                errorType = XLinkErrorCode.ERROR_MQTT_CLIENT_DISCONNECTED;
                break;
            case ERROR_MQTT_CLIENT_INNER_ERROR:
                errorType = XLinkErrorCode.ERROR_MQTT_CLIENT_INNER_ERROR;
                break;
            case ERROR_MQTT_CLIENT_INIT_ERROR:
                errorType = ERROR_MQTT_CLIENT_INIT_ERROR;
                break;
            case ERROR_MQTT_CLIENT_NOT_CONNECTED_BROKER:
                errorType = ERROR_MQTT_CLIENT_NOT_CONNECTED_BROKER;
                break;
            case ERROR_MQTT_CLIENT_NOT_INITIALIZED:
                errorType = ERROR_MQTT_CLIENT_NOT_INITIALIZED;
                break;
            case ERROR_MQTT_CLIENT_INVALID_PARAMS:
                errorType = ERROR_MQTT_CLIENT_INVALID_PARAMS;
                break;
            // Two core codes collapse into one here: a device-information parse error is reported
            // as ERROR_LOCAL_GET_DEVICE_INFO_FAIL (value 14), because this enum has no separate
            // parse constant.
            case ERROR_LOCAL_GET_DEVICE_INFO_FAIL:
            case ERROR_LOCAL_PARSE_DEVICE_INFO_ERROR:
                errorType = ERROR_LOCAL_GET_DEVICE_INFO_FAIL;
                break;
            case ERROR_LOCAL_DEVICE_NOT_BOUND:
                errorType = ERROR_LOCAL_DEVICE_NOT_BOUND;
                break;
            case ERROR_LOCAL_DEVICE_NOT_SET:
                errorType = ERROR_LOCAL_DEVICE_NOT_SET;
                break;
            case ERROR_LOCAL_PAIRING_INVALID_PARAM:
                errorType = ERROR_LOCAL_PAIRING_INVALID_PARAM;
                break;
            case ERROR_LOCAL_PAIRING_HANDSHAKE_FAIL:
                errorType = ERROR_LOCAL_PAIRING_HANDSHAKE_FAIL;
                break;
            case ERROR_LOCAL_PAIRING_FAIL:
                errorType = ERROR_LOCAL_PAIRING_FAIL;
                break;
            case ERROR_LOCAL_PAIRING_LIMIT_REACHED:
                errorType = ERROR_LOCAL_PAIRING_LIMIT_REACHED;
                break;
            case ERROR_LOCAL_UNPAIRING_FAIL:
                errorType = ERROR_LOCAL_UNPAIRING_FAIL;
                break;
            case ERROR_LOCAL_OPEN_SESSION_FAIL:
                errorType = ERROR_LOCAL_OPEN_SESSION_FAIL;
                break;
            case ERROR_LOCAL_CLOSE_SESSION_FAIL:
                errorType = ERROR_LOCAL_CLOSE_SESSION_FAIL;
                break;
            case ERROR_LOCAL_OPEN_SESSION_INVALID_PARAM:
                errorType = ERROR_LOCAL_OPEN_SESSION_INVALID_PARAM;
                break;
            case ERROR_LOCAL_SESSION_DECRYPT_FAIL:
                errorType = ERROR_LOCAL_SESSION_DECRYPT_FAIL;
                break;
            case ERROR_LOCAL_SESSION_ENCRYPT_FAIL:
                errorType = ERROR_LOCAL_SESSION_ENCRYPT_FAIL;
                break;
            case ERROR_LOCAL_SCAN_DEVICE_EMPTY_PID:
                errorType = ERROR_LOCAL_SCAN_DEVICE_EMPTY_PID;
                break;
            case ERROR_LOCAL_GET_DATA_POINT_FAIL:
                errorType = ERROR_LOCAL_GET_DATA_POINT_FAIL;
                break;
            case ERROR_LOCAL_SET_DATA_POINT_FAIL:
                errorType = ERROR_LOCAL_SET_DATA_POINT_FAIL;
                break;
            case ERROR_CLOUD_DEVICE_OPEN_SESSION_FAIL:
                errorType = ERROR_CLOUD_DEVICE_OPEN_SESSION_FAIL;
                break;
            case ERROR_CLOUD_DEVICE_CLOSE_SESSION_FAIL:
                errorType = ERROR_CLOUD_DEVICE_CLOSE_SESSION_FAIL;
                break;
            case ERROR_CLOUD_DISCONNECT_CLOUD_FAIL:
                errorType = ERROR_CLOUD_DISCONNECT_CLOUD_FAIL;
                break;
            case ERROR_CLOUD_CONNECT_CLOUD_FAIL:
                errorType = ERROR_CLOUD_CONNECT_CLOUD_FAIL;
                break;
            case ERROR_CLOUD_SUBSCRIBE_DEVICE_FAIL:
                errorType = ERROR_CLOUD_SUBSCRIBE_DEVICE_FAIL;
                break;
            case ERROR_CLOUD_GET_DATA_POINT_FAIL:
                errorType = ERROR_CLOUD_GET_DATA_POINT_FAIL;
                break;
            case ERROR_CLOUD_SET_DATA_POINT_FAIL:
                errorType = ERROR_CLOUD_SET_DATA_POINT_FAIL;
                break;
            case ERROR_CLOUD_GET_TICKET_FAIL:
                errorType = ERROR_CLOUD_GET_TICKET_FAIL;
                break;
            case ERROR_AUTH_CODE_NOT_PROVIDED:
                errorType = ERROR_AUTH_CODE_NOT_PROVIDED;
                break;
            case ERROR_DEVICE_NOT_CONNECTED_LOCAL:
                errorType = ERROR_DEVICE_NOT_CONNECTED_LOCAL;
                break;
            case ERROR_DEVICE_NOT_CONNECTED_CLOUD:
                errorType = ERROR_DEVICE_NOT_CONNECTED_CLOUD;
                break;
            //handled default
            default:
                // Leaves errorType at ERROR_UNKNOWN_CORE_ERROR_CODE (value 12) for every core code
                // not listed above.
                break;
        }
        return  errorType;
    }

    /**
     * Looks a constant up by its number through the map, with the int boxed as the key: 0 gives
     * ERROR_NONE, and 4031021 gives ERROR_API_ACCESS_TOKEN_EXPIRED. A number that no constant
     * carries, such as 999, gives null, so callers have to check for null.
     */
    public static XLinkErrorCode fromValue(int value) {
        return sEnumCacheMap.get(value);
    }

    /**
     * For counted constants the result depends on declaration order, so a number stored under an
     * earlier ordering may name a different constant after that order changes.
     */
    public int getValue() {
        return this.value;
    }

}
