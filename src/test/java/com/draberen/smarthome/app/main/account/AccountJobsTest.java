/*
 * Drives the app's account screens under Robolectric, from the profile tab through the sign-in
 * chooser, password sign-in, SMS registration, third-party binding and captcha prompts.
 * Robolectric records an activity start instead of running it, so most steps take the intent the
 * previous screen started and build the next activity from it by hand. Helpers chain as
 * signInFromProfile, then chooser, then register or passwordSignIn, and each clears the
 * application's started-activity queue so a later next() sees only new starts. The cloud host is
 * shared across tests, and tearDown undoes its captcha demand and signs out. Results that need a
 * server round trip are awaited with waitFor rather than asserted at once.
 */
package com.draberen.smarthome.app.main.account;

import static com.draberen.smarthome.AppStart.findText;
import static com.draberen.smarthome.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draberen.smarthome.AppStart;
import com.draberen.smarthome.app.main.MainActivity;
import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.account.choosecountry.ChooseCountryActivity;
import com.draberen.smarthome.hosts.AppTestRunner;
import com.draberen.smarthome.hosts.CloudHost;
import com.draberen.smarthome.hosts.PhoneApps;
import com.draberen.smarthome.lib.smartdevicev2.account.ChxAccount;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxAccountManager;
import com.draberen.smarthome.lib.smartdevicev2.manager.ChxRestful;
import com.draberen.smarthome.libshare.SocialComponentManager;
import com.draberen.smarthome.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** The account jobs from the screen the user starts on, against the cloud and phone-app stand-ins. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {
    /** AppStart.launch seeds its users with this password. */
    static final String PASSWORD = "secret12";
    /**
     * The runner's single CLOUD instance, so anything set on it (captcha, refused paths) lasts
     * into later tests unless a test or tearDown undoes it.
     */
    final CloudHost cloud = AppTestRunner.CLOUD;

    @After
    public void tearDown() {
        // Without this reset, every later password sign-in and SMS request would be met with a
        // captcha prompt.
        cloud.captcha = null;
        // Signing out lets the next test start from the signed-out app that signInFromProfile
        // expects.
        ChxRestful.getInstance().logout();
    }

    /**
     * True only when the account manager holds an account and that account has an access token; an
     * account object without a token still counts as signed out.
     */
    static boolean signedIn() {
        ChxAccount a = ChxAccountManager.getInstance().getAccount();
        // Waiting on this rather than on finishing alone makes sure the token has actually been
        // stored, not just that the screen closed.
        return a != null && a.getXLink_access_token() != null;
    }

    static Intent next() {
        // Pops one intent from the application-wide queue of started activities, so each call
        // consumes it; returns null when none is queued.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * setText runs the field's TextWatchers, so screens that validate on change (the password
     * button's enabled state) react as they would to typing.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static ShadowActivity.IntentForResult nextForResult(Activity a) {
        // Reads the start-for-result queue of this one activity, not the application's, and
        // consumes its head; callers read .intent directly.
        return Shadows.shadowOf(a).getNextStartedActivityForResult();
    }

    /** The signed-out app (user seeded by AppStart), its profile tab's header clicked: the sign-in screen it starts. */
    static Intent signInFromProfile(String phone) throws Exception {
        // The "signed-out" launch seeds a user for this phone but leaves the app without a
        // session, so the profile header shows its not-signed-in view.
        MainActivity main = (MainActivity) AppStart.launch("signed-out", phone);
        main.findViewById(R.id.main_profile).performClick();
        // The header view appears only after the profile tab has loaded, so clicking it at once
        // could find no view.
        waitFor(() -> main.findViewById(R.id.main_profile_main_userInfo_not_log_in) != null);
        main.findViewById(R.id.main_profile_main_userInfo_not_log_in).performClick();
        // Taken from main's own shadow, which holds the header's start; whether it is the chooser
        // or the OAuth screen depends on which phone apps are installed.
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** Without the phone's account app the profile header opens the sign-in chooser. */
    static LoginRegisterActivity chooser(String phone) throws Exception {
        Intent started = signInFromProfile(phone);
        assertEquals(LoginRegisterActivity.class.getName(), started.getComponent().getClassName());
        // Clearing here keeps this chooser intent from being returned by a later next() or
        // waitForStarted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup() runs create, start and resume, so the chooser's views exist when the helper
        // returns.
        return Robolectric.buildActivity(LoginRegisterActivity.class, started).setup().get();
    }

    static AccountRegisterActivity register(String phone) throws Exception {
        LoginRegisterActivity chooser = chooser(phone);
        chooser.findViewById(R.id.login_register_btn_register).performClick();
        // The chooser opens registration for a result, which is how the chooser later learns that
        // registration ended.
        Intent started = nextForResult(chooser).intent;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(AccountRegisterActivity.class, started).setup().get();
    }

    /** The register screen with the number typed and the SMS code the server sent for it entered. */
    private AccountRegisterActivity registerWithSmsCode(String phone) throws Exception {
        AccountRegisterActivity register = register(phone);
        type(register, R.id.editPhone, phone);
        // The first click on this button asks the cloud to send an SMS code; the cloud keeps the
        // code so it can be read back below.
        register.findViewById(R.id.verificationTxt).performClick();
        // The SMS request goes out from a background task, so the code exists on the cloud only
        // some time after the click.
        waitFor(() -> cloud.smsCode(phone) != null);
        type(register, R.id.SmsVerificationCode_et, cloud.smsCode(phone));
        return register;
    }

    /** Password sign-in as the chooser leads to it; returns the sign-in screen after its click. */
    static AccountLoginActivity passwordSignIn(String phone, String password) throws Exception {
        LoginRegisterActivity chooser = chooser(phone);
        // Like registration, sign-in is started for a result so the chooser can close itself once
        // sign-in succeeds.
        chooser.findViewById(R.id.login_register_btn_login).performClick();
        Intent started = nextForResult(chooser).intent;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, started).setup().get();
        type(login, R.id.account_login_phone, phone);
        type(login, R.id.account_login_password, password);
        // The click only starts the sign-in request; callers wait for its outcome themselves.
        login.findViewById(R.id.account_login_btn).performClick();
        return login;
    }

    @Test
    public void signInThroughTheAccountApp() throws Exception {
        String phone = "13950000001";
        // With the account app installed the profile header skips the chooser and opens the OAuth
        // screen instead.
        PhoneApps.installAccountApp(true);
        Intent started = signInFromProfile(phone);
        assertEquals(OAuthLoginActivity.class.getName(), started.getComponent().getClassName());

        OAuthLoginActivity oauth = Robolectric.buildActivity(OAuthLoginActivity.class, started).setup().get();
        // On setup the OAuth screen immediately starts the account app for a result; the test
        // checks its target class and then answers in its place.
        ShadowActivity.IntentForResult ask = nextForResult(oauth);
        assertEquals("com.mitara.accounts.AccountsActivity", ask.intent.getComponent().getClassName());
        // The answer is built by PhoneApps from the cloud for this phone and password, so the
        // OAuth screen receives what the account app would return.
        Shadows.shadowOf(oauth).receiveResult(ask.intent, PhoneApps.RESULT_OAUTH_OK,
                PhoneApps.accountAppAnswer(cloud, ask.intent, phone, PASSWORD));
        // The result handler signs in against the cloud, so both finishing and a stored token are
        // awaited.
        waitFor(() -> oauth.isFinishing() && signedIn());
        assertEquals(phone, ChxAccountManager.getInstance().getAccount().getPhone());

        // A second OAuth screen, built without an intent, whose account-app request is answered
        // with RESULT_CANCELED.
        OAuthLoginActivity cancelled = Robolectric.buildActivity(OAuthLoginActivity.class).setup().get();
        Shadows.shadowOf(cancelled).receiveResult(nextForResult(cancelled).intent, Activity.RESULT_CANCELED, null);
        // On cancel the OAuth screen falls back to the ordinary sign-in chooser, started at
        // application level.
        assertEquals(LoginRegisterActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void chooserLeadsToSignInAndRegister() throws Exception {
        LoginRegisterActivity chooser = chooser("13950000002");
        chooser.findViewById(R.id.login_register_btn_register).performClick();
        assertEquals(AccountRegisterActivity.class.getName(), nextForResult(chooser).intent.getComponent().getClassName());
        chooser.findViewById(R.id.login_register_btn_login).performClick();
        ShadowActivity.IntentForResult login = nextForResult(chooser);
        assertEquals(AccountLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A RESULT_OK from the sign-in screen is what makes the chooser close itself.
        Shadows.shadowOf(chooser).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void passwordSignIn() throws Exception {
        AccountLoginActivity login = passwordSignIn("13950000003", PASSWORD);
        waitFor(() -> login.isFinishing() && signedIn());
        // The sign-in screen reports RESULT_OK so the chooser, if present, can finish too.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertEquals("13950000003", ChxAccountManager.getInstance().getAccount().getPhone());
    }

    /** Android 10 and later refuse an ordinary app the phone's device id; sign-in goes on without it. */
    @Test
    public void passwordSignInOnAPhoneThatRefusesItsDeviceId() throws Exception {
        // With READ_PHONE_STATE denied on the shadow TelephonyManager, device-id reads fail as
        // they do for ordinary apps on newer Android.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        AccountLoginActivity login = passwordSignIn("13950000023", PASSWORD);
        waitFor(() -> login.isFinishing() && signedIn());
        assertEquals("13950000023", ChxAccountManager.getInstance().getAccount().getPhone());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        // The chooser is reached with one (seeded) number while registration uses another that has
        // no user yet, so the cloud accepts it; the taken-number test uses the seeded one instead.
        String phone = "13950000014";
        AccountRegisterActivity register = register("13950000004");
        register.findViewById(R.id.main_account_login_country_choose_container).performClick();
        // The country picker is opened for a result but not answered here; that path is covered by
        // the configuration-change test.
        assertEquals(ChooseCountryActivity.class.getName(), nextForResult(register).intent.getComponent().getClassName());
        type(register, R.id.editPhone, phone);
        TextView button = register.findViewById(R.id.verificationTxt);
        button.performClick();
        waitFor(() -> cloud.smsCode(phone) != null);
        type(register, R.id.SmsVerificationCode_et, cloud.smsCode(phone));
        // Once a code is typed the same button switches from sending a code to the next step, and
        // the second click checks the code with the cloud.
        assertEquals(register.getString(R.string.next_step), button.getText().toString());
        button.performClick();
        // The code check is a server round trip, so the set-password screen starts only after it
        // answers.
        waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult step = nextForResult(register);
        // The set-password screen learns which number to register from this extra.
        assertEquals(phone, step.intent.getStringExtra("register_user_cellphone"));

        AccountSetPasswordActivity setPassword = Robolectric.buildActivity(AccountSetPasswordActivity.class, step.intent).setup().get();
        type(setPassword, R.id.account_password, "pass1234");
        type(setPassword, R.id.account_password_confirm, "pass1234");
        setPassword.findViewById(R.id.loginButton).performClick();
        waitFor(() -> setPassword.isFinishing() && signedIn());
        // Registration created the user on the cloud, not only a local session.
        assertEquals(phone, cloud.user(phone).phone);
        assertEquals(phone, ChxAccountManager.getInstance().getAccount().getPhone());
        // Feeding the set-password screen's own result code back to the register screen is what
        // makes it finish.
        Shadows.shadowOf(register).receiveResult(step.intent, Shadows.shadowOf(setPassword).getResultCode(), null);
        assertTrue(register.isFinishing());
    }

    /** A configuration change closes the country chooser without an answer; the register screen keeps its country. */
    @Test
    public void countryChooserClosedWithoutAnswerKeepsTheCountry() throws Exception {
        AccountRegisterActivity register = register("13950000022");
        TextView country = register.findViewById(R.id.main_account_login_country_name);
        // Records the country shown before the picker opens, to compare once it closes unanswered.
        String before = country.getText().toString();
        register.findViewById(R.id.main_account_login_country_choose_container).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(register);
        ChooseCountryActivity chooser = Robolectric.buildActivity(ChooseCountryActivity.class, pick.intent).setup().get();
        // The chooser closes itself on this broadcast; idling the main looper delivers it.
        chooser.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(chooser.isFinishing());
        // Whatever result code and intent the chooser left are handed back exactly, so the check
        // covers how the register screen treats a reply without a country.
        Shadows.shadowOf(register).receiveResult(pick.intent, Shadows.shadowOf(chooser).getResultCode(), Shadows.shadowOf(chooser).getResultIntent());
        assertEquals(before, country.getText().toString());
    }

    @Test
    public void registeringATakenNumberShowsTheServersReason() throws Exception {
        String phone = "13950000010";
        // The number here is the one AppStart seeded, so the code check passes but the final
        // registration finds it taken.
        AccountRegisterActivity register = registerWithSmsCode(phone);
        register.findViewById(R.id.verificationTxt).performClick();
        waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivityForResult() != null);
        AccountSetPasswordActivity setPassword = Robolectric.buildActivity(AccountSetPasswordActivity.class,
                nextForResult(register).intent).setup().get();
        type(setPassword, R.id.account_password, "pass1234");
        type(setPassword, R.id.account_password_confirm, "pass1234");
        setPassword.findViewById(R.id.loginButton).performClick();
        // The expected toast is the register-error text with the duplicate-phone reason put into
        // it.
        String shown = setPassword.getString(R.string.toast_register_error, setPassword.getString(R.string.duplicatePhone));
        waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signedIn());
    }

    @Test
    public void refusedCodeCheckShowsTheVerificationError() throws Exception {
        String phone = "13950000011";
        AccountRegisterActivity register = registerWithSmsCode(phone);
        String shown = register.getString(R.string.toast_verification_error);
        // The cloud answers this path with HTTP 500 and that error code until allowed again; the
        // finally restores it even if the wait fails, since the cloud is shared.
        cloud.refuse("/v2/cellphone/", 500, 5000001);
        try {
            register.findViewById(R.id.verificationTxt).performClick();
            waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            cloud.allow("/v2/cellphone/");
        }
        // A refused code check must not open the set-password step.
        assertNull(Shadows.shadowOf(register).peekNextStartedActivityForResult());
    }

    /** Runs the main looper until the app's AsyncTasks started so far have ended and their results are handled. */
    static void tasksDone() throws Exception {
        // SERIAL_EXECUTOR runs one task at a time in submit order, so this marker runs only after
        // every task queued there before it has finished its background work.
        AtomicBoolean ran = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
        waitFor(ran::get);
        // Finished tasks post their results to the main thread; idling the main looper runs those
        // handlers. Tasks sent to other executors are not waited for.
        ShadowLooper.idleMainLooper();
    }

    public static Intent waitForStarted(Class<?> cls) throws Exception {
        // A one-element array lets the lambda store the match, since a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll consumes one started intent; those for other classes are dropped, so
            // earlier starts are gone once this returns.
            Intent i = next();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A WeChat user's sign-in, its bind screen filled in with a number, its SMS code and a password: signed in with that number. */
    void bindWeChatUser(AccountRegisterActivity register, String phone) throws Exception {
        register.findViewById(R.id.txt_app_wx).performClick();
        // The WeChat click hands off to the WeChat app; the test checks the target package and
        // consumes that start.
        assertEquals(PhoneApps.WECHAT, next().getComponent().getPackageName());
        // PhoneApps makes the grant in place of WeChat; the following next() is the
        // WXEntryActivity start that grant produces.
        PhoneApps.weChatGrant(cloud, RuntimeEnvironment.getApplication(), SocialComponentManager.WX_APP_ID, "wx-user-5");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, next()).setup().get();
        // WXEntryActivity forwards to the bind screen from background work, so the start is polled
        // for.
        Intent platform = waitForStarted(AccountPlatformActivity.class);
        assertTrue(entry.isFinishing());
        // The bind screen needs a state code to know which grant it binds.
        assertNotNull(platform.getStringExtra("state_code"));
        AccountPlatformActivity bind = Robolectric.buildActivity(AccountPlatformActivity.class, platform).setup().get();
        type(bind, R.id.account_platform_phone, phone);
        bind.findViewById(R.id.account_platform_get_code).performClick();
        waitFor(() -> cloud.smsCode(phone) != null);
        type(bind, R.id.account_platform_code, cloud.smsCode(phone));
        type(bind, R.id.account_platform_password, "wx123456");
        bind.findViewById(R.id.account_platform_btn).performClick();
        // Binding registers or signs in with the number, code and password, so a stored token and
        // a finished screen are both awaited.
        waitFor(() -> bind.isFinishing() && signedIn());
        assertEquals(phone, ChxAccountManager.getInstance().getAccount().getPhone());
    }

    @Test
    public void signInWithWeChatAndQQ() throws Exception {
        PhoneApps.installWeChat();
        PhoneApps.installQQ();
        AccountRegisterActivity register = register("13950000005");
        String phone = "13950000015";
        bindWeChatUser(register, phone);
        // Kept to show that the second WeChat sign-in reuses this account.
        CloudHost.User account = cloud.user(phone);

        // the same WeChat user again, signed out: the bind screen with the bound number signs in to the same account
        ChxRestful.getInstance().logout();
        // The same WeChat user goes through the bind screen again with the number bound before.
        bindWeChatUser(register, phone);
        // The cloud's record for the number equals the one from the first bind, so no second
        // account was made.
        assertEquals(account, cloud.user(phone));

        register.findViewById(R.id.txt_app_qq).performClick();
        // Unlike WeChat, QQ is opened for a result on the register screen.
        ShadowActivity.IntentForResult qq = nextForResult(register);
        assertEquals(PhoneApps.QQ, qq.intent.getComponent().getPackageName());
        Intent grant = PhoneApps.qqGrant(cloud, SocialComponentManager.QQ_APP_ID, "qq-user-5");
        // The grant comes back as the activity result, whose "key_response" holds the JSON the app
        // reads.
        Shadows.shadowOf(register).receiveResult(qq.intent, Activity.RESULT_OK, grant);
        Intent qqPlatform = next();
        // The bind screen's open_id must be the openid from that JSON.
        assertTrue(grant.getStringExtra("key_response").contains("\"openid\":\"" + qqPlatform.getStringExtra("open_id") + "\""));
        Robolectric.buildActivity(AccountPlatformActivity.class, qqPlatform).setup();
        // Building the bind screen alone is enough to make it ask the cloud for a QQ ticket.
        waitFor(() -> cloud.requests.contains("POST /v2/oauth/qq/ticket"));
    }

    @Test
    public void signInThatQQNeverGrantedShowsTheError() throws Exception {
        PhoneApps.installQQ();
        AccountRegisterActivity register = register("13950000020");
        register.findViewById(R.id.txt_app_qq).performClick();
        // A well-formed QQ answer whose access token the cloud never issued, so the ticket request
        // the bind screen makes is refused.
        Shadows.shadowOf(register).receiveResult(nextForResult(register).intent, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"o5a5a\",\"access_token\":\"not-a-token\",\"expires_in\":7776000}"));
        AccountPlatformActivity bind = Robolectric.buildActivity(AccountPlatformActivity.class, next()).setup().get();
        TextView error = bind.findViewById(R.id.account_platform_error);
        // The refusal shows as the verification error on the bind screen, set asynchronously,
        // hence the wait.
        waitFor(() -> bind.getString(R.string.erroVerificationCode).equals(error.getText().toString()));
    }

    @Test
    public void legalStatementAndPrivacyPolicy() throws Exception {
        AccountRegisterActivity register = register("13950000006");
        TextView legal = register.findViewById(R.id.legal_privacy_text);
        // The legal text carries its links as ClickableSpans; exactly two, one per page.
        ClickableSpan[] links = ((Spanned) legal.getText()).getSpans(0, legal.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        java.util.Set<String> pages = new java.util.HashSet<>();
        for (ClickableSpan link : links) {
            link.onClick(legal);
            Intent open = next();
            // buildActivity needs an Activity subclass type, so the class read from the intent is
            // cast to a raw Class.
            Activity page = (Activity) Robolectric.buildActivity((Class) classOf(open), open).setup().get();
            // Each page loads its asset into a WebView; the shadow reports the URL it was last
            // asked to load.
            pages.add(Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.main_account_statements_content)).getLastLoadedUrl());
        }
        // Compared as a set, so the order of the two spans does not matter.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("file:///android_asset/legal_statement.html",
                "file:///android_asset/smartisan_os_privacy_policy_en.html")), pages);
    }

    static Class<?> classOf(Intent i) {
        try {
            // Turns the checked ClassNotFoundException into an AssertionError, so a start to an
            // unknown class fails the test.
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void passwordRule() {
        // Built without an intent; the rule is checked without any number or server.
        AccountSetPasswordActivity a = Robolectric.buildActivity(AccountSetPasswordActivity.class).setup().get();
        View button = a.findViewById(R.id.loginButton);
        // Each row is password, confirmation and expected enabled state: letters only, five
        // characters, a mismatched confirmation and seventeen characters leave the button
        // disabled, while six characters with symbols or digits enable it.
        String[][] cases = {{"abcdef", "abcdef", "false"}, {"abc12", "abc12", "false"}, {"abc123", "abc124", "false"},
                {"abc1234567890abcd", "abc1234567890abcd", "false"}, {"abc!!!", "abc!!!", "true"}, {"abc123", "abc123", "true"}};
        for (String[] c : cases) {
            type(a, R.id.account_password, c[0]);
            type(a, R.id.account_password_confirm, c[1]);
            // The fields are overwritten each round, so every row is checked on the button state
            // after its own two entries; the pair is the failure message.
            assertEquals(c[0] + "/" + c[1], Boolean.parseBoolean(c[2]), button.isEnabled());
        }
    }

    @Test
    public void wrongSmsCodeAndWrongPasswordShowTheServersError() throws Exception {
        String phone = "13950000017";
        AccountRegisterActivity register = register("13950000007");
        type(register, R.id.editPhone, phone);
        register.findViewById(R.id.verificationTxt).performClick();
        waitFor(() -> cloud.smsCode(phone) != null);
        // Picks a code sure to differ from the one the cloud sent, whatever that code is.
        type(register, R.id.SmsVerificationCode_et, "000000".equals(cloud.smsCode(phone)) ? "111111" : "000000");
        register.findViewById(R.id.verificationTxt).performClick();
        // Both the toast and the cloud's record of the code check are awaited, so the failure came
        // from the server's answer.
        waitFor(() -> ShadowToast.getLatestToast() != null && cloud.requests.contains("POST /v2/cellphone/"));
        assertFalse(register.isFinishing());
        // A wrong code leaves the register screen open with no set-password step started.
        assertNull(Shadows.shadowOf(register).getNextStartedActivityForResult());

        AccountLoginActivity login = passwordSignIn("13950000008", "wrong999");
        TextView error = login.findViewById(R.id.account_login_error);
        // The sign-in screen shows the server's error in its own text view rather than closing.
        waitFor(() -> error.getText().length() > 0);
        assertFalse(login.isFinishing());
        assertFalse(signedIn());
    }

    @Test
    public void captchaAskedBySignInIsShownAndSentWithTheNextTry() throws Exception {
        // While captcha is set, the cloud asks for this captcha before accepting password sign-in
        // or an SMS request.
        cloud.captcha = "k7x2";
        AccountLoginActivity login = passwordSignIn("13950000009", PASSWORD);
        // Both the captcha field and a request for the captcha image are awaited, so the prompt
        // came from the server's demand.
        waitFor(() -> login.findViewById(R.id.account_login_captcha_layout).getVisibility() == View.VISIBLE
                && cloud.requests.stream().anyMatch(r -> r.startsWith("GET /v2/session/captcha/")));
        assertEquals(login.getString(R.string.account_login_captcha_needed),
                ((TextView) login.findViewById(R.id.account_login_error)).getText().toString());
        assertFalse(signedIn());
        type(login, R.id.account_login_captcha, "k7x2");
        // The second click sends the typed captcha with the sign-in, which the cloud now accepts.
        login.findViewById(R.id.account_login_btn).performClick();
        waitFor(() -> login.isFinishing() && signedIn());
    }

    @Test
    public void captchaAskedBySmsStepIsShownAndSentWithTheNextTry() throws Exception {
        cloud.captcha = "m3p9";
        String phone = "13950000019";
        AccountRegisterActivity register = register("13950000018");
        type(register, R.id.editPhone, phone);
        TextView button = register.findViewById(R.id.verificationTxt);
        button.performClick();
        waitFor(() -> register.findViewById(R.id.AccountRegisterVerificationCode_layout).getVisibility() == View.VISIBLE
                && cloud.requests.stream().anyMatch(r -> r.startsWith("GET /v2/session/captcha/")));
        // Lets the refused SMS request's tasks and their main-thread results finish, so the checks
        // below see the settled state.
        tasksDone();
        // No SMS code was sent while the captcha was still unanswered.
        assertNull(cloud.smsCode(phone));
        // After the refusal the button offers to resend rather than moving to the next step.
        assertEquals(register.getString(R.string.resend), button.getText().toString());
        type(register, R.id.AccountRegisterVerificationCode_et, "m3p9");
        button.performClick();
        // With the captcha typed, the same button's next click gets the SMS code sent.
        waitFor(() -> cloud.smsCode(phone) != null);
    }
}
