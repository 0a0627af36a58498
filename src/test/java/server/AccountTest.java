/*
 * Drives the app's account flows end to end against the Backend that the base class starts for
 * each test: version check and login, sign-up and recovery by SMS code, and a call made after the
 * session has expired. Each step goes through an MDL_user or MDL_global method and waits on its
 * callback, so the asserts run on the reply the client code built, including its error type, code
 * and localized text. Codes read with server.lastSmsCode link the SMS steps together. A successful
 * login stores the user that UsersManager reads afterwards.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.obj_checkAppVersion;
import GlobalObjects.obj_user;
import Managers.UsersManager;
import Model.MDL_global;
import Model.MDL_user;

import com.teldabex.android.Main_App;
import com.teldabex.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, login, sign-up and recovery by SMS, and re-login after a session ends, through MDL_user / MDL_global. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTestBase {

    @Test
    public void versionCheckThenLoginStoresTheUser() {
        obj_checkAppVersion version = call(MDL_global::VersionCheck).getDataObject(true);
        // The check must report the running version as current before any login is tried.
        assertFalse(version.isNeedUpdate);
        assertTrue(version.appCanContinue);

        // A wrong password must map to the UN_AUTHORIZED error type, not to a generic failure.
        ResponseData wrong = call(cmp -> MDL_user.Login("testuser", "not-the-password", cmp));
        assertEquals(ResponseError.errorType.UN_AUTHORIZED, wrong.error.type);

        login("testuser", "secret12");
        // getCurrentUserData reads back what the login stored: the id from the backend's reply and
        // the password exactly as it was typed.
        obj_user user = UsersManager.sharedInstance().getCurrentUserData(true);
        assertTrue(user.isReadyToLogin());
        assertEquals("2", user.id);
        assertEquals("secret12", user.password);

        // an account without a phone is sent to SMS activation
        assertEquals(-1, call(cmp -> MDL_user.Login("nophone1", "secret56", cmp)).error.code);
    }

    @Test
    public void signUpBySms() {
        String tel = "09351234567";
        assertTrue(call(cmp -> MDL_user.SendActivationSms(tel, cmp)).isCorrect);
        // This is the code the backend recorded for this number, the one a user would type; it is
        // reused below for the check and for registration.
        String code = server.lastSmsCode(tel);

        // Prefixing "x" makes the code wrong for sure; the client turns the refusal into the
        // localized invalid-code text.
        ResponseData badCode = call(cmp -> MDL_user.CheckActivationCode(tel, "x" + code, cmp));
        assertEquals(Main_App.getStr(R.string.invalid_activation_code), badCode.error.text);
        assertTrue(call(cmp -> MDL_user.CheckActivationCode(tel, code, cmp)).isCorrect);

        // Registering with the checked code also makes the new account the current user, as the
        // next assert shows.
        assertTrue(call(cmp -> MDL_user.register_user("", "newuser1", "newpass1", "newuser1", tel, code, cmp)).isCorrect);
        assertEquals("newuser1", UsersManager.sharedInstance().getCurrentUserData(true).username);

        // the number is taken now: the client offers account recovery
        assertEquals(-3, call(cmp -> MDL_user.SendActivationSms(tel, cmp)).error.code);
    }

    @Test
    public void recoverAccountBySms() {
        ResponseData unknown = call(cmp -> MDL_user.SendRecoveryAccountSms("09129999999", cmp));
        // A number with no account is reported with the localized not-found text.
        assertEquals(Main_App.getStr(R.string.not_found_phone_number_description), unknown.error.text);

        String tel = "09120000001";
        assertTrue(call(cmp -> MDL_user.SendRecoveryAccountSms(tel, cmp)).isCorrect);
        String code = server.lastSmsCode(tel);
        assertTrue(call(cmp -> MDL_user.CheckRecoveryAccountCode(tel, code, cmp)).isCorrect);
        // Recovery sets the new password and returns the account tied to the number.
        obj_user user = call(cmp -> MDL_user.AccountRecoveryBySmsCode("newsecret", tel, code, cmp)).getDataObject(true);
        assertEquals("testuser", user.username);

        // Logging in with the new password shows that the reset reached the backend.
        login(user.username, "newsecret");
    }

    @Test
    public void expiredSessionLogsInAgainAndRepeatsTheCall() {
        login("testuser", "secret12");
        // Invalidates the session the login just made, so the next call first meets an expired
        // session.
        server.expireSessions();

        List<ResponseData> replies = new ArrayList<>();
        // Called directly rather than through call, so that every delivered reply is kept and a
        // second delivery would show up as a second entry.
        MDL_user.get_user_conversation_count("0", replies::add);
        // the caller gets only the repeated call's reply, not the first 401
        ResponseData counted = await(() -> replies.isEmpty() ? null : replies.get(0));
        assertTrue(counted.isCorrect);
        // The repeated call's reply carries the count as text.
        assertEquals("1", counted.resText);
        assertEquals(1, replies.size());
    }
}
