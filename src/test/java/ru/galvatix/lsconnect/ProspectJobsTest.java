/*
 * Robolectric tests of the video grid, the video player, the contacts list and the prospect edit
 * screen. Before each test, signInPaid stores a fresh Premium account, because the contacts list
 * loads only for paid users. Tests that need prospects create them on the server first with
 * addProspect, which uses NetworkUtil directly. They then open the screens, idle, and check rows,
 * started intents, toasts and the server's copy through heldProspects.
 */
package ru.galvatix.lsconnect;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import ru.galvatix.lsconnect.adapter.ContactsListAdapter;
import ru.galvatix.lsconnect.data.ProspectData;
import ru.galvatix.lsconnect.data.ProspectResultData;
import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.JsonUtil;
import ru.galvatix.lsconnect.util.NetworkUtil;
import ru.galvatix.lsconnect.util.SettingsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.galvatix.lsconnect.StandIn.context;
import static ru.galvatix.lsconnect.StandIn.heldProspects;
import static ru.galvatix.lsconnect.StandIn.idle;
import static ru.galvatix.lsconnect.StandIn.text;
import static ru.galvatix.lsconnect.StandIn.type;
import static ru.galvatix.lsconnect.StandIn.url;

@RunWith(AppTestRunner.class)
public class ProspectJobsTest {

	@Rule
	public StandIn standIn = new StandIn();

	private UserData user;

	@Before
	public void signInPaid() throws Exception {
		user = StandIn.signUp("anna", "secret");
		user.type = "Premium";
		SettingsUtil.setUser(context(), user);
	}

