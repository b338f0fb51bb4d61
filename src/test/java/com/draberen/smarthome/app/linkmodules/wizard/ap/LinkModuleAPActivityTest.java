/*
 * Drives the Wi-Fi pairing wizard screen by screen under Robolectric against a cloud host shared
 * across tests, a Wi-Fi module host, and a BLE host for humidifiers. setUp registers a new user
 * per test, signs the app in, waits for an empty device list, and gives the phone a connection to
 * the home network. startWizard opens each screen from the intent the previous screen started and
 * keeps those intents in a Wizard. toHomePick then hands each result back in reverse order, as the
 * system would. The static port and counter persist between tests, so phone numbers and MACs
 * differ between tests.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.OpenableColumns;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draberen.smarthome.app.linkmodules.ErrorInfoActivity;
import com.draberen.smarthome.app.linkmodules.LinkModulesMainActivity;
import com.draberen.smarthome.app.linkmodules.wizard.smartlink.WizardLinkModuleSLActivitry;
import com.draberen.smarthome.hosts.TrackerHost;
import com.draberen.smarthome.libcommonutil.tracker.SmartHomeTracker;
import com.draberen.smarthome.libcommonutil.utils.LogcatWriter;
import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.wizard.SelectProductTypeActivity;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.BleDeviceHost;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.hosts.WifiModuleHost;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxDeviceManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** The pairing wizard from the product pick to the new device's home, against the cloud and module stand-ins. */
@RunWith(AppTestRunner.class)
public class LinkModuleAPActivityTest {
    /**
     * The home network the phone is joined to; PWD is the password the module hosts are started
     * with, and the wrong-password test relies on it differing from what the user types.
     */
    static final String HOME = "HomeNet", HOME_BSSID = "11:22:33:44:55:66", PWD = "home-pass1";
    /**
     * sPort is picked once per process and reused; sNext grows by one per test and feeds the phone
     * numbers, mac() and humidifier().
     */
    private static int sPort, sNext;
    private CloudHost cloud;
    private WifiModuleHost module;
    private String phone;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestRunner.CLOUD;
        if (sPort == 0) {
            // Binding to port 0 makes the system choose a free UDP port; the socket is closed so
            // that the module hosts can use that port.
            try (DatagramSocket s = new DatagramSocket(0)) {
                sPort = s.getLocalPort();
            }
        }
        // The counter makes each phone number unique, for example "13700000003" in the third test.
        phone = "1370000" + String.format("%04d", ++sNext);
        CloudHost.User user = cloud.addUser(phone, "secret1", "Tester");
        // The cloud's openid and access token fill the account, which is saved and signed in
        // before the test waits for the cloud connection.
        JsonObject token = oauthToken(phone, "secret1");
        ChxAccount account = new ChxAccount();
        account.setUId(user.uid);
        account.setPhone(phone);
        account.setNickname("Tester");
        account.setOpenId(token.get("openid").getAsString());
        account.setToken(token.get("access_token").getAsString());
        ChxAccountManager.getInstance().saveSmartisanAccount(account);
        ChxRestful.getInstance().doSingInThirdParty(account, null);
        waitFor(() -> ChxRestful.getInstance().isConnectCloud());
        // the new user's first sync empties the device list an earlier test left
        waitFor(() -> ChxDeviceManager.getInstance().getSize() == 0);

