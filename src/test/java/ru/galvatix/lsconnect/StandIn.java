/*
 * A JUnit rule that runs stubs/server.py as a child process on the port of the api_url resource
 * for each test, and makes AsyncTask work run inline. Its static helpers read and fill views by
 * id, build endpoint URLs from the URL-format string resources, and call the server through
 * NetworkUtil and JsonUtil. This lets a test sign up or read back data without going through an
 * activity.
 */
package ru.galvatix.lsconnect;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.galvatix.lsconnect.data.ProspectData;
import ru.galvatix.lsconnect.data.UserData;
import ru.galvatix.lsconnect.util.JsonUtil;
import ru.galvatix.lsconnect.util.NetworkUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the REST stand-in of stubs/ fresh where api_url points, and stops it after the test.
 * AsyncTasks run their background work at once; idle() then delivers their results.
 */
public class StandIn extends ExternalResource {

	private Process server;

	@Override
	protected void before() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The server port comes from the app's own api_url, so the app's requests reach this
		// process.
		String port = String.valueOf(URI.create(context().getString(R.string.api_url)).getPort());
		server = new ProcessBuilder("python3", "stubs/server.py", port).redirectErrorStream(true).start();
		// Blocks until the child's first output line, which must be "ready". It is null if the
		// process exits without printing anything.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		if (!"ready".equals(line)) {
			// ExternalResource does not call after() when before() throws, so the process is ended
			// here.
			after();
			throw new IllegalStateException("stand-in did not start: " + line);
		}
	}

	@Override
	protected void after() {
		server.destroy();
		try {
			// Waiting for the process to end releases the port before the next test starts a new
			// server.
			server.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that waitFor cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Lets a test take the server down partway through. after() still runs at the end and calls
	 * destroy again on the ended process.
	 */
	public void stop() {
		after();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The base URL becomes the format's first argument and the given args follow it. For example,
	 * url(R.string.prospect_get_url, 5) formats with (api_url, 5).
	 */
	static String url(int format, Object... args) {
		Object[] all = new Object[args.length + 1];
		all[0] = context().getString(R.string.api_url);
		System.arraycopy(args, 0, all, 1, args.length);
		return context().getString(format, all);
	}

	/** The prospects of this user that the stand-in holds. */
	static List<ProspectData> heldProspects(UserData user) throws Exception {
		return JsonUtil.prospectsFromJson(NetworkUtil.GET(url(R.string.prospect_get_url, user.id), user));
	}

	/** Creates an account on the stand-in the way SignupActivity does. */
	static UserData signUp(String username, String password) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("username", username));
		form.add(new BasicNameValuePair("password", password));
		form.add(new BasicNameValuePair("firstname", "Anna"));
		form.add(new BasicNameValuePair("lastname", "Lee"));
		form.add(new BasicNameValuePair("type", "1"));
		return JsonUtil.userFromJson(NetworkUtil.POST(url(R.string.user_create_url), null, form, null));
	}
}
