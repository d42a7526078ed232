/*
 * Robolectric tests of the tab host and the new-contact form. Before each test, signIn registers a
 * fresh account through StandIn.signUp and stores it as the current user. The form tests fill
 * fields with fill, pick a campaign through openCampaigns, submit and idle. They then check the
 * toasts, the reset of the form, and what the server holds, through heldProspects and heldNote.
 * Going offline is simulated by clearing the ConnectivityManager's active network. A failing
 * server is simulated with standIn.stop().
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import ru.galvatix.lsconnect.data.ProspectData;
import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.NetworkUtil;
import ru.galvatix.lsconnect.util.SettingsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.galvatix.lsconnect.StandIn.context;
import static ru.galvatix.lsconnect.StandIn.heldProspects;
import static ru.galvatix.lsconnect.StandIn.idle;
import static ru.galvatix.lsconnect.StandIn.text;
import static ru.galvatix.lsconnect.StandIn.type;
import static ru.galvatix.lsconnect.StandIn.url;

@RunWith(AppTestRunner.class)
public class NewContactJobsTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Set by signIn and passed to StandIn and NetworkUtil calls. The offline test replaces it by
	 * calling signIn again.
	 */
	private UserData user;

	@Before
	public void signIn() throws Exception {
		user = StandIn.signUp("anna", "secret");
		SettingsUtil.setUser(context(), user);
	}

	/**
	 * The click on the campaign button may start a fetch; a failed one shows "Network error". For
	 * that reason, idle runs before the latest dialog is taken.
	 */
	private static AlertDialog openCampaigns(Activity form) {
		form.findViewById(R.id.buttonChooseCampaign).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The last name is always "Ray", and the email goes into editTraningPartnerName. Every call
	 * overwrites all five fields, so earlier values never carry over.
	 */
	private static void fill(Activity form, String firstName, String email, String zip, String phone) {
		type(form, R.id.editFirstName, firstName);
		type(form, R.id.editLastName, "Ray");
		type(form, R.id.editTraningPartnerName, email);
		type(form, R.id.editZipCode, zip);
		type(form, R.id.editPhone, phone);
	}

	/**
	 * Fetches the notes of one prospect with the user's keys and returns the text of the first
	 * entry in the data array. A prospect with no notes makes getJSONObject(0) throw.
	 */
	private String heldNote(int prospect) throws Exception {
		JSONObject reply = new JSONObject(NetworkUtil.GET(url(R.string.prospect_get_note_url, prospect), user));
		return reply.getJSONArray("data").getJSONObject(0).getString("text");
	}

	@Test
	public void theTabsRunTheirScreensWithLabelsAndIcons() {
		TabhostActivity tabs = Robolectric.setupActivity(TabhostActivity.class);
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		// The four arrays are read in parallel: index i gives a tab's tag, its screen class, its
		// label string and its icon drawable.
		String[] tags = { "newcontact", "contacts", "search" };
		Class<?>[] screens = { NewContactActivity.class, VideosActivity.class, ViewContactsActivity.class };
		int[] labels = { R.string.newcontact, R.string.videos, R.string.viewcontacts };
		int[] icons = { R.drawable.ic_newcontact_selector, R.drawable.ic_videos_selector, R.drawable.ic_viewcontacts_selector };
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
			View indicator = shadowOf(spec).getIndicatorAsView();
			assertEquals(tabs.getString(labels[i]), ((TextView) indicator.findViewById(R.id.tabsText)).getText());
			assertEquals(icons[i], shadowOf(((ImageView) indicator.findViewById(R.id.tabsImage)).getDrawable()).getCreatedFromResId());
			Intent content = shadowOf(spec).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());

			// Each screen is started from its tab's content intent, to check that its settings
			// button opens SettingsActivity.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), content).setup().get();
			screen.findViewById(R.id.buttonSettings).performClick();
			assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		InputMethodManager keyboard = (InputMethodManager) tabs.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is shown first, so the check after the switch to tab 1 proves that the
		// switch hides it.
		keyboard.showSoftInput(tabs.getTabHost(), 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		tabs.getTabHost().setCurrentTab(1);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		// Without a stored user, a new tab host must finish during setup.
		SettingsUtil.setUser(tabs, null);
		assertTrue(Robolectric.setupActivity(TabhostActivity.class).isFinishing());
	}

	@Test
	public void anUnpaidUserChoosesAmongCampaignsWithoutPremium() {
		NewContactActivity form = Robolectric.setupActivity(NewContactActivity.class);
		idle();
		// Creating the form fetches the campaigns and stores their count under "campins_count". An
		// unpaid user gets 2, while the Premium user in aFailedFetchOffersTheCachedCampaigns gets
		// 4.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(form).getInt("campins_count", 0));

		AlertDialog dialog = openCampaigns(form);
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("Small business owners", dialog.getListView().getAdapter().getItem(1).toString());
		// Choosing list position 1 swaps the button for the read-only campaign field, and gives
		// selectedCampaign id 2.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(View.GONE, form.findViewById(R.id.buttonChooseCampaign).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.editCampaign).getVisibility());
		assertEquals("Small business owners", text(form, R.id.editCampaign));
		assertEquals(Integer.valueOf(2), form.selectedCampaign.id);

		// Clicking the filled campaign field must open a new dialog rather than showing the old
		// one again.
		form.findViewById(R.id.editCampaign).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}

	@Test
	public void aFailedFetchOffersTheCachedCampaigns() {
		// The first form, opened while the server is up, stores the Premium user's four campaigns.
		// The second form's fetch fails after stop(), so its dialog lists the four it stored.
		user.type = "Premium";
		SettingsUtil.setUser(context(), user);
		Robolectric.setupActivity(NewContactActivity.class);
		idle();
		standIn.stop();

		NewContactActivity form = Robolectric.setupActivity(NewContactActivity.class);
		idle();
		AlertDialog dialog = openCampaigns(form);
		assertEquals("Network error", ShadowToast.getTextOfLatestToast());
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		assertEquals("Annual review", dialog.getListView().getAdapter().getItem(3).toString());
	}

	@Test
	public void submitAddsTheProspectToItsCampaignWithItsNote() throws Exception {
		// After a successful submit, the zip field goes back to this default, not to the "20002"
		// that was typed.
		SettingsUtil.setDefaultZip(context(), "10001");
		NewContactActivity form = Robolectric.setupActivity(NewContactActivity.class);
		idle();
		fill(form, "Carl", "carl@example.com", "20002", "5550001111");
		shadowOf(openCampaigns(form)).clickOnItem(0);
		form.findViewById(R.id.imageAddNote).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.editNote).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.imageAddNote).getVisibility());
		type(form, R.id.editNote, "Call after lunch");
		form.findViewById(R.id.buttonSubmit).performClick();
		idle();

		assertEquals("Prospect successfully added!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.editFirstName));
		assertEquals("", text(form, R.id.editPhone));
		assertEquals("10001", text(form, R.id.editZipCode));
		assertEquals(View.VISIBLE, form.findViewById(R.id.buttonChooseCampaign).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.editNote).getVisibility());

		ProspectData held = heldProspects(user).get(0);
		assertEquals("Carl", held.firstname);
		assertEquals("20002", held.postcode);
		assertEquals("5550001111", held.phone);
		assertEquals(Integer.valueOf(30), held.rating); // one campaign and one note
		assertEquals("Call after lunch", heldNote(held.id));
	}

	@Test
	public void submitChecksTheForm() throws Exception {
		NewContactActivity form = Robolectric.setupActivity(NewContactActivity.class);
		idle();
		// Columns are first name, email, zip, phone and expected toast. Each row passes the checks
		// that failed in the rows before it. An empty email fails as a required field. A
		// four-digit zip is too short. A phone that is not empty needs 7 digits, while an empty
		// one passes. An email without "@" is refused. Last, a valid form without a campaign is
		// refused.
		String[][] cases = {
				{ "Carl", "", "20002", "", "Please fill all required fields!" },
				{ "Carl", "carl@example.com", "2000", "", "Zip code should be at least 5 digits length!" },
				{ "Carl", "carl@example.com", "20002", "555123", "Phone number should be at least 7 digits length!" },
				{ "Carl", "carl.example.com", "20002", "", "Email address is incorrect!" },
				{ "Carl", "carl@example.com", "20002", "", "Please choose campaign!" } };
		for (String[] check : cases) {
			fill(form, check[0], check[1], check[2], check[3]);
			form.findViewById(R.id.buttonSubmit).performClick();
			idle();
			assertEquals(check[4], ShadowToast.getTextOfLatestToast());
		}
		// No refused submit may reach the server.
		assertTrue(heldProspects(user).isEmpty());
	}

	@Test
	public void offlineProspectsAreQueuedAndSentOnTheNextResume() throws Exception {
		// The controller is kept so that this form can later be destroyed, and the next one paused
		// and resumed.
		ActivityController<NewContactActivity> controller = Robolectric.buildActivity(NewContactActivity.class).setup();
		NewContactActivity form = controller.get();
		idle();
		fill(form, "Dana", "dana@example.com", "30003", "");
		shadowOf(openCampaigns(form)).clickOnItem(1);
		form.findViewById(R.id.imageAddNote).performClick();
		type(form, R.id.editNote, "Met at the fair");

		ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is saved here so it can be put back once the queue is to be sent.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		form.findViewById(R.id.buttonSubmit).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection is not available."));
		// The offline queue lives in the "contacts" preferences, as a count under
		// savedContactsCount and one entry per prospect under keys such as contact0.
		SharedPreferences queue = form.getSharedPreferences("contacts", Context.MODE_PRIVATE);
		assertEquals(1, queue.getInt("savedContactsCount", 0));
		assertTrue(queue.getString("contact0", "").contains("Dana"));
		assertTrue(heldProspects(user).isEmpty());

		// The form is created again, still offline: its prospect goes after the one queued before.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(NewContactActivity.class).setup();
		form = controller.get();
		idle();
		fill(form, "Eve", "eve@example.com", "40004", "");
		shadowOf(openCampaigns(form)).clickOnItem(0);
		form.findViewById(R.id.buttonSubmit).performClick();
		idle();
		// A new form created while still offline adds to the existing queue instead of replacing
		// it.
		assertEquals(2, queue.getInt("savedContactsCount", 0));

		// A resume whose uploads fail keeps both in the queue.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		standIn.stop();
		// The network is back but the server is stopped, so the uploads on resume fail and both
		// queued prospects stay.
		controller.pause().resume();
		idle();
		assertEquals(2, queue.getInt("savedContactsCount", 0));
		// StandIn is set up again through its rule method, and signIn stores a fresh sign-up as
		// the current user before the next resume.
		standIn.before();
		signIn();

		controller.pause().resume();
		idle();
		// The default of -1 makes the check fail if the count key is missing, so the key has to be
		// kept and set to 0.
		assertEquals(0, queue.getInt("savedContactsCount", -1));
		// Dana, queued first, is at index 0 and Eve at index 1 in heldProspects.
		assertEquals("Eve", heldProspects(user).get(1).firstname);
		ProspectData held = heldProspects(user).get(0);
		assertEquals("Dana", held.firstname);
		assertEquals("30003", held.postcode);
		// The queued prospect gets the same rating as one submitted online with a campaign and a
		// note.
		assertEquals(Integer.valueOf(30), held.rating);
		assertEquals("Met at the fair", heldNote(held.id));
	}
}
