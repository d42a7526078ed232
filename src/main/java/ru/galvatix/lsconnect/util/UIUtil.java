/*
 * Hides the soft keyboard for the window that the given view is attached to.
 */
package ru.galvatix.lsconnect.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtil {

	public static void hideKeyboard(Context context, View currentView) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
	}

}
