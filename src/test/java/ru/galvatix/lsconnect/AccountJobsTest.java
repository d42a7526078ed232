package ru.galvatix.lsconnect;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.galvatix.lsconnect.util.SettingsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.galvatix.lsconnect.StandIn.idle;

@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void logInStoresTheUserAndOpensTheTabs() throws Exception {
		StandIn.signUp("anna", "secret");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.editUsername)).setText("anna");
		((EditText) login.findViewById(R.id.editPassword)).setText("secret");
		login.findViewById(R.id.buttonLogin).performClick();
		idle();

		assertEquals("Successfully logged in!", ShadowToast.getTextOfLatestToast());
		assertEquals("anna", SettingsUtil.getUser(login).username);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TabhostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
