// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful.api.app;

import cn.aldevia.restful.XLinkRestfulEnum;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.core.model.XLinkDataPoint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Beans of the cloud's device calls (see {@link cn.aldevia.restful.XLinkRestful.ApplicationApi}). */
public class DeviceApi {
    /** A data point of a product (meta data) or of a device (with its value). */
    public static class DataPointsResponse extends XLinkDataPoint {
        public DataPointsResponse(int index, DataPointValueType type) {
            super(index, type);
        }
    }

    public static class DeviceDataPointRequest {
        public List<Command> command;
        public XLinkRestfulEnum.DataPointSource source;
        public boolean writeBack;

        public static class Command {
            public int index;
            public String value;
        }
    }

    public static class DeviceNewestVersionRequest {
        @SerializedName("device_id")
        public int deviceId;
        @SerializedName("product_id")
        public String productId;
        public String type;
        public int identify;
    }

    public static class DeviceNewestVersionResponse {
        public String current;
        public String newest;
    }

    public static class DeviceRequest {
        public String name;
    }

    public static class DeviceResponse {
        public int id;
        public String name;
    }

    public static class DeviceSubscribeUsersResponse {
        public int count;
        public List<UserBean> list;

        public static class UserBean {
            @SerializedName("user_id")
            public int userId;
            @SerializedName("from_id")
            public int fromId;
            public int role;
            public String nickname;
        }
    }

    public static class ShareDeviceRequest {
        @SerializedName("device_id")
        public int deviceId;
        public String user;
        @SerializedName("user_id")
        public int userId;
        @SerializedName("open_id")
        public String openId;
        @SerializedName("open_id_source")
        public XLinkRestfulEnum.UserSource openIdSource;
        public XLinkRestfulEnum.ShareMode mode;
        public XLinkRestfulEnum.DeviceAuthority authority;
        public int expire;
        public String extend;

        @Override
        public String toString() {
            return "ShareDeviceRequest{deviceId=" + deviceId + ", user=" + user + ", userId=" + userId + ", openId=" + openId
                    + ", openIdSource=" + openIdSource + ", mode=" + mode + ", authority=" + authority + ", expire=" + expire + "}";
        }
    }

    public static class ShareDeviceResponse {
        @SerializedName("invite_code")
        public String inviteCode;
    }

    public static class ShareDeviceAcceptRequest {
        @SerializedName("invite_code")
        public String inviteCode;

        public ShareDeviceAcceptRequest(String inviteCode) {
            this.inviteCode = inviteCode;
        }
    }

    public static class ShareDeviceCancelRequest {
        @SerializedName("invite_code")
        public String inviteCode;

        public ShareDeviceCancelRequest(String inviteCode) {
            this.inviteCode = inviteCode;
        }
    }

    public static class ShareDeviceDenyRequest {
        @SerializedName("invite_code")
        public String inviteCode;
        public String reason;

        public ShareDeviceDenyRequest(String inviteCode, String reason) {
            this.inviteCode = inviteCode;
            this.reason = reason;
        }
    }

    public static class UpgradeDeviceRequest {
        @SerializedName("product_id")
        public String productId;
        @SerializedName("device_id")
        public int deviceId;
    }
}
