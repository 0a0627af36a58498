/*
 * Robolectric tests that drive the app's account flows through real activities against the Backend
 * held in the inherited server field. The flows covered are start-up checks, the version prompt,
 * login, SMS sign-up, adding a phone, SMS and e-mail recovery, silent re-login, logout and exit.
 * Each test types into views and clicks. It then takes the Intent the current screen started and
 * builds the next activity from it, so screens are chained by hand. Server answers arrive
 * asynchronously, so the tests wait with polling helpers (the inherited await, awaitTrue,
 * awaitAlert and nextStarted) that advance the main looper. freshInstall resets the static app
 * state before each test so that every test starts as a first run.
 */
package com.teldabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GlobalObjects.obj_user;
import Managers.UsersManager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.BackendTestBase;

/** The account jobs (J1-J8, J31) through their activities, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendTestBase {

    /** A fresh install: the app keeps its settings, database and terms in static fields across tests. */
    @org.junit.Before
    public void freshInstall() throws ReflectiveOperationException {
        // commit writes the cleared settings synchronously, so no saved user or flag from an
        // earlier test is still there when the test body runs.
        Main_Settings.settings.edit().clear().commit();
        // Main_App keeps its database in a private static field; setting it to null by reflection
        // drops the previous test's instance.
        Field db = Main_App.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        // Cleared so the sign-up test can wait for the agreement text to be fetched again.
        Mutants.AGREEMENT_TEXT = null;
    }

    // ---------------------------------------------------------------- J1 start
    @Test
    public void startChecksPermissionAndStorageThenOpensMainActivity() {
        // With the storage permission granted and 500 MB free, the splash passes both of its
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freeStorageMb(500);
        InitializeActivity splash = Robolectric.buildActivity(InitializeActivity.class).setup().get();

        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(Main_Settings.getAppInitialized());
        // All three app folders must exist once start-up is done.
        assertTrue(Const.APP_VIDEO_DIR.isDirectory() && Const.APP_IMAGES_DIR.isDirectory() && Const.APP_CONVERSATION_DIR.isDirectory());
    }

    @Test
    public void startClosesOnDeniedPermissionOrLowStorage() {
        // the user denies the storage permission
        freeStorageMb(500);
        InitializeActivity denied = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        // idle(600) lets the splash reach its permission request before the request is inspected.
        idle(600);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // The test delivers the denial itself by calling onRequestPermissionsResult on the
        // activity.
        denied.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        awaitAlert(Main_App.getStr(R.string.please_active_all_permission_description));
        click(ShadowDialog.getLatestDialog(), R.id.alert_dialog_info_ok_btn);
        idle(50);
        // Confirming the alert closes the splash without MainActivity ever being started.
        assertTrue(denied.isFinishing());
        assertFalse(startedClasses(denied).contains(MainActivity.class.getName()));

        // granted, but under 30 MB free
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 10 MB free is too little, so the low-memory alert appears instead of the main screen.
        freeStorageMb(10);
        InitializeActivity low = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        // The alert only has to begin with the low-memory text.
        awaitTrue(() -> alertText() != null && alertText().startsWith(Main_App.getStr(R.string.low_internal_memory_error)));
        click(ShadowDialog.getLatestDialog(), R.id.alert_dialog_info_ok_btn);
        idle(50);
        assertTrue(low.isFinishing());
        assertFalse(startedClasses(low).contains(MainActivity.class.getName()));
    }

    @Test
    public void interruptedPermissionRequestCountsAsDenied() {
        freeStorageMb(500);
        InitializeActivity splash = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        idle(600);
        // the system delivers no results when the request is interrupted
        splash.onRequestPermissionsResult(123, new String[0], new int[0]);
        // The empty answer must still lead to the denial alert and leave MainActivity unstarted.
        awaitAlert(Main_App.getStr(R.string.please_active_all_permission_description));
        assertFalse(startedClasses(splash).contains(MainActivity.class.getName()));
    }

    // ---------------------------------------------------------------- J2 version check
    @Test
    public void newerVersionPromptsAndAcceptOpensTheLink() {
        // can_continue is sent as the string "1" or "0"; even with "1", accepting the prompt opens
        // the download link and finishes MainActivity.
        serverVersion("1.0.3", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = awaitDialog();
        assertEquals(Main_App.getStr(R.string.program_update_title), text(prompt, R.id.alert_dialog_prompt_title));
        assertTrue(text(prompt, R.id.alert_dialog_prompt_description).contains("1.0.3"));

        click(prompt, R.id.alert_dialog_prompt_ok_btn);
        idle(50);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://linkhost.example/app/", browser.getDataString());
        assertTrue(main.isFinishing());
        // Nothing is started after the browser intent, so the flow stops at the update.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void dismissedUpdateGoesOnOnlyWhenTheServerAllows() {
        // With can_continue "0", cancelling the prompt closes MainActivity without starting any
        // screen.
        serverVersion("1.0.3", "0");
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(awaitDialog(), R.id.alert_dialog_prompt_cancel_btn);
        idle(50);
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());

        // versions are ordered by their numbers: 1.0.10 is newer than 1.0.2
        serverVersion("1.0.10", "1");
        MainActivity optional = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(awaitDialog(), R.id.alert_dialog_prompt_cancel_btn);
        idle(50);
        assertFalse(optional.isFinishing());
        // goes on to load the user: first run without one opens InitializeUserActivity
        assertEquals(InitializeUserActivity.class.getName(), nextStarted(optional).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J3 log in
    @Test
    public void loginFormChecksInputThenOpensHome() {
        MainActivity main = startMain();
        // first run without a user: InitializeUserActivity once; "registered already" returns here
        Intent first = nextStarted(main);
        assertEquals(InitializeUserActivity.class.getName(), first.getComponent().getClassName());
        InitializeUserActivity choose = Robolectric.buildActivity(InitializeUserActivity.class, first).setup().get();
        choose.findViewById(R.id.initialize_user_register_already_btn).performClick();
        assertTrue(choose.isFinishing());
        // idle(700) gives MainActivity time to hide its launch screen and show the login form
        // after InitializeUserActivity finishes.
        idle(700);
        assertEquals(View.GONE, main.findViewById(R.id.launch_screen_container).getVisibility());
        MainActivity second = startMain();
        awaitTrue(() -> second.findViewById(R.id.launch_screen_container).getVisibility() == View.GONE);
        // startedClasses drains every started intent, so an empty list proves the second start
        // opened no screen at all.
        assertTrue(startedClasses(second).isEmpty());

        main.findViewById(R.id.login_btn).performClick();
        // Pressing login with an empty form shows a header toast, which is found by walking the
        // window's view tree.
        assertTrue(headerToasts(main).contains(Main_App.getStr(R.string.please_insert_user_data)));

        type(main, R.id.login_username, "testuser");
        type(main, R.id.login_password, "wrong-one");
        main.findViewById(R.id.login_btn).performClick();
        // A wrong password is reported by toast only and must not open any screen.
        awaitTrue(() -> headerToasts(main).contains(Main_App.getStr(R.string.wrong_username_or_password)));
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.login_password, "secret12");
        main.findViewById(R.id.login_btn).performClick();
        // homeStarted also checks that the home screen was started for a result with
        // MainActivity's request code.
        Intent home = homeStarted(main);
        obj_user user = UsersManager.sharedInstance().getCurrentUserData(true);
        assertEquals("testuser", user.username);
        assertNotNull(user.accessCode);

        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, home).setup().get();
        // After login the home screen opens on bottom-navigation item 4.
        assertEquals(4, ((BottomNavigation.AHBottomNavigation) content.findViewById(R.id.bottom_navigation)).getCurrentItem());

        // the next start goes straight home
        MainActivity again = startMain();
        // The saved user lets a fresh MainActivity go straight to the home screen without the
        // form.
        homeStarted(again);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- J4 sign up
    @Test
    public void signUpBySmsThroughProfileTermsAndWelcomeToHome() {
        // The sign-up runs through InitializeUserActivity, SendSmsActivity, AcceptSmsActivity,
        // AcceptProfileActivity, AgreementActivity, WelcomeActivity and ContentActivity. Each one
        // is built from the Intent the one before it started.
        MainActivity main = startMain();
        InitializeUserActivity choose = Robolectric.buildActivity(InitializeUserActivity.class, nextStarted(main)).setup().get();
        choose.findViewById(R.id.initialize_user_new_register_btn).performClick();
        SendSmsActivity send = Robolectric.buildActivity(SendSmsActivity.class, nextStarted(choose)).setup().get();
        // Waits until the agreement text has been fetched into Mutants.AGREEMENT_TEXT, which
        // freshInstall cleared, before going on.
        awaitTrue(() -> Mutants.AGREEMENT_TEXT != null);

        // Ten digits are refused as an invalid phone number; the eleven-digit number below is
        // accepted.
        type(send, R.id.send_sms_phone_input, "0935123456");
        send.findViewById(R.id.send_sms_action_btn).performClick();
        awaitAlert(Main_App.getStr(R.string.invalid_phone_number_description));
        String tel = "09351234567";
        type(send, R.id.send_sms_phone_input, tel);
        send.findViewById(R.id.send_sms_action_btn).performClick();
        AcceptSmsActivity accept = Robolectric.buildActivity(AcceptSmsActivity.class, nextStarted(send)).setup().get();
        // lastSmsCode gives the code the server generated for this number, as the user would read
        // it from the SMS.
        String code = server.lastSmsCode(tel);

        // Typing a full-length code submits it without a button press; wrong() keeps the length,
        // so the wrong code is submitted and refused.
        type(accept, R.id.accept_sms_code_input, wrong(code));
        awaitAlert(Main_App.getStr(R.string.invalid_activation_code));
        type(accept, R.id.accept_sms_code_input, code);
        AcceptProfileActivity profile = Robolectric.buildActivity(AcceptProfileActivity.class, nextStarted(accept)).setup().get();

        // Each row holds a username, a password, an e-mail and the alert expected for it: first a
        // short username, then a short password, then a malformed address.
        String[][] refused = {
                {"short", "newpass1", "", Main_App.getStr(R.string.error_invalid_username_length_description)},
                {"newuser1", "short", "", Main_App.getStr(R.string.error_invalid_password_length_description)},
                {"newuser1", "newpass1", "not-an-email", Main_App.getStr(R.string.error_invalid_email_description)}};
        for (String[] form : refused) {
            fillProfile(profile, form[0], form[1], form[2]);
            awaitAlert(form[3]);
        }
        fillProfile(profile, "newuser1", "newpass1", "new@mail.example");
        AgreementActivity terms = Robolectric.buildActivity(AgreementActivity.class, nextStarted(profile)).setup().get();
        obj_user user = UsersManager.sharedInstance().getCurrentUserData(true);
        assertEquals("newuser1", user.username);
        assertEquals(tel, user.tel);

        // The terms screen must show the agreement text, checked by its opening words.
        assertTrue(((TextView) terms.findViewById(R.id.agreement_text)).getText().toString().startsWith("قوانین و مقررات"));
        // Disagreeing shows an alert and keeps the user on the terms screen.
        terms.findViewById(R.id.agreement_disagree_btn).performClick();
        awaitAlert(Main_App.getStr(R.string.require_agree_agreement_description));
        assertFalse(terms.isFinishing());
        terms.findViewById(R.id.agreement_agree_btn).performClick();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, nextStarted(terms)).setup().get();
        // The welcome pager offers exactly three pages.
        assertEquals(3, ((android.support.v4.view.ViewPager) welcome.findViewById(R.id.slider_welcome)).getAdapter().getCount());
        welcome.findViewById(R.id.welcome_start_btn).performClick();
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, homeStarted(welcome)).setup().get();
        assertTrue(welcome.isFinishing());

        // my profile: the placeholder avatar (no picture of their own yet), the name and the counts
        tab(content, 3);
        TextView posts = (TextView) content.findViewById(R.id.profile_user_data_post_count);
        // The profile loads asynchronously; a brand-new account reports zero posts.
        awaitTrue(() -> "0".equals(posts.getText().toString()));
        assertEquals("newuser1", ((TextView) content.findViewById(R.id.profile_user_data_username)).getText().toString());
        assertNotNull(((ImageView) content.findViewById(R.id.profile_user_data_avatar)).getDrawable());
    }

    @Test
    public void smsCodeCountsDownThenOffersResend() throws Exception {
        AcceptSmsActivity accept = smsCodeScreen(signUpScreen(), "09351234567");
        TextView timer = accept.findViewById(R.id.accept_sms_timer);
        View resend = accept.findViewById(R.id.accept_sms_resend_sms);
        // The countdown starts at five minutes, shown as 05:00, while resend stays hidden.
        awaitTrue(() -> timer.getText().toString().equals("05:00"));
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // five digits do not submit
        type(accept, R.id.accept_sms_code_input, server.lastSmsCode("09351234567").substring(1));
        // The code has its first digit dropped, so it is one digit short of the length that
        // triggers a submit.
        idle(100);
        // No alert and no next screen show that the short code was not submitted.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(accept).getNextStartedActivity());

        // the five minutes are over
        Field count = AcceptSmsActivity.class.getDeclaredField("timerCount");
        count.setAccessible(true);
        // Writing 301 into the private timerCount, more than the 300 seconds of five minutes,
        // makes the next tick treat the time as over without waiting.
        count.setInt(accept, 301);
        awaitTrue(() -> resend.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, timer.getVisibility());

        // Resending shows a confirmation alert, restarts the countdown and hides the button again.
        resend.performClick();
        awaitAlert(Main_App.getStr(R.string.resend_sms_activation_description));
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.INVISIBLE, resend.getVisibility());
    }

    @Test
    public void registeredPhoneOffersRecovery() {
        SendSmsActivity send = signUpScreen();
        // The server already has an account for this number, so sign-up offers recovery instead of
        // a new account.
        type(send, R.id.send_sms_phone_input, "09120000001");
        send.findViewById(R.id.send_sms_action_btn).performClick();
        Dialog offer = awaitDialog();
        assertEquals(Main_App.getStr(R.string.phone_number_un_available_or_recover_user_description), text(offer, R.id.alert_dialog_prompt_description));
        assertEquals(Main_App.getStr(R.string.recover_account), text(offer, R.id.alert_dialog_prompt_ok_btn));
        // Accepting the offer sends a code to the number and opens AcceptSmsActivity.
        click(offer, R.id.alert_dialog_prompt_ok_btn);
        Intent next = nextStarted(send);
        assertEquals(AcceptSmsActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.lastSmsCode("09120000001"));
        // the code now goes to account recovery
        AcceptSmsActivity accept = Robolectric.buildActivity(AcceptSmsActivity.class, next).setup().get();
        type(accept, R.id.accept_sms_code_input, server.lastSmsCode("09120000001"));
        assertEquals(AcceptRecoveryAccountActivity.class.getName(), nextStarted(accept).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J5 add a phone
    @Test
    public void accountWithoutPhoneAddsOneBySms() {
        MainActivity main = startMain();
        nextStarted(main); // first-run InitializeUserActivity
        // The nophone1 account has no phone number, so logging in opens SendSmsActivity to add one
        // instead of the home screen.
        type(main, R.id.login_username, "nophone1");
        type(main, R.id.login_password, "secret56");
        main.findViewById(R.id.login_btn).performClick();
        SendSmsActivity send = Robolectric.buildActivity(SendSmsActivity.class, nextStarted(main)).setup().get();
        assertEquals(Main_App.getStr(R.string.need_send_sms_activation), ((TextView) send.findViewById(R.id.send_sms_title)).getText().toString());

        AcceptSmsActivity accept = smsCodeScreen(send, "09357654321");
        type(accept, R.id.accept_sms_code_input, server.lastSmsCode("09357654321"));
        homeStarted(accept);
        assertTrue(accept.isFinishing());
        // the stored user has its phone now: the next start goes straight home
        homeStarted(startMain());
        // and so has the server: logging in no longer asks for one
        login("nophone1", "secret56");
        assertEquals("09357654321", UsersManager.sharedInstance().getCurrentUserData(true).tel);
    }

    // ---------------------------------------------------------------- J6 recover by SMS
    @Test
    public void recoverBySmsSetsTheNewPasswordAndLogsIn() {
        MainActivity main = startMain();
        nextStarted(main);
        // Item 0 of the recovery dialog is recovery by SMS.
        SendSmsActivity send = Robolectric.buildActivity(SendSmsActivity.class, recoveryChoice(main, 0)).setup().get();
        assertEquals(Main_App.getStr(R.string.recovery_account_send_sms_header_title), ((TextView) send.findViewById(R.id.send_sms_title)).getText().toString());

        type(send, R.id.send_sms_phone_input, "09129999999");
        send.findViewById(R.id.send_sms_action_btn).performClick();
        // An unknown number gets an alert, and the same screen is then reused for the known
        // number.
        awaitAlert(Main_App.getStr(R.string.not_found_phone_number_description));

        AcceptSmsActivity accept = smsCodeScreen(send, "09120000001");
        type(accept, R.id.accept_sms_code_input, server.lastSmsCode("09120000001"));
        AcceptRecoveryAccountActivity reset = Robolectric.buildActivity(AcceptRecoveryAccountActivity.class, nextStarted(accept)).setup().get();

        // A repeat that differs only in letter case is refused, then a too-short password; only
        // the matching valid pair is sent.
        newPassword(reset, "newsecret", "newsecreT");
        awaitAlert(Main_App.getStr(R.string.password_and_repeat_not_same_description));
        newPassword(reset, "short", "short");
        awaitAlert(Main_App.getStr(R.string.error_invalid_password_length_description));
        newPassword(reset, "newsecret", "newsecret");
        homeStarted(reset);
        // The success message is a custom toast whose view contains toast_text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(Main_App.getStr(R.string.your_password_changed_successfully), toast.getText().toString());
        obj_user user = UsersManager.sharedInstance().getCurrentUserData(true);
        assertEquals("testuser", user.username);
        assertEquals("newsecret", user.password);
        // The new password is stored with the user, who is ready to log in again.
        assertTrue(user.isReadyToLogin());
    }

    @Test
    public void recoveryAnsweredWithoutAUserFreesTheScreen() {
        MainActivity main = startMain();
        nextStarted(main);
        AcceptSmsActivity accept = smsCodeScreen(Robolectric.buildActivity(SendSmsActivity.class, recoveryChoice(main, 0)).setup().get(), "09120000001");
        type(accept, R.id.accept_sms_code_input, server.lastSmsCode("09120000001"));
        AcceptRecoveryAccountActivity reset = Robolectric.buildActivity(AcceptRecoveryAccountActivity.class, nextStarted(accept)).setup().get();

        // Makes the server answer account-recovery-by-code with JSON null, a reply that carries no
        // user.
        server.answer("account-recovery-by-code", JsonNull.INSTANCE);
        newPassword(reset, "newsecret", "newsecret");
        awaitAlert(Main_App.getStr(R.string.error_unknown));
        // After the error alert the loader must be hidden again, so the form is usable.
        assertEquals(View.INVISIBLE, reset.findViewById(R.id.request_loader).getVisibility());
    }

    // ---------------------------------------------------------------- J7 recover by e-mail
    @Test
    public void recoverByEmailChecksTheAddress() {
        MainActivity main = startMain();
        nextStarted(main);
        // Item 1 of the recovery dialog is recovery by e-mail.
        RecoverAccountByEmailActivity mail = Robolectric.buildActivity(RecoverAccountByEmailActivity.class, recoveryChoice(main, 1)).setup().get();

        type(mail, R.id.recover_account_by_email_email_input, "not-an-email");
        mail.findViewById(R.id.recover_account_by_email_send_btn).performClick();
        awaitAlert(Main_App.getStr(R.string.error_invalid_email_description));

        type(mail, R.id.recover_account_by_email_email_input, "nobody@mail.example");
        mail.findViewById(R.id.recover_account_by_email_send_btn).performClick();
        // An address without an account gets an alert and leaves the screen open.
        awaitAlert(Main_App.getStr(R.string.error_email_not_exist_description));
        assertFalse(mail.isFinishing());

        type(mail, R.id.recover_account_by_email_email_input, "testuser@mail.example");
        mail.findViewById(R.id.recover_account_by_email_send_btn).performClick();
        // For a known address, confirming the sent-mail alert closes the screen.
        click(awaitAlert(Main_App.getStr(R.string.recover_account_by_email_sent_description)), R.id.alert_dialog_info_ok_btn);
        idle(50);
        assertTrue(mail.isFinishing());
    }

    // ---------------------------------------------------------------- J8 re-login
    @Test
    public void expiredSessionLogsInAgainSilentlyElseAsks() {
        login("testuser", "secret12");
        ContentActivity content = home();
        // Once the server sessions are expired, the app must log in again on its own with the
        // stored password. The profile still shows two posts, with no alert or toast.
        server.expireSessions();
        tab(content, 3);
        TextView posts = (TextView) content.findViewById(R.id.profile_user_data_post_count);
        awaitTrue(() -> "2".equals(posts.getText().toString()));
        // No UIAlertView among all the dialogs shown so far proves the re-login was silent.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof Custom.View.UIAlertView);
        }
        assertTrue(headerToasts(content).isEmpty());

        // the stored password no longer works (changed elsewhere): the login dialog asks for it,
        // then the profile is asked for again (the server now counts one more favourite)
        TextView favorites = (TextView) content.findViewById(R.id.profile_user_data_favorite_count);
        assertEquals("1", favorites.getText().toString());
        // Liking an item directly through MDL_user raises the server's favourite count to 2
        // without touching the screen.
        assertTrue(call(cmp -> Model.MDL_user.set_user_liked_item("101", null, cmp)).isCorrect);
        obj_user stale = UsersManager.sharedInstance().getCurrentUserData(true);
        // A wrong stored password makes the silent re-login fail once the sessions expire again.
        stale.password = "changed-elsewhere";
        Main_Settings.SaveUserData(stale);
        server.expireSessions();
        // Leaving the profile tab and coming back makes it ask the server again.
        tab(content, 2);
        tab(content, 3);
        Dialog ask = awaitAlert(Main_App.getStr(R.string.un_authorized_user_description));
        // The prompt's container holds a group whose first child shows the username and whose
        // second child takes the password.
        ViewGroup inputs = (ViewGroup) ((ViewGroup) ask.findViewById(R.id.alert_dialog_prompt_container)).getChildAt(0);
        assertEquals("testuser", ((TextView) inputs.getChildAt(0)).getText().toString());
        ((TextView) inputs.getChildAt(1)).setText("secret12");
        click(ask, R.id.alert_dialog_prompt_ok_btn);
        awaitTrue(() -> "2".equals(favorites.getText().toString()));
        assertFalse(ask.isShowing());
        // The password typed into the dialog replaces the stored one.
        assertEquals("secret12", UsersManager.sharedInstance().getCurrentUserData(true).password);
    }

    // ---------------------------------------------------------------- J31 log out / exit
    @Test
    public void drawerAndProfileExitLogOutToTheLoginForm() {
        login("testuser", "secret12");
        MainActivity main = startMain();
        Intent started = homeStarted(main);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, started).setup().get();

        // the profile's exit asks; cancel keeps the user
        tab(content, 3);
        content.findViewById(R.id.profile_exit_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(Main_App.getStr(R.string.are_you_sure_to_logout), text(ask, R.id.alert_dialog_prompt_description));
        click(ask, R.id.alert_dialog_prompt_cancel_btn);
        // Cancelling the profile's exit prompt leaves the user logged in.
        assertTrue(UsersManager.sharedInstance().getCurrentUserData(true).isReadyToLogin());

        // the drawer's exit asks; accept logs out
        content.findViewById(R.id.header_right_icon).performClick();
        content.findViewById(R.id.main_menu_action_exit).performClick();
        // idle(300) lets the drawer open and its exit prompt appear.
        idle(300);
        Dialog logout = ShadowDialog.getLatestDialog();
        // This must be a new dialog, not the one cancelled on the profile.
        assertNotEquals(ask, logout);
        assertEquals(Main_App.getStr(R.string.are_you_sure_to_logout), text(logout, R.id.alert_dialog_prompt_description));
        click(logout, R.id.alert_dialog_prompt_ok_btn);
        idle(50);
        assertTrue(content.isFinishing());
        assertFalse(UsersManager.sharedInstance().getCurrentUserData(true).isReadyToLogin());
        // The home screen's result is handed to MainActivity as if it had returned; MainActivity
        // stays open and shows the login form.
        shadowOf(main).receiveResult(started, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.launch_screen_container).getVisibility());
    }

    @Test
    public void backAtTabRootAsksThenClosesTheApp() {
        login("testuser", "secret12");
        MainActivity main = startMain();
        Intent started = homeStarted(main);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, started).setup().get();
        content.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(Main_App.getStr(R.string.are_you_sure_to_exit), text(ask, R.id.alert_dialog_prompt_description));
        click(ask, R.id.alert_dialog_prompt_ok_btn);
        idle(50);
        assertTrue(content.isFinishing());
        // RESULT_OK from the home screen is what makes MainActivity finish too.
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        assertTrue(main.isFinishing());
        // the user stays logged in for the next start
        assertTrue(UsersManager.sharedInstance().getCurrentUserData(true).isReadyToLogin());
    }

    // ---------------------------------------------------------------- helpers
    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity with a stored user, then the home screen it opens. */
    private ContentActivity home() {
        return Robolectric.buildActivity(ContentActivity.class, homeStarted(startMain())).setup().get();
    }

    /** MainActivity's "create new account" form. */
    private SendSmsActivity signUpScreen() {
        MainActivity main = startMain();
        // Consumes the first-run InitializeUserActivity intent, so the next started intent is
        // SendSmsActivity.
        nextStarted(main);
        main.findViewById(R.id.create_new_account).performClick();
        return Robolectric.buildActivity(SendSmsActivity.class, nextStarted(main)).setup().get();
    }

    /**
     * Types the number, sends it, and builds the code screen from the started Intent; the test
     * fails if any other screen opened instead.
     */
    private AcceptSmsActivity smsCodeScreen(SendSmsActivity send, String tel) {
        type(send, R.id.send_sms_phone_input, tel);
        send.findViewById(R.id.send_sms_action_btn).performClick();
        Intent next = nextStarted(send);
        assertEquals(AcceptSmsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AcceptSmsActivity.class, next).setup().get();
    }

    /** "Forgot password" on the login form, then the chosen way of recovery. */
    private static Intent recoveryChoice(MainActivity main, int position) {
        main.findViewById(R.id.forget_password).performClick();
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_listView);
        // Exactly two recovery ways are offered. The item click goes through the ListView with a
        // real item view, as a user tap would.
        assertEquals(2, ways.getAdapter().getCount());
        ways.performItemClick(ways.getAdapter().getView(position, null, ways), position, position);
        return nextStarted(main);
    }

    private static void fillProfile(AcceptProfileActivity profile, String username, String password, String email) {
        type(profile, R.id.accept_profile_username, username);
        type(profile, R.id.accept_profile_password, password);
        type(profile, R.id.accept_profile_email, email);
        profile.findViewById(R.id.accept_profile_save_btn).performClick();
    }

    private static void newPassword(AcceptRecoveryAccountActivity reset, String password, String repeat) {
        type(reset, R.id.accept_recovery_account_password, password);
        type(reset, R.id.accept_recovery_account_repeat_password, repeat);
        reset.findViewById(R.id.accept_recovery_account_save_btn).performClick();
    }

    private static String wrong(String code) {
        // Swaps a leading 1 for 2 and any other first digit for 1, e.g. "512345" becomes "112345"
        // and "112345" becomes "212345". The code keeps its length, so the screen still submits
        // it.
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    /**
     * The bottom navigation's children are its tab views in order; idle(500) lets the tab switch
     * and start any loading.
     */
    private static void tab(ContentActivity content, int position) {
        ((ViewGroup) content.findViewById(R.id.bottom_navigation)).getChildAt(position).performClick();
        idle(500);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // Returns null while the condition is false and TRUE once it holds, the non-null value the
        // inherited await waits for.
        await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    private static List<String> startedClasses(Activity activity) {
        List<String> names = new ArrayList<>();
        // Drains the queue of started intents. An intent without a component, such as the browser
        // one, is listed by its action.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    private static Intent nextStarted(Activity activity) {
        // peek waits without consuming the intent, then get removes it, so the next call sees the
        // following one.
        await(() -> shadowOf(activity).peekNextStartedActivity());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The home screen, started for the result that tells MainActivity to close (request 19). */
    private static Intent homeStarted(Activity activity) {
        Intent home = nextStarted(activity);
        assertEquals(ContentActivity.class.getName(), home.getComponent().getClassName());
        // Scans the started-for-result queue, skipping other entries, until it reaches the one for
        // this same home intent, then checks its request code.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && !started.intent.filterEquals(home));
        assertNotNull(started);
        assertEquals(MainActivity.START_CONTENT_ACTIVITY_REQUEST_CODE, started.requestCode);
        return home;
    }

    private static Dialog awaitDialog() {
        awaitTrue(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the app's alert (UIAlertView, info or prompt) with this text. */
    private static Dialog awaitAlert(String text) {
        // Up to 1500 rounds of 10 ms looper idling plus 10 ms of real sleep, at most about 15 s of
        // real time; the sleep gives background threads time to deliver the server's answer.
        for (int i = 0; i < 1500 && !text.equals(alertText()); i++) {
            idle(10);
            sleep(10);
        }
        // If the text never matched, this fails and shows the last text seen.
        assertEquals(text, alertText());
        return ShadowDialog.getLatestDialog();
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; info and prompt alerts keep their text in
        // different views.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        for (int id : new int[]{R.id.alert_dialog_info_description, R.id.alert_dialog_prompt_description}) {
            View label = dialog.findViewById(id);
            if (label != null) {
                return ((TextView) label).getText().toString();
            }
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static String text(Dialog dialog, int id) {
        // A missing dialog gives an empty string, so the comparison fails on the text rather than
        // with a NullPointerException.
        if (dialog == null) {
            return "";
        }
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Texts of the app's own header toasts (BaseView.show_text) on this screen. */
    private static List<String> headerToasts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Every view with the id toast_text anywhere in the window's tree is collected.
        if (view.getId() == R.id.toast_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void freeStorageMb(int mb) {
        // ShadowStatFs counts blocks of 4096 bytes, so mb × 256 blocks is mb MB: 10 gives 2560
        // blocks, which is 10,485,760 bytes, or 10 MB.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, mb * 256, mb * 256);
    }

    /** Sets the version info the stand-in server answers "version-check" with. */
    private void serverVersion(String version, String canContinue) {
        try {
            // Backend's private db holds the server's JSON data. Its version object is edited
            // while holding the lock on server, so the edit cannot interleave with code that locks
            // the same object.
            Field db = Backend.class.getDeclaredField("db");
            db.setAccessible(true);
            synchronized (server) {
                JsonObject info = ((JsonObject) db.get(server)).getAsJsonObject("version");
                info.addProperty("version", version);
                info.addProperty("can_continue", canContinue);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
