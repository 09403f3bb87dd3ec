/*
 * Drives the sign-in screen under Robolectric against the fake backend whose JSON state is reached
 * through backend.state(). signIn builds a fresh LoginActivity, types both fields and taps the
 * login button. Each test then checks the toasts, the started intents, the button label and the
 * stored preferences. The cases are a seed sign-in that stores the company and opens MainActivity,
 * refusal of a wrong or empty password, credentials with reserved characters that never appear in
 * a URL, and an incomplete or failed reply.
 */
package com.garvirex.insuitbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Each call builds its own activity, so a test that signs in twice inspects two separate
     * instances; the idle after the tap only starts the request, and callers still wait on a
     * condition for its outcome.
     */
    private LoginActivity signIn(String user, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_unamefield)).setText(user);
        ((EditText) activity.findViewById(R.id.login_pwfield)).setText(password);
        tap(activity.findViewById(R.id.login_loginbtn));
        idleFor(1500);
        return activity;
    }

    @Test
    public void theSeedCredentialsStoreTheCompanyAndOpenTheHomeScreen() {
        LoginActivity activity = signIn("demo", "demo123");
        waitFor("the home screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        // The wait above only peeks, which leaves the intent queued so getNextStartedActivity can
        // take it here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Context ctx = GarvirexBusiness.getContext();
        assertEquals("Trattoria Demo", Utils.getStringFromPref(ctx, Utils.VAR_COMPANY_NAME));
        assertEquals("1", Utils.getStringFromPref(ctx, Utils.VAR_COMPANY_ID));
        assertEquals("eur", Utils.getStringFromPref(ctx, Utils.VAR_COMPANY_CURRENCY));
        assertEquals("appscripts/pictures/logo.png", Utils.getStringFromPref(ctx, Utils.VAR_COMPANY_LOGO));
        assertTrue(Utils.getStringFromPref(ctx, Utils.VAR_WAITER_LIST).contains("Anna Rossi"));

        // The next start goes straight on to the home screen.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        // The company data stored by this sign-in stays in preferences across activity instances,
        // so a new LoginActivity forwards at once without any input.
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefusedWithAToast() {
        LoginActivity activity = signIn("demo", "wrong");
        waitFor("the try-again toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_ccconnecttryagin), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.txt_loogin), ((android.widget.TextView) activity.findViewById(R.id.login_loginbtn)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refused attempt left no username in preferences.
        assertEquals("", Utils.getStringFromPref(activity, Utils.VAR_COMPANY_UNAME));

        // Unlike the wrong password, the empty-field toast is checked right after signIn returns,
        // with no wait for the backend.
        LoginActivity empty = signIn("demo", "");
        assertEquals(empty.getString(R.string.txt_donotletempyt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void thePasswordTravelsInTheBodyAndReservedCharactersSignIn() throws Exception {
        // An & or # would split or cut off a query string, so the seed credentials are changed to
        // contain them; the sign-in then succeeds only if both reach the server intact.
        backend.state().getJSONObject("company").put("cp_username", "bar&co").put("password", "demo#123");
        List<String> urls = urlsOf(() -> {
            LoginActivity activity = signIn("bar&co", "demo#123");
            waitFor("the home screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        });
        assertTrue(urls.toString(), urls.toString().contains("login_auth.php"));
        // The word password appears in no recorded URL, so the password is not sent as a query
        // parameter, while login_auth.php must still be among the URLs.
        assertFalse(urls.toString(), urls.toString().contains("password"));
    }

    @Test
    public void anIncompleteReplyOrAServerErrorGivesTheButtonBackWithAToast() throws Exception {
        // An empty logo URL makes the reply incomplete. The button gets its idle label back, no
        // activity starts, and a fresh LoginActivity is not finishing, so nothing was stored that
        // would forward it.
        backend.state().getJSONObject("company").put("cp_logo_url", "");
        LoginActivity activity = signIn("demo", "demo123");
        waitFor("the try-again toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_loogin), ((TextView) activity.findViewById(R.id.login_loginbtn)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Robolectric.setupActivity(LoginActivity.class).isFinishing());

        // The toast is reset so that the next wait sees only the toast from the second attempt.
        ShadowToast.reset();
        // Without the company object the server fails the request instead of giving an incomplete
        // reply, and the outcome must be the same try-again toast.
        backend.state().remove("company");
        LoginActivity failed = signIn("demo", "demo123");
        waitFor("the try-again toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_ccconnecttryagin), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.txt_loogin), ((TextView) failed.findViewById(R.id.login_loginbtn)).getText().toString());
    }
}
