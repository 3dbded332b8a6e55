/*
 * Hosts two tabs, pending and accepted messages, over a ViewPager whose PagerAdapter keeps one
 * fragment per tab. Tabs and pages follow each other both ways: a swipe selects the tab, and a tab
 * selection moves the pager. The full message list lives in HDRouter, and onResume starts a
 * GetAllMessagesService load only when connected and that list is still null. OnMessagesLoaded and
 * onMessagesLoadingProblems are the public entry points for the load's outcome: the first sorts
 * newest first, stores the list and pushes it to both fragments, the second puts both into problem
 * mode. Each fragment filters the full list itself.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.AlertMessage;
import com.draritra.hdrouter.services.GetAllMessagesService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageListActivity extends SherlockFragmentActivity implements ActionBar.TabListener{
	private ViewPager viewPager;
	/**
	 * Static, so one adapter is shared across instances of this activity, and each onCreate
	 * replaces it.
	 */
	private static PagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_messages);

		pagerAdapter = new PagerAdapter(getSupportFragmentManager());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		final ActionBar actionBar = getSupportActionBar();
	
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Keeps the selected tab in step with the page after a swipe; onTabSelected covers the
		// other direction.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab per page in adapter order, so tab position i maps to page i.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(
					actionBar.newTab()
					.setText(pagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}		
		
		
		setTitle(getString(R.string.menu_messages).toUpperCase());
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		//If messages are null, try load them
		if(ConnectionHelpers.isConnected(this)){
			// Null means never loaded; an empty list counts as loaded and is not fetched again.
			if(((HDRouter)getApplication()).getMessages() == null){
				loadMessages(this);
			}
		}
	}

	public static class PendingMessages extends MessagesListFragment{
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		  	// Filtering at creation lets onCreateView choose the right mode; before any load the
		  	// list stays null, giving the loading or no-connection view.
		  	setFilteredMessages(filterMessages((((HDRouter) getActivity().getApplication()).getMessages())));			
		}
		
		@Override
		public void onResume() {
			super.onResume();
			refreshMessages(((HDRouter) getActivity().getApplication()).getMessages());
		}
		
		/**
		 * Keeps messages that are active and not accepted. Null input gives null rather than an
		 * empty list, so the fragment can tell "not loaded" from "no matches". Example: [active
		 * unaccepted, active accepted, inactive] gives a list of one.
		 */
		private List<AlertMessage> filterMessages(List<AlertMessage> messages){
			List<AlertMessage> pendingMessages = null;
			
		     if(messages != null){
		    	 pendingMessages = new ArrayList<AlertMessage>();
		    	
		    	 for(AlertMessage message : messages){
		    		 if(message.getActivo() && !message.getAceptado()) pendingMessages.add(message);
		    	 }
		     }
		     return pendingMessages;
		}

		@Override
		public void refreshMessages(List<AlertMessage> messages) {
			super.refreshMessages(filterMessages(messages));
		}		
		
	}

	/**
	 * Shows active, accepted messages; inactive messages appear in neither tab.
	 */
	public static class AceptedMessages extends MessagesListFragment{
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		  	setFilteredMessages(filterMessages((((HDRouter) getActivity().getApplication()).getMessages())));
		}
		
		@Override
		public void onResume() {
			super.onResume();
			refreshMessages(((HDRouter) getActivity().getApplication()).getMessages());
		}
		
		private List<AlertMessage> filterMessages(List<AlertMessage> messages){
			List<AlertMessage> aceptedMessages = null;
			
		     if(messages != null){
		    	 aceptedMessages = new ArrayList<AlertMessage>();
		    	
		    	 for(AlertMessage message : messages){
		    		 if(message.getActivo() && message.getAceptado()) aceptedMessages.add(message);
		    	 }
		     }
		     return aceptedMessages;
		}

		@Override
		public void refreshMessages(List<AlertMessage> messages) {
			super.refreshMessages(filterMessages(messages));
		}			
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	private void loadMessages(Activity activity) {
		
		GetAllMessagesService messagesService = new GetAllMessagesService(activity);
		
		// The service gets a single parameter, the device identifier from SystemHelpers.
		String[] params = {SystemHelpers.getImeiOrSerial(activity)};
		
		messagesService.execute(params); 
	}
	
	
	private void clearNotificationMessages(){
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted.
		if(mNotificationManager != null) mNotificationManager.cancelAll();
	}
	

	public void OnMessagesLoaded(List<AlertMessage> messages){
		refreshMessages(sortMessages(messages));
		clearNotificationMessages();
	}

	/**
	 * Stores the sorted list first, then hands the same full list to both fragments, which each
	 * apply their own filter.
	 */
	private void refreshMessages(List<AlertMessage> messages) {
		((HDRouter) getApplication()).setMessages(messages);

		((MessagesListFragment)pagerAdapter.getItem(0)).refreshMessages(((HDRouter) getApplication()).getMessages());
		((MessagesListFragment)pagerAdapter.getItem(1)).refreshMessages(((HDRouter) getApplication()).getMessages());
	}


	/**
	 * Both tabs show the problems text; their current list data is left as it is.
	 */
	public void onMessagesLoadingProblems() {
		((MessagesListFragment) pagerAdapter.getItem(0)).setProblemsMode();
		((MessagesListFragment) pagerAdapter.getItem(1)).setProblemsMode();
	}
	
	/*
	 * Sorts messages by date, newest first
	 */
	private List<AlertMessage> sortMessages(List<AlertMessage> messages) {
		// Null or empty lists come back unchanged; otherwise the list is sorted in place.
		// Comparing date2 to date1 reverses the natural order: dates 1, 3, 2 of one month end up
		// as 3, 2, 1.
		if(messages != null && messages.size() > 0){
			Collections.sort(messages, new Comparator<AlertMessage>() {	
				public int compare(AlertMessage m1, AlertMessage m2) {
					Date date1 = m1.getDate();
					Date date2 = m2.getDate();
					return date2.compareTo(date1);
				}
			});
		}
		
		return messages;
	}
	
	public static class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * getItem returns these same instances on every call. That lets the activity call
		 * refreshMessages and setProblemsMode on them directly. instantiateItem points them at
		 * the fragments the pager shows, which are the restored ones when the activity is
		 * recreated.
		 */
		PendingMessages pendingMessages = new PendingMessages();
		AceptedMessages aceptedMessages = new AceptedMessages();
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Any index other than 0 yields the accepted-messages fragment.
			Fragment fragment = null;
			switch (i) {
			case 0:
				if(pendingMessages == null) pendingMessages = new PendingMessages();
				fragment = pendingMessages; break;
			default:				
				if(aceptedMessages == null) aceptedMessages = new AceptedMessages();
				fragment = aceptedMessages; break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cast at the next line relies on page 0 always being a PendingMessages and page 1
			// an AceptedMessages.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) pendingMessages = (PendingMessages) fragment;
			else aceptedMessages = (AceptedMessages) fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are fixed Spanish strings, not string resources.
			String title = null;
			switch (position) {
			case 0:
				title = "Pendientes";
				break;
			default:
				title = "Aceptados";
				break;
			}
			return title;
		}
	}
}
