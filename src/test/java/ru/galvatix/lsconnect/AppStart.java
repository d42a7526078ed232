package ru.galvatix.lsconnect;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The app's start, as its host here (Robolectric) does it: the stand-in comes up, the launcher
 * activity that the manifest names is started, and the screen that opened is printed with the
 * text it shows. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void start() throws Exception {
		Intent launch = StandIn.context().getPackageManager().getLaunchIntentForPackage(StandIn.context().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Opened " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
