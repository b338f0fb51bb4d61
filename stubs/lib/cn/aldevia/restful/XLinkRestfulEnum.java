// Small replacement of the IoT SDK (cn.aldevia), written from its callers.
package cn.aldevia.restful;

public class XLinkRestfulEnum {
    public enum DataPointSource { DEVICE_POST }

    public enum DeviceAuthority { R, RW }

    public enum ShareMode { ACCOUNT }

    public enum UserSource { OTHER }

    public enum SubscribeSource {
        USER_SHARE(2), HOME_FAMILY(3);

        private final int value;

        SubscribeSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
