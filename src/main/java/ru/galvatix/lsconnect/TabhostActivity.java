/*
 * Hosts the signed-in main screen as three tabs, each running its own activity. onCreate closes
 * the screen when no user is stored; otherwise it hides the soft keyboard on every tab switch and
 * builds the tabs. Each tab's intent carries the data URI this activity was started with, and its
 * indicator is a custom view with a label and an icon.
 */
package ru.galvatix.lsconnect;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import ru.galvatix.lsconnect.util.SettingsUtil;

public class TabhostActivity extends TabActivity {
	private TextView notifyRequestsCount;
	private TextView notifyMessagesCount;
	boolean mBound = false;

	private TabHost tabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		// Without a stored user the tabs are never built.
		if(SettingsUtil.getUser(this) == null){
			finish();
		}
		else{
			tabHost = getTabHost();
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
				@Override
				public void onTabChanged(String tabId) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    			// Uses the application window token so a keyboard opened by any tab's activity
	    			// is closed.
	    			imm.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(), 0);
				}
			});
						
		    initTabs();
		}
	}
	
	private void initTabs() {
		// Clearing first means a repeated call rebuilds exactly three tabs instead of adding more.
		tabHost.clearAllTabs();
	    Intent intent = new Intent(this, NewContactActivity.class);
	    intent.setData(getIntent().getData());
	    // Tab tags are "newcontact", "contacts" and "search"; the second holds the videos screen
	    // and the third the contacts list, so code selecting a tab by tag must use these strings.
	    TabHost.TabSpec tabSpec = tabHost.newTabSpec("newcontact")
	          .setContent(intent)
	          .setIndicator(getTabView(R.string.newcontact, R.drawable.ic_newcontact_selector));	    
	    tabHost.addTab(tabSpec);
	    
	    intent = new Intent(this, VideosActivity.class);
	    intent.setData(getIntent().getData());
	    tabSpec = tabHost.newTabSpec("contacts")
	          .setContent(intent)
	          .setIndicator(getTabView(R.string.videos, R.drawable.ic_videos_selector));
	    tabHost.addTab(tabSpec);
	    
	    intent = new Intent(this, ViewContactsActivity.class);
	    intent.setData(getIntent().getData());
	    tabSpec = tabHost.newTabSpec("search")
	          .setContent(intent)
	          .setIndicator(getTabView(R.string.viewcontacts,R.drawable.ic_viewcontacts_selector));
	    tabHost.addTab(tabSpec);
	}
	
	private View getTabView(int nameResourceId, int drawableResourceId) {
		// Inflated with no parent; the TabHost attaches it when the spec is added.
		View result = getLayoutInflater().inflate(R.layout.tab_widget, null);
		
		TextView text = (TextView)result.findViewById(R.id.tabsText);
		text.setText(nameResourceId);
		
		ImageView image = (ImageView)result.findViewById(R.id.tabsImage);
		image.setImageResource(drawableResourceId);

		return result;
	}
}