        // The connection info reports a completed association on 2412 MHz, so the app sees the
        // phone as joined to Wi-Fi on 2.4 GHz.
        WifiManager wifi = wifi();
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setFrequency(2412);
        shadowOf(wifi).setConnectionInfo(info);
        WifiConfiguration home = new WifiConfiguration();
        // Android keeps SSIDs in a WifiConfiguration inside double quotes, so the name is quoted
        // both here and in join().
        home.SSID = "\"" + HOME + "\"";
        home.BSSID = HOME_BSSID;
        wifi.addNetwork(home);
        scan();
        join(HOME);
    }

    @After
    public void tearDown() {
        // Only tests that start a module host set this field; JUnit builds a new instance for each
        // test, so it is null for the others.
        if (module != null) {
            module.stop();
        }
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The user (or the system) joins a network the phone has saved or sees. */
    private static void join(String ssid) {
        // Uses the last saved network whose quoted SSID matches; a network that is not saved gets
        // a new unsaved configuration, as when the user picks one from the system list.
        WifiConfiguration config = null;
        for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                config = c;
            }
        }
        if (config == null) {
            config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
        }
        wifi().connect(config, null);
    }

    /** The home router and the device's access points in the air. */
    private static void scan(String... deviceAps) {
        // The home router is always listed at -40 dBm on 2412 MHz; each pair of arguments adds an
        // open device AP on 2437 MHz, so scan(ssid, bssid) adds one AP.
        java.util.List<android.net.wifi.ScanResult> list = new java.util.ArrayList<>();
        list.add(ShadowScanResult.newInstance(HOME, HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2412));
        for (int i = 0; i < deviceAps.length; i += 2) {
            list.add(ShadowScanResult.newInstance(deviceAps[i], deviceAps[i + 1], "[ESS]", -50, 2437));
        }
        shadowOf(wifi()).setScanResults(list);
    }

    private JsonObject oauthToken(String phone, String password) throws Exception {
        // The credentials go in the query string and the POST body is empty; closing the output
        // stream sends that empty body before the reply is read as UTF-8 JSON.
        URL url = new URL(cloud.url() + "oauth/token?grant_type=password&username=" + phone + "&password=" + password);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /** Runs the main looper (its clock half a second a step) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of up to 3000 steps advances the looper clock by half a second, so up to 1500
        // simulated seconds. The 10 ms real sleep lets the cloud and module threads make progress
        // between checks.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    private static Intent nextStarted(Activity from) throws Exception {
        // A one-element array lets the lambda hand out the intent it took; each call removes one
        // intent from the queue of started screens.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Passes a screen's result back to the screen that asked for it, as the system does. */
    private static void passBack(Activity from, Activity to, Intent request) {
        // receiveResult finds the request code that the target used when it started request, and
        // delivers the finished screen's result code and data to it.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Keeps every screen together with the intent that opened it, because passBack needs both ends
     * of each step; the controller lets a test drive the host's lifecycle.
     */
    private static class Wizard {
        ActivityController<LinkModuleAPMainActivity> host;
        LinkModuleAPMainActivity main;
        LinkModuleAPListActivity list;
        LinkModuleAPPasswordActivity password;
        LinkModuleAPStartSystemActivity system;
        LinkModuleAPActivity link;
        Intent listIntent, passwordIntent, systemIntent, linkIntent;
    }

    /** "+" in Products → product grid → AP list → home password → the device AP joined in the system list → linking. */
    private Wizard startWizard(int position, String deviceAp, String password) throws Exception {
        return startWizard(new Intent(RuntimeEnvironment.getApplication(), SelectProductTypeActivity.class), position, deviceAp, password);
    }

    /**
     * position is the cell in the product grid; the tests use 0 for a purifier and 1 for a
     * humidifier.
     */
    private Wizard startWizard(Intent pick, int position, String deviceAp, String password) throws Exception {
        Wizard w = new Wizard();
        SelectProductTypeActivity select = open(SelectProductTypeActivity.class, pick);
        GridView grid = select.findViewById(R.id.select_target_gv);
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, 0);
        w.host = Robolectric.buildActivity(LinkModuleAPMainActivity.class, nextStarted(select)).setup();
        w.main = w.host.get();
        w.listIntent = nextStarted(w.main);
        w.list = open(LinkModuleAPListActivity.class, w.listIntent);
        ListView rows = w.list.findViewById(R.id.list);
        // Exactly one row must appear even though several tests add the home network, a neighbour
        // and another product's AP to the scan, so this checks the AP filtering.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        w.passwordIntent = nextStarted(w.list);
        w.password = open(LinkModuleAPPasswordActivity.class, w.passwordIntent);
        assertEquals(HOME, text(w.password, R.id.tv_target_ssid));
        ((EditText) w.password.findViewById(R.id.edt_pwd)).setText(password);
        click(w.password, R.id.btn_connect);
        w.systemIntent = nextStarted(w.password);
        ActivityController<LinkModuleAPStartSystemActivity> system = Robolectric.buildActivity(LinkModuleAPStartSystemActivity.class, w.systemIntent).setup();
        w.system = system.get();
        click(w.system, R.id.select_device_btn_next);
        // The user is sent to the system Wi-Fi settings; stopping the screen, joining the device
        // AP and then bringing the screen back acts out the user returning.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, nextStarted(w.system).getAction());
        system.pause().stop();
        join(deviceAp);
        system.restart().start().resume();
        w.linkIntent = nextStarted(w.system);
        w.link = open(LinkModuleAPActivity.class, w.linkIntent);
        return w;
    }

    /** A purifier's module that answers, its access point alone in the scan, and the wizard run up to the link screen. */
    private Wizard purifierWizard(String mac, String password) throws Exception {
        module = WifiModuleHost.start(cloud, true, Config.AIR_PURIFIER_A3XX, mac, "Air purifier", HOME, PWD, sPort).pointAppAt();
        String ap = Config.CHX_A3XX_SSID_V2 + mac;
        // The regex puts a colon after each pair except the last, so "ACCF23B10011" becomes
        // "AC:CF:23:B1:00:11".
        scan(ap, mac.replaceAll("(..)(?!$)", "$1:"));
        return startWizard(0, ap, password);
    }

    private void finishWizard(Wizard w) throws Exception {
        toHomePick(w);
        ListView homes = w.main.findViewById(R.id.home_list);
        // The home list gets its adapter only once the homes have been fetched.
        waitFor(() -> homes.getAdapter() != null);
    }

    /** From the success screen back through the wizard to the home pick. */
    private void toHomePick(Wizard w) throws Exception {
        // Waits for the success text; the button then finishes the link screen, which starts the
        // chain of results back to the host.
        waitFor(() -> getString(R.string.device_link_successful).equals(text(w.link, R.id.connect_result_info)));
        click(w.link, R.id.btn_connect);
        passBack(w.link, w.system, w.linkIntent);
        passBack(w.system, w.password, w.systemIntent);
        passBack(w.password, w.list, w.passwordIntent);
        passBack(w.list, w.main, w.listIntent);
        // the host syncs the devices, then the home pick fetches the homes: both end within the test
        waitFor(() -> w.main.getSupportFragmentManager().findFragmentByTag("PickHomeFragment") != null);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String mac(int n) {
        // For example, n = 1 in the third test gives 1 * 16 + 3 = 19, which is "ACCF23B10013".
        return String.format("ACCF23B1%04X", n * 16 + sNext);
    }

    @Test
    public void pairsPurifierOverApAndPicksItsHome() throws Exception {
        String mac = mac(1), bssid = mac.replaceAll("(..)(?!$)", "$1:");
        String homeId = cloud.addHome(phone, "Flat");
        module = WifiModuleHost.start(cloud, true, Config.AIR_PURIFIER_A3XX, mac, "Air purifier", HOME, PWD, sPort).pointAppAt();
        String ap = Config.CHX_A3XX_SSID_V2 + mac;
        // The device AP's BSSID is given in lower case, next to a humidifier AP and a neighbour's
        // network, so the purifier list must match regardless of case and must skip the other two.
        scan(ap, bssid.toLowerCase(), Config.CHX_H3XX_SSID_V2 + "0001", "aa:bb:cc:dd:ee:02", "Neighbour", "aa:bb:cc:dd:ee:03");
        Wizard w = startWizard(0, ap, PWD);
        finishWizard(w);
        // The module has to receive the home SSID as an AT command ending in a carriage return.
        assertTrue(module.received.contains("AT+WSSSID=" + HOME + "\r"));
        ListView homes = w.main.findViewById(R.id.home_list);
        assertEquals(1, homes.getAdapter().getCount());
        homes.getAdapter().getView(0, null, homes).performClick();
        click(w.main, R.id.btn_complete);
        waitFor(w.main::isFinishing);
        // The cloud log must show the device added to the home that was picked, and the device
        // manager must now hold the device.
        assertTrue(cloud.requests.toString().contains("/v2/home/" + homeId + "/device_add"));
        assertNotNull(ChxDeviceManager.getInstance().getDevice(mac));
    }

    @Test
    public void leavingTheHomePickBeforeTheDeviceIsAddedDoesNotCrash() throws Exception {
        String homeId = cloud.addHome(phone, "Flat");
        Wizard w = purifierWizard(mac(7), PWD);
        finishWizard(w);
        ListView homes = w.main.findViewById(R.id.home_list);
        homes.getAdapter().getView(0, null, homes).performClick();
        click(w.main, R.id.btn_complete);
        // the user backs out while the request is on its way
        w.main.onBackPressed();
        w.host.pause().stop().destroy();
        // the reply is delivered before a task queued after it runs
        AtomicBoolean replied = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time, in order, so this marker runs only after
        // the task queued before it. The idle that follows delivers that task's callbacks to the
        // destroyed screen, and the test passes if nothing throws.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> replied.set(true));
        waitFor(replied::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cloud.requests.toString().contains("/v2/home/" + homeId + "/device_add"));
    }

    @Test
    public void refusedHomeListIsToldOnTheHomePick() throws Exception {
        cloud.addHome(phone, "Flat");
        // The cloud host is shared across tests, so the finally block lets the homes request
        // through again even if the test fails.
        cloud.refuse("/v2/homes", 500, 5001001);
        try {
            Wizard w = purifierWizard(mac(8), PWD);
            toHomePick(w);
            // The toast is expected to contain the HTTP status "500" taken from the refused reply.
            String told = RuntimeEnvironment.getApplication().getString(R.string.toast_add_device_failure, "500");
            waitFor(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            cloud.allow("/v2/homes");
        }
    }

    @Test
    public void purifierPairedFromProductsPlusIsListedWithItsCitysOutdoorAir() throws Exception {
        String mac = mac(6), bssid = mac.replaceAll("(..)(?!$)", "$1:");
        cloud.addHome(phone, "Flat");
        // The test later looks for 35, one of the values set here, in the new device's row.
        cloud.setWeather("101010100", 80, 35, 20, 40);
        module = WifiModuleHost.start(cloud, true, Config.AIR_PURIFIER_A3XX, mac, "Air purifier", HOME, PWD, sPort).pointAppAt();
        String ap = Config.CHX_A3XX_SSID_V2 + mac;
        scan(ap, bssid);
        ActivityController<MainActivity> products = Robolectric.buildActivity(MainActivity.class).setup();
        // The right button of the Products title bar starts the product pick; its intent is passed
        // to startWizard instead of a new one.
        products.get().findViewById(R.id.products_title_bar).findViewById(R.id.title_bar_custom_btn_right).performClick();
        // Robolectric leaves the covered list running, so it is drawn while the wizard runs
        Wizard w = startWizard(nextStarted(products.get()), 0, ap, PWD);
        finishWizard(w);
        ListView homes = w.main.findViewById(R.id.home_list);
        homes.getAdapter().getView(0, null, homes).performClick();
        click(w.main, R.id.btn_complete);
        waitFor(w.main::isFinishing);
        // back on Products as a phone brings back a covered screen
        products.pause().stop().restart().start().resume();
        ListView list = products.get().findViewById(R.id.device_list);
        waitFor(() -> list.getChildCount() == 1 && AppStart.findText(list, "35") != null);
    }

    /** A humidifier and its access point, named by its MAC; the AP's BSSID is the device MAC plus one. */
    private String[] humidifier(int n) {
        // Same numbering as mac() with another prefix. For example, n = 3 in the fifth test gives
        // 53 = 0x35, so the MAC is "ACCF24B10035", the SSID ends in "0035", and the BSSID is
        // "ac:cf:24:b1:00:36".
        String mac = String.format("ACCF24B1%04X", n * 16 + sNext);
        String bssid = String.format("%s%02x", mac.substring(0, 10), Integer.parseInt(mac.substring(10), 16) + 1);
        return new String[]{mac, Config.CHX_H3XX_SSID_V2 + mac.substring(8), bssid.replaceAll("(..)(?!$)", "$1:").toLowerCase()};
    }

    /** The frame that gives the module the home SSID: type 1, length, the name. */
    private static boolean isHomeSsidFrame(byte[] frame) {
        // For HOME the frame is byte 1, the length 7, then the seven bytes of "HomeNet".
        return frame[0] == 1 && frame[1] == HOME.length() && new String(frame, 2, frame.length - 2).equals(HOME);
    }

    @Test
    public void pairsHumidifierOverBle() throws Exception {
        String[] h = humidifier(3);
        module = WifiModuleHost.start(cloud, false, Config.HUMIDIFIER_H3XX, h[0], "Humidifier", HOME, PWD, sPort).pointAppAt();
        BleDeviceHost.bluetoothOn();
        // The BLE host is wired to the module host; its last MAC byte comes from the test counter.
        BleDeviceHost ble = BleDeviceHost.h330("A4:C1:38:00:33:" + String.format("%02X", sNext), module);
        // A purifier AP sits in the scan next to the humidifier's, and with position 1 only the
        // humidifier's may be listed.
        scan(h[1], h[2], Config.CHX_A3XX_SSID_V2 + mac(3), "aa:bb:cc:dd:ee:04");
        Wizard w = startWizard(1, h[1], PWD);
        finishWizard(w);
        assertTrue(ble.writes.stream().anyMatch(LinkModuleAPActivityTest::isHomeSsidFrame));
        assertTrue(module.joined());
        assertEquals(Config.HUMIDIFIER_H3XX, ChxDeviceManager.getInstance().getDevice(h[0]).getProductId());
    }

    @Test
    public void humidifierOutOfBleReachIsPairedOverItsAp() throws Exception {
        String[] h = humidifier(4);
        module = WifiModuleHost.start(cloud, false, Config.HUMIDIFIER_H3XX, h[0], "Humidifier", HOME, PWD, sPort).pointAppAt();
        BleDeviceHost.bluetoothOn();
        scan(h[1], h[2]);
        Wizard w = startWizard(1, h[1], PWD);
        // No humidifier answers over BLE: the search gives up after a minute, and only then is the AP used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(module.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        finishWizard(w);
        // The expected hex reads "01", the length "07", then the SSID bytes: "0107486F6D654E6574".
        assertTrue(module.received.contains(String.format("01%02X%X", HOME.length(), new java.math.BigInteger(1, HOME.getBytes()))));
        assertEquals(Config.HUMIDIFIER_H3XX, ChxDeviceManager.getInstance().getDevice(h[0]).getProductId());
    }

    @Test
    public void smartLinkScreenAsksForTheHomePassword() throws Exception {
        LinkModulesMainActivity start = open(LinkModulesMainActivity.class, new Intent());
        ((RadioButton) start.findViewById(R.id.rbtn_sl)).setChecked(true);
        click(start, R.id.btn_start);
        WizardLinkModuleSLActivitry sl = open(WizardLinkModuleSLActivitry.class, nextStarted(start));
        // A scan-results broadcast makes the SmartLink screen read the scan and show the home
        // network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(() -> HOME.equals(text(sl, R.id.tv_target_ssid)));
        assertTrue(sl.findViewById(R.id.edt_pwd).isShown());
        assertFalse(sl.findViewById(R.id.connect_result_info).isShown());
        assertEquals(getString(R.string.link_module_ap_connect), text(sl, R.id.btn_connect));
    }

    @Test
    public void unansweredModuleEndsOnTheErrorScreen() throws Exception {
        String mac = mac(2), bssid = mac.replaceAll("(..)(?!$)", "$1:");
        module = WifiModuleHost.start(cloud, true, Config.AIR_PURIFIER_A3XX, mac, "Air purifier", HOME, PWD, sPort).pointAppAt();
        // The module host is set to stop at the AT+WMODE command, and the link screen is then
        // expected to end on the failure text.
        module.muteFrom = "AT+WMODE";
        String ap = Config.CHX_A3XX_SSID_V2 + mac;
        scan(ap, bssid);
        Wizard w = startWizard(0, ap, PWD);
        waitFor(() -> getString(R.string.link_device_failure).equals(text(w.link, R.id.connect_result_info)));
        assertEquals(null, ChxDeviceManager.getInstance().getDevice(mac));
        // the usage tracker, as the app's start sets it up
        TrackerHost tracker = TrackerHost.start().pointAppAt();
        // The first init stands for the app's start; the second, after the help link, stands for
        // the next launch that uploads the recorded event.
        SmartHomeTracker.getInstance().init(RuntimeEnvironment.getApplication());
        click(w.link, R.id.connect_result_failure_reason);
        Intent help = shadowOf(w.link).getNextStartedActivity();
        assertEquals(ErrorInfoActivity.class.getName(), help.getComponent().getClassName());
        // the usage event the help link records reaches the tracker's server with the next launch's upload
        SmartHomeTracker.getInstance().init(RuntimeEnvironment.getApplication());
        waitFor(() -> tracker.eventIds().contains("A430004"));
        click(w.link, R.id.connect_result_failure_reason_share);
        Intent mail = shadowOf(w.link).getNextStartedActivity();
        // The started intent carries the actual send intent in EXTRA_INTENT.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the mail app gets the log zip through the app's file provider
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", log.getScheme());
        File zip = new File(LogcatWriter.getInstance(w.link).getPathLogcatZip());
        // The file provider's name and size for the shared URI must match the log zip on disk.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(log, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(zip.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(zip.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        tracker.stop();
    }

    @Test
    public void wrongPasswordEndsInFailureWhenTheScanTimesOut() throws Exception {
        String mac = mac(5);
        Wizard w = purifierWizard(mac, "wrong-pass");
        waitFor(() -> getString(R.string.link_device_failure).equals(text(w.link, R.id.connect_result_info)));
        // With the wrong password the module never joins the home network, and no device is added.
        assertTrue(!module.joined());
        assertEquals(null, ChxDeviceManager.getInstance().getDevice(mac));
    }
}
