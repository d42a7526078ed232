/*
 * Robolectric tests of the login, signup and settings screens, and of sign-out. The StandIn rule
 * is set up for each test. Tests register accounts with StandIn.signUp, fill fields with type and
 * press buttons. They then call idle, so the work a click starts has finished before the toast,
 * the user stored by SettingsUtil and the next started activity are checked. Some tests store a
 * user before creating an activity, to check the screens that react to an existing sign-in.
 */
package ru.galvatix.lsconnect;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.SettingsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.galvatix.lsconnect.StandIn.context;
import static ru.galvatix.lsconnect.StandIn.idle;
import static ru.galvatix.lsconnect.StandIn.text;
import static ru.galvatix.lsconnect.StandIn.type;

/**
 * AppTestRunner is used so that org.apache.http classes come from httpclient while these
 * activities run.
 */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Types both fields, presses the login button and waits through idle, so callers can read the
	 * toast and the stored user as soon as it returns.
	 */
	private static LoginActivity logIn(String username, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.editUsername, username);
		type(login, R.id.editPassword, password);
		login.findViewById(R.id.buttonLogin).performClick();
		idle();
		return login;
	}

	@Test
	public void logInStoresTheUserAndOpensTheTabs() throws Exception {
		StandIn.signUp("anna", "secret");
		LoginActivity login = logIn("anna", "secret");

		assertEquals("Successfully logged in!", ShadowToast.getTextOfLatestToast());
		assertEquals("anna", SettingsUtil.getUser(login).username);
		// getNextStartedActivity takes the oldest intent this activity started that has not yet
		// been read, so here it is the one for the tab host.
		assertEquals(TabhostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		StandIn.signUp("anna", "secret");
		// An empty password must be refused with a toast by the form's own check.
		LoginActivity login = logIn("anna", "");
		assertEquals("Please fill USERNAME and PASSWORD fields!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editPassword, "wrong");
		((EditText) login.findViewById(R.id.editPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
		// A refused login stores no user and leaves the login screen open.
		assertNull(SettingsUtil.getUser(login));
		assertFalse(login.isFinishing());

		EditText username = (EditText) login.findViewById(R.id.editUsername);
		// The username field filters its input. Text with a space is refused whole, so the field
		// stays empty. After that, letters and digits are kept while "!" is dropped, giving
		// "Ann4".
		type(login, R.id.editUsername, "an na");
		assertEquals("", username.getText().toString());
		username.getText().append("Ann4");
		username.getText().append("!");
		assertEquals("Ann4", username.getText().toString());
	}

	@Test
	public void aStoredUserStaysSignedIn() throws Exception {
		// With a user already stored, the login screen forwards to the tabs and finishes without
		// any click.
		SettingsUtil.setUser(context(), StandIn.signUp("anna", "secret"));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

		assertEquals(TabhostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordOpensTheStandInsPage() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.textForgot).performClick();

		Intent view = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(login.getString(R.string.forgot_pass_url), view.getDataString());
		// The URL named by forgot_pass_url must answer 200 while the test runs, because the
		// connection here is opened for real.
		assertEquals(200, ((HttpURLConnection) new URL(view.getDataString()).openConnection()).getResponseCode());
	}

	/**
	 * Fills all nine signup fields and submits. Only the username and the repeated password vary.
	 * editTraningPartnerName carries the email, and editPartnerName carries the trainer name, as
	 * the later checks on user.email and user.trainer_name show.
	 */
	private static SignupActivity fillSignUp(String username, String repeat) {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		type(signup, R.id.editFirstName, "Bob");
		type(signup, R.id.editLastName, "Stone");
		type(signup, R.id.editTraningPartnerName, "bob@example.com");
		type(signup, R.id.editUsername, username);
		type(signup, R.id.editPassword, "pass1");
		type(signup, R.id.editRepeatPassword, repeat);
		type(signup, R.id.editPhone, "5551234567");
		type(signup, R.id.editAssociateNumber, "A-77");
		type(signup, R.id.editPartnerName, "Tom");
		signup.findViewById(R.id.buttonCreateAccount).performClick();
		idle();
		return signup;
	}

	@Test
	public void signUpCreatesAnAccountThatCanLogIn() throws Exception {
		SignupActivity signup = fillSignUp("bob", "pass1");
		assertEquals("User successfully created!", ShadowToast.getTextOfLatestToast());
		assertTrue(signup.isFinishing());

		LoginActivity login = logIn("bob", "pass1");
		UserData user = SettingsUtil.getUser(login);
		assertEquals("Successfully logged in!", ShadowToast.getTextOfLatestToast());
		assertEquals("bob@example.com", user.email);
		assertEquals("A-77", user.associate_id);
		assertEquals("Tom", user.trainer_name);
		// A fresh signup must come back as an unpaid user.
		assertFalse(user.isPaid());
	}

	@Test
	public void signUpRefusesMissingFieldsOtherPasswordsAndATakenUsername() throws Exception {
		SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
		// The toast is read without idle, so the required-fields check must run during the click
		// itself.
		signup.findViewById(R.id.buttonCreateAccount).performClick();
		assertEquals("Please fill all required fields!", ShadowToast.getTextOfLatestToast());

		fillSignUp("bob", "pass2");
		assertEquals("Passwords don't match!", ShadowToast.getTextOfLatestToast());

		// Registering "bob" first makes the server refuse the second signup with its own message,
		// and the screen stays open.
		StandIn.signUp("bob", "other");
		signup = fillSignUp("bob", "pass1");
		assertEquals("Username bob is already taken", ShadowToast.getTextOfLatestToast());
		assertFalse(signup.isFinishing());

		signup.findViewById(R.id.textBack).performClick();
		assertTrue(signup.isFinishing());
	}

	@Test
	public void settingsShowAndSaveTheUsersFieldsAndTheDefaultZip() throws Exception {
		SettingsUtil.setUser(context(), StandIn.signUp("anna", "secret"));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// The title is built from the stored username with its first letter in capitals: "anna"
		// gives "Anna's SETTINGS".
		assertEquals("Anna's SETTINGS", text(settings, R.id.textSettingsTitle));

		// A four-digit zip is refused, and nothing is saved because the screen stays open.
		type(settings, R.id.editDefaultZip, "1234");
		settings.findViewById(R.id.buttonSaveSettings).performClick();
		assertEquals("Zip code should be at least 5 digits length!", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());

		type(settings, R.id.editDefaultZip, "90210");
		type(settings, R.id.editEServiceName, "eShop");
		type(settings, R.id.editTraningPartnerName, "Tom");
		type(settings, R.id.editTraningPartnerEmail, "tom@example.com");
		settings.findViewById(R.id.buttonSaveSettings).performClick();
		assertTrue(settings.isFinishing());
		UserData user = SettingsUtil.getUser(settings);
		assertEquals("eShop", user.eservice_name);
		assertEquals("tom@example.com", user.trainer_email);
		// The default zip is stored apart from the user, and is read back through
		// SettingsUtil.getDefaultZip.
		assertEquals("90210", SettingsUtil.getDefaultZip(settings));

		// A new settings screen must show the trainer name saved by the one before.
		settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("Tom", text(settings, R.id.editTraningPartnerName));
		settings.findViewById(R.id.textBack).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void signOutClearsTheUserAndStartsANewLoginTask() throws Exception {
		SettingsUtil.setUser(context(), StandIn.signUp("anna", "secret"));
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.buttonSignOut).performClick();

		assertNull(SettingsUtil.getUser(settings));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Exactly these two flags are expected, so the login screen starts in a fresh task with
		// the old task cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aStoredUserWithWrongKeysGetsTheServersRefusal() throws Exception {
		UserData user = StandIn.signUp("anna", "secret");
		// Only the signature key is changed, so the request is refused by the server with its
		// signature message, not by the app.
		user.signature_key = "not the key";
		SettingsUtil.setUser(context(), user);
		NewContactActivity form = Robolectric.setupActivity(NewContactActivity.class);
		idle();
		form.findViewById(R.id.buttonChooseCampaign).performClick();
		idle();

		assertEquals("Signature does not match", ShadowToast.getTextOfLatestToast());
	}
}
