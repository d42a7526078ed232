package ru.galvatix.lsconnect;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own TabActivity shadow hands out a new TabHost that setContentView never set up;
 * this one gives the layout's own, as Android does.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {

	@RealObject
	private TabActivity realActivity;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, realActivity).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
