/*
 * A list fragment that shows a filtered message list in one of four states: a progress bar while
 * loading, an empty-list text, the list itself, or a notification text for problems.
 * manageViewsDependingOnMessages picks the state from filteredMessages: null means not loaded yet
 * (spinner when connected, no-connection notice otherwise), and an empty list means nothing to
 * show. Subclasses supply the filtering and feed new lists through refreshMessages. Tapping a row
 * opens MessageDetailActivity for that message.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draritra.hdrouter.R;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.model.AlertMessage;
import com.draritra.hdrouter.styles.FontLoader;
import com.draritra.hdrouter.styles.FontLoader.HoloFont;

import java.util.List;

public class MessagesListFragment extends ListFragment{
	
	private ProgressBar progressBar;
	private TextView emptyText;
	private TextView notificationText;
	protected List<AlertMessage> filteredMessages;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.activity_list, container, false);
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		emptyText = (TextView) rootView.findViewById(android.R.id.empty);
		notificationText = (TextView) rootView.findViewById(R.id.notificationText);
		
		FontLoader.loadFont(notificationText, HoloFont.ROBOTO_LIGHT);

		// The mode methods use the views found above, so they can run only once onCreateView has
		// set them.
		manageViewsDependingOnMessages();
		
		return rootView;
	}
	
	public void manageViewsDependingOnMessages(){
	    if(filteredMessages != null){
	    	
			if(filteredMessages.size() == 0) emptyList();
			else listMode();
	    }
	    else{
			if(ConnectionHelpers.isConnected(getActivity())) loadingMode();
			else nonConnectionProblemMode();	    		
	    }
	}

	@Override
	public void onResume() {
		super.onResume();	
	}

	public void loadingMode(){
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		notificationText.setVisibility(View.GONE);
		// Clearing the adapter keeps an old list from showing under the spinner.
		if(getListAdapter()!= null) setListAdapter(null);
	}
	
	public void emptyList() {
		setListAdapter(null);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(R.string.no_messages);
		progressBar.setVisibility(View.GONE);
		notificationText.setVisibility(View.GONE);
	}

	public void listMode() {
		// The adapter needs the activity, since getView casts its context to Activity; while
		// detached, the views stay as they were.
		if(getActivity() != null){
			CustomAdapter adapter = new CustomAdapter(getActivity(), filteredMessages);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			notificationText.setVisibility(View.GONE);
		}
	}
	
	public void refreshMessages(List<AlertMessage> filteredRefreshedMessages){		
		setFilteredMessages(filteredRefreshedMessages);

		manageViewsDependingOnMessages();
	}

	/**
	 * Only hides the spinner and shows the notice; the list and empty text keep their current
	 * state.
	 */
	public void setProblemsMode() {
		progressBar.setVisibility(View.GONE);
		notificationText.setVisibility(View.VISIBLE);
		notificationText.setText(R.string.problems);
	}
	
	public void nonConnectionProblemMode(){
		notificationText.setVisibility(View.VISIBLE);
		notificationText.setText(R.string.no_connection);
		progressBar.setVisibility(View.GONE);	
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);
				
		// Position indexes filteredMessages, the same list given to the adapter in listMode.
		AlertMessage message = filteredMessages.get(position);

		Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
		
  		intent.putExtra("MESSAGE", message);
		startActivity(intent);	
	}
	
	/**
	 * Holds the list it was given rather than a copy; getItemId returns each message's own id.
	 */
	public class CustomAdapter extends BaseAdapter{

		List<AlertMessage> messages;
		Context context;

		public CustomAdapter(Context context, List<AlertMessage> filteredMessages) {
			this.context = context;
			this.messages= filteredMessages;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// A recycled row is reused as is; only a fresh one is inflated, and the fonts and
			// texts below are set either way.
			if(row == null){
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(R.layout.date_simple_list_item, null);

			}

			TextView textview = (TextView) row.findViewById(R.id.simple_row_text);
			FontLoader.loadFont(textview, HoloFont.ROBOTO_LIGHT);
			
			TextView date = (TextView) row.findViewById(R.id.date_row);
			FontLoader.loadFont(date, HoloFont.ROBOTO_ITALIC);
			
			// setTextSize with a plain number uses scaled pixels, so rows are 22sp regardless of
			// the layout value.
			textview.setTextSize(22);
			
			textview.setText("Aviso para " + messages.get(position).getDireccion());
			// The date line is the message's date and time strings joined by one space.
			date.setText(messages.get(position).getFecha() + " " + messages.get(position).getHora());
			return row;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getId();
		}


	}

	public List<AlertMessage> getFilteredMessages() {
		return filteredMessages;
	}

	public void setFilteredMessages(List<AlertMessage> filteredMessages) {
		this.filteredMessages = filteredMessages;
	}
	
}
