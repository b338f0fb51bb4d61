package com.draberen.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draberen.smarthome.hosts.AMapHost;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.restful.api.account.gson.request.SMRegisterRequest;
import com.draberen.smarthome.lib.smartdevicev2.util.CallbackListener;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.smartdevicev2.util.RESTfulCallback;
import com.draberen.smarthome.libcommonutil.utils.PermissionUtil;

import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start command: starts the app as Android would, under Robolectric, against the cloud stand-in:
 * the Application, then the launcher activity and whatever it opens, until the app settles. Prints the
 * activity that shows and its visible texts, and writes target/start.png.
 * <pre>mvn -q test -Dtest=AppStart -Dstart.state=two</pre>
 * start.state: signed-out, none (signed in, no device), one, two (the default), offline.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity shown = launch(System.getProperty("start.state", "two"), "13900000000");
        System.out.println("Activity: " + shown.getClass().getName());
        List<String> texts = new ArrayList<>();
        visibleTexts(shown.getWindow().getDecorView(), texts);
        System.out.println("Texts: " + texts);
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    /**
     * Seeds the cloud stand-in for the state (a user with a purifier and a humidifier, one of them, or
     * none) and AMap's search stand-in with places near the phone, signs the user in as the app's sign-in screens do unless signed out, and starts the launcher
     * activity; returns the activity that shows once no other one is started.
     */
    public static Activity launch(String state, String phone) throws Exception {
        CloudHost cloud = AppTestRunner.CLOUD;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtil.APP_MUST_HAVE_PERMISSIONS);
        if (cloud.user(phone) == null) {
            cloud.addUser(phone, "secret12", "Tester");
            int devices = "two".equals(state) ? 2 : "one".equals(state) || "offline".equals(state) ? 1 : 0;
            Map<Integer, Object> points = new HashMap<>();
            for (int i = 0; i < 40; i++) {
                points.put(i, new byte[]{0});
            }
            String mac = phone.substring(phone.length() - 6);
            cloud.setWeather("101010100", 80, 35, 20, 40);
            // places that AMap's search servers know around the phone's position
            AMapHost.addPlace("Tuanjiehu Park", "16 Tuanjiehu South Road, Chaoyang, Beijing", 39.9255, 116.4687);
            AMapHost.addPlace("Chaoyang Park", "1 Chaoyang Park South Road, Chaoyang, Beijing", 39.9336, 116.4783);
            AMapHost.addPlace("Ritan Park", "6 Ritan North Road, Chaoyang, Beijing", 39.9149, 116.4428);
            if (devices > 0) {
                cloud.addDevice(phone, Config.AIR_PURIFIER_A3XX, "ACCF23" + mac, "Purifier", points);
                // the property that pairing writes (BuildA3xxPropertyTask): the device's city and place
                cloud.setDeviceProperty("ACCF23" + mac, "device_cityid", "101010100");
                cloud.setDeviceProperty("ACCF23" + mac, "geo_coordinate", "116.40,39.90");
            }
            if (devices > 1) {
                cloud.addDevice(phone, Config.HUMIDIFIER_H3XX, "ACCF24" + mac, "Humidifier", new HashMap<>(points));
                cloud.setDeviceProperty("ACCF24" + mac, "local_info",
                        "{\"latitude\":\"39.90\",\"longitude\":\"116.40\",\"city_id\":\"101010100\"}");
            }
        }
        // a new process: the singletons of an earlier test in this sandbox start empty, and the SDK (which
        // XLinkAndroidSDK inits once per process) takes this Application's listeners
        java.lang.reflect.Field sdkConfig = XLinkSDK.class.getDeclaredField("sConfig");
        sdkConfig.setAccessible(true);
        sdkConfig.set(null, null);
        ChxRestful.getInstance().init(app);
        ChxRestful.getInstance().doSignOut();
        ChxDeviceManager.getInstance().clear();
        if (!"signed-out".equals(state)) {
            signIn(phone, "secret12");
        }
        if ("offline".equals(state)) {
            shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = start(intent);
        for (int quiet = 0; quiet < 60; quiet++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown = start(next);
                quiet = 0;
            }
            Thread.sleep(50);
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Signs in with phone and password through ChxRestful, then into the cloud, as the app does. */
    public static void signIn(String phone, String password) throws InterruptedException {
        SMRegisterRequest request = SMRegisterRequest.createRequest();
        request.getUser().setCellphone(phone);
        request.getUser().setPassword(password);
        AtomicReference<Object> done = new AtomicReference<>();
        ChxRestful.getInstance().loginSMAccount(request, new RESTfulCallback<ChxAccount>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(int code, ChxAccount account) {
                ChxRestful.getInstance().doSingInThirdParty(account, new CallbackListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Object result) {
                        done.set(account);
                    }

                    @Override
                    public void onError(String error) {
                        done.set(error);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                done.set(message);
            }
        });
        for (int i = 0; i < 500 && done.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (!(done.get() instanceof ChxAccount)) {
            throw new AssertionError("sign-in failed: " + done.get());
        }
    }

    /** Runs the main looper until the condition holds (up to 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The first view under root showing exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
