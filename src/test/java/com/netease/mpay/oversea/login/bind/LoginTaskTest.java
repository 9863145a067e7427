/*
 * Runs LoginTask against Servers and checks what reaches the LoginListener, what the Database for
 * "sq2" saves, and which dialog or screen appears. listener records one line per callback in
 * heard. login builds a LoginRequest, starts the task, and returns the last line, or null when the
 * task stopped at a dialog or started a screen. click presses a dialog button and openScreen
 * builds the started activity, so a test can finish a flow that waits for the user. The account
 * name sent decides which flow a test reaches.
 */
package com.netease.mpay.oversea.login.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.netease.mpay.oversea.data.Database;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.data.model.UserRecord;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.net.param.StringParam;
import com.netease.mpay.oversea.session.SessionManager;
import com.netease.mpay.oversea.task.ApiError;
import com.netease.mpay.oversea.ui.listener.LoginListener;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Servers;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    /**
     * Lines read "success <id> <account>" with " guest" appended for guests, "failed <code> <error
     * code>", "cancel <code>" or "error <code>".
     */
    private final List<String> heard = new ArrayList<>();
    private final List<LoginResponse> responses = new ArrayList<>();
    private Activity activity;
    private Database database;

    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLoginSuccess(String accountId, LoginResponse response, boolean guest) {
            responses.add(response);
            heard.add("success " + accountId + " " + response.account + (guest ? " guest" : ""));
        }

        @Override
        public void onLoginFailed(int code, ApiError error) {
            heard.add("failed " + code + " " + error.code);
        }

        @Override
        public void onLoginCancel(ApiError error) {
            heard.add("cancel " + error.code);
        }

        @Override
        public void onLoginError(ApiError error) {
            heard.add("error " + error.code);
        }
    };

    @Before
    public void setUp() throws Exception {
        Servers.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        database = new Database(activity, "sq2");
    }

    private String login(LoginType type, AccountType accountType, String account, String credential, RequestParam... params) throws Exception {
        // Clearing first makes heard() return only this login's lines.
        heard.clear();
        // A guest account is passed in the guest id slot and any other account in the account
        // slot. The account is also passed once more after the credential.
        LoginRequest request = LoginRequest.create(accountType, accountType == AccountType.GUEST ? account : null,
                accountType == AccountType.GUEST ? null : account, credential, account, true, type, new ArrayList<>(List.of(params)));
        new LoginTask(activity, "sq2", request, true, listener).start();
        return heard();
    }

    private String heard() throws Exception {
        // Returns once a line is heard, a dialog is showing, or an activity has been started. In
        // the last two cases it yields null.
        Wait.until(() -> !heard.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                || shadowOf(activity).peekNextStartedActivity() != null);
        return heard.isEmpty() ? null : heard.get(heard.size() - 1);
    }

    private String google(String account) throws Exception {
        return login(LoginType.GOOGLE, AccountType.THIRD_PARTY, account, "secret");
    }

    /** Clicks the showing dialog's button, then runs the screen it opened, if any. */
    private String click(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted. The reset stops the next heard()
        // from treating this dialog as still showing.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        return openScreen();
    }

    private String openScreen() throws Exception {
        Intent screen = shadowOf(activity).getNextStartedActivity();
        if (screen != null) {
            // Building the started activity from its intent runs that screen, which then finishes
            // the login and reports to the listener.
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
        }
        Wait.until(() -> !heard.isEmpty());
        return heard.isEmpty() ? null : heard.get(heard.size() - 1);
    }

    @Test
    public void loginReachesTheListenerAndSavesTheUser() throws Exception {
        assertEquals("success sq2 player1", google("player1"));
        UserRecord saved = database.users().getLast();
        assertEquals(responses.get(0).uid, saved.uid);
        assertEquals(AccountType.THIRD_PARTY, saved.accountType);
        // The saved cookie is "t-" followed by the user's uid.
        assertEquals("t-" + saved.uid, saved.cookie);
    }

    @Test
    public void guestIsWarnedOnceThenSaved() throws Exception {
        // The first guest login stops at a warning dialog. Confirming it completes the login and
        // saves the guest, and the second guest login succeeds with no warning.
        assertNull(login(LoginType.GUEST, AccountType.GUEST, "g1", null));
        assertEquals("success sq2 g1 guest", click(DialogInterface.BUTTON_POSITIVE));
        assertEquals("g1", database.users().getCurrent().guestId);
        assertEquals("success sq2 g2 guest", login(LoginType.GUEST, AccountType.GUEST, "g2", null));
    }

    @Test
    public void realNameRegistrationResumesTheLogin() throws Exception {
        assertNull(google("realname1"));
        // The real-name screen was started in place of a result, and running it finishes the login
        // with status 0.
        assertEquals("success sq2 realname1", openScreen());
        assertEquals(0, responses.get(0).realNameStatus);
        assertEquals(0, database.users().getLast().realNameStatus);
        assertEquals("realname1", SessionManager.getInstance().getBindState().pid);
    }

    @Test
    public void bindEmailIsConfirmedOrCancelled() throws Exception {
        assertNull(google("bind-email1"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("email"));
        assertEquals("success sq2 bind-email1", click(DialogInterface.BUTTON_POSITIVE));
        assertTrue(responses.get(0).boundTypes.contains(AccountType.NT_PASSPORT));

        assertNull(google("bind-email2"));
        // Declining the email binding cancels the login with code 10003.
        assertEquals("cancel 10003", click(DialogInterface.BUTTON_NEGATIVE));

        assertNull(google("bind-email3"));
        // An unanswered binding dialog is dropped. The next login must not carry the bind_ticket
        // from it.
        ShadowAlertDialog.reset();
        assertEquals("success sq2 player7", google("player7"));
        List<JSONObject> logins = Servers.received("/account/api/users/login/v2/google");
        assertFalse(logins.get(logins.size() - 1).has("bind_ticket"));
    }

    @Test
    public void bindPassportIsOptionalOrForced() throws Exception {
        assertNull(google("bind-passport1"));
        // Declining the passport binding still logs in, and no ticket is kept.
        assertEquals("success sq2 bind-passport1", click(DialogInterface.BUTTON_NEGATIVE));
        assertNull(SessionManager.getInstance().getBindState().getTicket());

        assertNull(google("force-passport1"));
        // When binding is forced, the decline button is hidden.
        assertEquals(android.view.View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("success sq2 force-passport1", click(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void invalidTokenRestoresOrRemovesTheCachedUser() throws Exception {
        google("player3");
        // An expired credential for the current user fails with 10013 and leaves the cached
        // current user unchanged.
        assertEquals("failed 10013 10013", login(LoginType.GOOGLE, AccountType.THIRD_PARTY, "player2", "expired",
                new StringParam("user_id", database.users().getCurrent().uid)));
        assertEquals("player3", database.users().getCurrent().account);

        login(LoginType.GUEST, AccountType.GUEST, "g5", null);
        click(DialogInterface.BUTTON_POSITIVE);
        login(LoginType.GUEST, AccountType.GUEST, "g6", null);
        // Logging in g5 with an expired credential removes the g5 account and leaves g6 as the
        // current user.
        login(LoginType.GUEST, AccountType.GUEST, "g5", "expired");
        assertNull(database.accounts().find("g5"));
        assertEquals("g6", database.users().getCurrent().guestId);
    }

    @Test
    public void failureAndNoAnswerReachTheListener() throws Exception {
        assertEquals("failed 1001 1001", login(LoginType.GOOGLE, AccountType.THIRD_PARTY, "player4", "wrong"));
        // A wrong credential fails with 1001, and QUICK_LOGIN fails with 404. With the server
        // stopped, the listener gets error 10 instead.
        assertEquals("failed 404 404", login(LoginType.QUICK_LOGIN, AccountType.THIRD_PARTY, "player4", "secret"));
        Servers.stop();
        try {
            assertEquals("error 10", google("player4"));
        } finally {
            Servers.start();
        }
    }

    @Test
    public void tokenLoginTakesTheCachedAccountType() throws Exception {
        google("player5");
        assertEquals("success sq2 player5", login(LoginType.TOKEN, AccountType.TOKEN, "player5", "secret"));
        // The token login's response takes the account type cached from the earlier GOOGLE login.
        assertEquals(AccountType.THIRD_PARTY, responses.get(1).accountType);
    }

    @Test
    public void statusTwoRefreshesTheCookieAndFailedCookiesStillLogIn() throws Exception {
        google("refresh1");
        assertEquals("success sq2 refresh1", google("refresh1"));
        assertEquals("refresh1", database.users().getLast().account);
        // Each of the two logins of refresh1 fetched a cookie, giving two cookie requests for that
        // account.
        assertEquals(2, Servers.received("/account/api/users/cookie").stream().filter(r -> r.optString("account").equals("refresh1")).count());
        assertEquals("success sq2 nocookie1", google("nocookie1"));
        // When the cookie fetch fails, the login still succeeds and no cookie is saved.
        assertNull(database.users().getLast().cookie);
        assertEquals("success sq2 lonely guest", login(LoginType.GOOGLE, AccountType.GUEST, "lonely", "secret"));
        // A GOOGLE login sent with the GUEST account type is answered as a guest.
        assertEquals(AccountType.GUEST, responses.get(responses.size() - 1).accountType);
    }
}