	private ProspectResultData addProspect(UserData associate, String first, String last, String phone, String... notes) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("firstname", first));
		form.add(new BasicNameValuePair("lastname", last));
		form.add(new BasicNameValuePair("email", first.toLowerCase() + "@example.com"));
		form.add(new BasicNameValuePair("phone", phone));
		form.add(new BasicNameValuePair("postcode", "40004"));
		form.add(new BasicNameValuePair("associate", String.valueOf(associate.id)));
		ProspectResultData prospect = JsonUtil.prospectResultFromJson(NetworkUtil.POST(url(R.string.prospect_create_url), null, form, associate));
		for (String note : notes) {
			// The same list is reused: it is cleared, so each note post sends only the associate,
			// the prospect id and the text.
			form.clear();
			form.add(new BasicNameValuePair("associate", String.valueOf(associate.id)));
			form.add(new BasicNameValuePair("prospect", String.valueOf(prospect.id)));
			form.add(new BasicNameValuePair("text", note));
			NetworkUtil.POST(url(R.string.prospect_note_url), null, form, associate);
		}
		return prospect;
	}

	/**
	 * Returns the drawable resource the row's stars image was created from, which the tests
	 * compare with the ic_stars ids.
	 */
	private static int stars(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imageStars)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theVideoGridPlaysAVideoInPlayVideoActivityOrTheYouTubeApp() {
		VideosActivity videos = Robolectric.setupActivity(VideosActivity.class);
		GridView grid = (GridView) videos.findViewById(R.id.gridVideos);
		ListAdapter adapter = grid.getAdapter();
		// Position 2 shows drawable video7, so the grid's order does not follow the numbers in the
		// drawable names.
		assertEquals(15, adapter.getCount());
		View third = adapter.getView(2, null, grid);
		assertEquals(R.drawable.video7, shadowOf(((ImageView) third.findViewById(R.id.imageVideo)).getDrawable()).getCreatedFromResId());
		assertEquals("3:53 minutes", text(third, R.id.textLenght));
		assertEquals("How the IDT Plan Works", text(third, R.id.textVideoName));
		assertEquals("Associate Story - Casey Monroe:", text(adapter.getView(14, null, grid), R.id.textVideoName));

		third.performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		// With no app registered for vnd.youtube, a click opens PlayVideoActivity with an rtsp
		// path.
		assertTrue(play.getStringExtra(PlayVideoActivity.EXTRA_VIDEOPATH).startsWith("rtsp://v5.cache6"));

		ComponentName youTube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.Player");
		ShadowPackageManager packages = shadowOf(videos.getPackageManager());
		// Registering an activity that handles vnd.youtube links makes the same click open the
		// YouTube package instead.
		packages.addActivityIfNotPresent(youTube);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("vnd.youtube");
		packages.addIntentFilterForActivity(youTube, filter);
		third.performClick();
		play = shadowOf(videos).getNextStartedActivity();
		assertEquals("vnd.youtube:iY9_OKIP9Js", play.getDataString());
		assertEquals("com.google.android.youtube", play.getPackage());
	}

	@Test
	public void playVideoPlaysTheGivenPathWithAMediaControllerOnceItIsPrepared() {
		// The extra is passed under the literal key "videopath", and the player must read the path
		// from it.
		Intent intent = new Intent(context(), PlayVideoActivity.class).putExtra("videopath", "rtsp://127.0.0.1/video.3gp");
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.videoView);

		assertEquals("rtsp://127.0.0.1/video.3gp", shadowOf(video).getVideoURIString());
		// VideoView keeps its controller in a private field, so reflection is needed to check that
		// the activity's videoController is attached.
		assertTrue(ReflectionHelpers.getField(video, "mMediaController") == player.videoController);
		assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The prepared callback is called by hand with a null player. Playback must begin only
		// from this callback.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void aPaidUserSeesTheirProspectsNewestFirstAndOpensOne() throws Exception {
		addProspect(user, "Olga", "Old", "5550000001");
		addProspect(user, "Nina", "New", "5550000002", "a note");
		// Bob's prospect is created with his own keys and must not appear in Anna's list, which is
		// why two rows are expected out of three prospects.
		addProspect(StandIn.signUp("bob", "pass"), "Bobs", "Own", "5550000003");
		ViewContactsActivity contacts = Robolectric.setupActivity(ViewContactsActivity.class);
		idle();
		ListView list = (ListView) contacts.findViewById(R.id.listContacts);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, contacts.findViewById(R.id.layoutNonPaid).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Nina, created after Olga, must come first. Her single note still leaves her at zero
		// stars.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Nina New", text(row, R.id.textContactName));
		assertEquals("5550000002", text(row, R.id.textPhone));
		assertEquals(R.drawable.ic_stars_0, stars(row));
		assertEquals("Olga Old", text(list.getAdapter().getView(1, null, list), R.id.textContactName));

		list.performItemClick(row, 0, 0);
		Intent edit = shadowOf(contacts).getNextStartedActivity();
		assertEquals(EditProspectActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Nina New", text(Robolectric.buildActivity(EditProspectActivity.class, edit).setup().get(), R.id.textTitle));
	}

	@Test
	public void viewProspectsNeedsAPaidUserAndANetwork() throws Exception {
		addProspect(user, "Olga", "Old", "5550000001");
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the toast is shown during setup, before any idle.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.setupActivity(ViewContactsActivity.class);
		assertEquals("Connection is not available.", ShadowToast.getTextOfLatestToast());

		// The toast record is reset so that the null check below sees only toasts from the second
		// screen.
		ShadowToast.reset();
		user.type = "Associate";
		SettingsUtil.setUser(context(), user);
		ViewContactsActivity contacts = Robolectric.setupActivity(ViewContactsActivity.class);
		idle();
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.layoutNonPaid).getVisibility());
		assertEquals(View.GONE, contacts.findViewById(R.id.listContacts).getVisibility());
		assertNull(((ListView) contacts.findViewById(R.id.listContacts)).getAdapter());
		// The network is still cleared here, so the missing toast shows that the unpaid check runs
		// before the connection check.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theStarsFollowTheRatingThresholds() {
		user.type = "Associate";
		SettingsUtil.setUser(context(), user);
		ViewContactsActivity contacts = Robolectric.setupActivity(ViewContactsActivity.class);
		// The ratings come in pairs at the edges of each band, and the expected id is ic_stars_0
		// plus i/2. For example, position 4 (rating 26) expects ic_stars_0 + 2, and position 11
		// (rating 100) expects ic_stars_0 + 5. This relies on the six star drawables having
		// consecutive resource ids.
		int[] ratings = { 0, 10, 11, 25, 26, 45, 46, 60, 61, 75, 76, 100 };
		List<ProspectData> prospects = new ArrayList<ProspectData>();
		for (int rating : ratings) {
			ProspectData prospect = new ProspectData();
			prospect.rating = rating;
			prospects.add(prospect);
		}
		// The adapter is built straight from local data, with the activity only as its context.
		// The Associate user keeps the screen from loading a list of its own.
		ContactsListAdapter adapter = new ContactsListAdapter(contacts, prospects);
		for (int i = 0; i < ratings.length; i++) {
			assertEquals("rating " + ratings[i], R.drawable.ic_stars_0 + i / 2, stars(adapter.getView(i, null, null)));
		}
		prospects.get(11).rating = null; // sent with no rating
		assertEquals(R.drawable.ic_stars_0, stars(adapter.getView(11, null, null)));
	}

	@Test
	public void aRowCallsOrTextsItsProspect() throws Exception {
		// Olga has an empty phone. Nina, created later, is the row at position 0.
		addProspect(user, "Olga", "Old", "");
		addProspect(user, "Nina", "New", "5550000002");
		ViewContactsActivity contacts = Robolectric.setupActivity(ViewContactsActivity.class);
		idle();
		ListView list = (ListView) contacts.findViewById(R.id.listContacts);
		View nina = list.getAdapter().getView(0, null, list);
		nina.findViewById(R.id.imageCall).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550000002", call.getDataString());
		// Row 1 is Olga, whose empty phone must give a toast instead of a call.
		list.getAdapter().getView(1, null, list).findViewById(R.id.imageCall).performClick();
		assertEquals("Phone is empty!", ShadowToast.getTextOfLatestToast());

		// The message icon opens a popup list inside the activity. Choosing "Follow-up" starts an
		// SMS intent with the row's phone and a template body, and hides the popup as INVISIBLE.
		nina.findViewById(R.id.imageMessage).performClick();
		ListView popup = (ListView) contacts.findViewById(R.id.listViewpopup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Follow-up", popup.getAdapter().getItem(1));
		popup.performItemClick(null, 1, 1);
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("5550000002", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").startsWith("Hi, just following up"));
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void editSavesPhoneEmailAndNoteAndTheListShowsThem() throws Exception {
		// Two notes are added, and the edit screen must show the one posted last.
		addProspect(user, "Eve", "Moss", "5550000005", "first note", "latest note");
		ActivityController<ViewContactsActivity> list = Robolectric.buildActivity(ViewContactsActivity.class).setup();
		idle();
		ListView rows = (ListView) list.get().findViewById(R.id.listContacts);
		rows.performItemClick(null, 0, 0);
		// The intent started by the row click is handed to a new edit activity, so the prospect
		// travels through that intent.
		EditProspectActivity edit = Robolectric.buildActivity(EditProspectActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("Eve Moss", text(edit, R.id.textTitle));
		assertEquals("5550000005", text(edit, R.id.editPhone));
		assertEquals("eve@example.com", text(edit, R.id.editTraningPartnerName));
		// The date shown is the server's date_created, prefixed with "ADDED: ".
		assertEquals("ADDED: " + heldProspects(user).get(0).date_created, text(edit, R.id.textAdded));
		assertEquals("latest note", text(edit, R.id.editNote));

		type(edit, R.id.editPhone, "5559998888");
		type(edit, R.id.editTraningPartnerName, "eve@new.example");
		type(edit, R.id.editNote, "Signed up");
		edit.findViewById(R.id.buttonSaveProspect).performClick();
		idle();
		assertEquals("Prospect successfully modified!", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		ProspectData held = heldProspects(user).get(0);
		// The server copy holds the new email while the untouched last name stays.
		assertEquals("eve@new.example", held.email);
		assertEquals("Moss", held.lastname);
		assertEquals(Integer.valueOf(30), held.rating); // three notes

		// Pausing and resuming the list reloads it, so the row shows the phone saved by the edit
		// screen.
		list.pause().resume();
		idle();
		assertEquals("5559998888", text(rows.getAdapter().getView(0, null, rows), R.id.textPhone));

		// Saving again with only the phone changed does not post the loaded note once more.
		rows.performItemClick(null, 0, 0);
		edit = Robolectric.buildActivity(EditProspectActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		idle();
		type(edit, R.id.editPhone, "5557776666");
		edit.findViewById(R.id.buttonSaveProspect).performClick();
		idle();
		assertEquals("5557776666", heldProspects(user).get(0).phone);
		assertEquals(Integer.valueOf(30), heldProspects(user).get(0).rating);
	}

	@Test
	public void editChecksItsFieldsAndCallsMailsAndTexts() throws Exception {
		addProspect(user, "Finn", "", "5551234567");
		// setProspect hands the prospect over statically, with no intent, so it has to be called
		// before the activity is created.
		EditProspectActivity.setProspect(heldProspects(user).get(0));
		EditProspectActivity edit = Robolectric.setupActivity(EditProspectActivity.class);
		idle();
		assertEquals("Finn", text(edit, R.id.textTitle));

		type(edit, R.id.editTraningPartnerName, "finn");
		edit.findViewById(R.id.buttonSaveProspect).performClick();
		assertEquals("Email address is incorrect!", ShadowToast.getTextOfLatestToast());
		// The email field still holds "finn" here, so the phone check must run before the email
		// check.
		type(edit, R.id.editPhone, "555123");
		edit.findViewById(R.id.buttonSaveProspect).performClick();
		assertEquals("Phone number should be at least 7 digits length!", ShadowToast.getTextOfLatestToast());
		// Neither refused save may change the server's copy.
		assertEquals("5551234567", heldProspects(user).get(0).phone);

		type(edit, R.id.editPhone, "5551234567");
		edit.findViewById(R.id.buttonCall).performClick();
		assertEquals("tel:5551234567", shadowOf(edit).getNextStartedActivity().getDataString());
		type(edit, R.id.editTraningPartnerName, "finn@example.com");
		edit.findViewById(R.id.buttonWrite).performClick();
		// The email is sent as a chooser that wraps an ACTION_SENDTO intent with a mailto URI for
		// the field's current address.
		Intent chooser = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("finn@example.com", mail.getData().getSchemeSpecificPart());

		// The text-message button opens an AlertDialog of templates. Choosing one starts an SMS
		// intent with the current phone and that template's body.
		edit.findViewById(R.id.imageButtonContacsTextMessage).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView templates = (ListView) dialog.findViewById(R.id.listViewEditMessages);
		assertEquals("Nice to meet you", templates.getAdapter().getItem(0));
		templates.performItemClick(null, 0, 0);
		Intent sms = shadowOf(edit).getNextStartedActivity();
		assertEquals("5551234567", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").startsWith("Hi, it was nice"));

		// With the phone cleared, the call button must show a toast instead of starting a call.
		type(edit, R.id.editPhone, "");
		edit.findViewById(R.id.buttonCall).performClick();
		assertEquals("Phone is empty!", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.buttonSettings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		edit.findViewById(R.id.textBack).performClick();
		assertTrue(edit.isFinishing());
	}
}
