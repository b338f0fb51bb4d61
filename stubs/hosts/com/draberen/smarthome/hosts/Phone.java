// Stand-in of what the phone itself gives the app, for every run (AppTestRunner installs it): its Wi-Fi (joining a
// network also tells the receivers that the phone is connected), ART's reflection (EventBus may call a public
// @Subscribe method of a class that is not public, as ART lets it), the installed app's signature, and a process
// of its own for each run (an earlier run's EventBus subscribers end with that run).
package com.draberen.smarthome.hosts;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.content.FileProvider;

import com.draberen.smarthome.MainApplication;
import com.draberen.smarthome.libcommonutil.utils.LogcatWriter;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.SubscriberMethod;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

public final class Phone {

    /** The phone's Wi-Fi: joining a network (the app's or the user's) also tells the receivers it is connected. */
    @Implements(WifiManager.class)
    public static class Wifi extends ShadowWifiManager {
        @Implementation
        @Override
        protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
            WifiConfiguration joined = new WifiConfiguration(config);
            List<ScanResult> seen = getScanResults();
            for (ScanResult r : seen == null ? new ArrayList<ScanResult>() : seen) {
                if (joined.BSSID == null && config.SSID.equals("\"" + r.SSID + "\"")) {
                    joined.BSSID = r.BSSID;
                }
            }
            super.connect(joined, listener);
            Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(i);
        }
    }

    /** ART lets EventBus call a public @Subscribe method of an anonymous class; the JVM only once the Method is accessible. */
    @Implements(className = "org.greenrobot.eventbus.SubscriberMethodFinder", isInAndroidSdk = false)
    public static class Art {
        @RealObject
        private Object finder;

        @Implementation
        protected List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
            List<SubscriberMethod> found = Reflector.reflector(Finder.class, finder).findSubscriberMethods(subscriberClass);
            for (SubscriberMethod m : found) {
                ReflectionHelpers.<Method>getField(m, "method").setAccessible(true);
            }
            return found;
        }

        @ForType(className = "org.greenrobot.eventbus.SubscriberMethodFinder")
        interface Finder {
            @Direct
            List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass);
        }
    }

    /**
     * The app as installed, signed (LoginApi reads its signature) as every installed app is, and run in a process of
     * its own: the subscribers of an earlier run's EventBus end with it, as the Application and its screens do, and
     * so do the file provider's roots and the log writer, both under that run's data dir.
     */
    public static class Installed extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            Application app = RuntimeEnvironment.getApplication();
            Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(app.getPackageName().getBytes(StandardCharsets.UTF_8))};
        }

        @Override
        public void afterTest(Method method) {
            ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
            // each test starts the app as a new process, whose launch screen has not yet released the tracker's start
            ReflectionHelpers.setStaticField(MainApplication.class, "sInitNotified", false);
            // nor has it read the file provider's roots or opened a log in an earlier run's data dir
            ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
            ReflectionHelpers.setStaticField(LogcatWriter.class, "INSTANCE", null);
            super.afterTest(method);
        }
    }
}
