/*
 * Shows the list of search options fetched from the server and sends each tap on to the next
 * search screen. onCreate sets up the list screen and, with no list loaded yet, calls
 * performRequest. When the device is online, performRequest runs a SearchOptionsRequest through
 * the RoboSpice manager. The inner listener parses the returned string into SearchOption objects
 * and installs the adapter, or shows the problems message on failure. The manager is started in
 * onStart and told to stop in onStop.
 */
package com.draritra.hdrouter.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.SearchOptionsAdapter;
import com.draritra.hdrouter.helpers.ConnectionHelpers;
import com.draritra.hdrouter.model.SearchOption;
import com.draritra.hdrouter.parsers.SearchOptionsSaxParser;
import com.draritra.hdrouter.services.SearchOptionsRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class SearchOptionsActivity  extends SherlockListActivity {

    private final String TAG = SearchOptionsActivity.class.getSimpleName();
    List<SearchOption> searchOptionsList;
    private TextView emptyText;
    /**
     * RoboSpice manager bound to the uncached service, so fetched results are not persisted by the
     * service.
     */
    private SpiceManager spiceManager = new SpiceManager(UncachedSpiceService.class);

    private TextView notificationText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        notificationText = (TextView)findViewById(R.id.notificationText);
        notificationText.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // The list's empty view is kept so its text can be changed once a load finishes.
        emptyText = (TextView) getListView().getEmptyView();

        setTitle(getString(R.string.search_options).toUpperCase());

        if(searchOptionsList != null){
            SearchOptionsAdapter options = new SearchOptionsAdapter(this,searchOptionsList);
            setListAdapter(options);
        }else{
            performRequest();
        }
    }

    @Override
    protected void onStart() {
        // Pairs with shouldStop in onStop, so the spice service is bound only between these two
        // callbacks.
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The adapter's item at the tapped position is the SearchOption itself.
        SearchOption selectedOption = (SearchOption) this.getListAdapter().getItem(position);

        Intent nextIntent = null;
        // An option with exactly one criterion skips the second screen and opens SearchActivity
        // with that criterion; zero or several criteria go to SecondLevelSearchActivity, which
        // lists them.
        if(selectedOption.getCriteria().size() == 1){
            //No iteration, call the view with the selected option
            nextIntent = new Intent(this, SearchActivity.class);
            nextIntent.putExtra("CRITERION", selectedOption.getCriteria().get(0));
        }else{
            //just iterate
            nextIntent = new Intent(this,SecondLevelSearchActivity.class);
            nextIntent.putExtra("OPTION", selectedOption);
        }
        this.startActivity(nextIntent);
    }

    private void performRequest(){
        // Offline, no request is made and the progress bar stays hidden; only the no_connection
        // message shows.
        if( ConnectionHelpers.isConnected(this) ){
            SearchOptionsRequest request = new SearchOptionsRequest(this);
            spiceManager.execute(request, new SearchOptionsRequestListener());
            progressBar.setVisibility(View.VISIBLE);
        } else {
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText(R.string.no_connection);
        }
    }

    /**
     * Shared failure view that hides the progress bar and shows the problems text.
     */
    private void setProblemsView(){
        notificationText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        notificationText.setText(R.string.problems);
    }

    /**
     * Non-static inner class, so its callbacks update this activity's fields and views directly.
     */
    private final class SearchOptionsRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(TAG, "Error: " + e.getMessage());
            setProblemsView();
        }

        @Override
        public void onRequestSuccess(String s) {
            setProgressBarIndeterminateVisibility(false);
            SearchOptionsSaxParser parser = new SearchOptionsSaxParser();
            // A null result from the parser counts as a failed load; a non-null list, even an
            // empty one, is shown.
            searchOptionsList =  parser.parse(s);
            if(searchOptionsList == null){
                setProblemsView();
            }else{
                SearchOptionsAdapter options = new SearchOptionsAdapter(SearchOptionsActivity.this,searchOptionsList);
                setListAdapter(options);
                // Set only here, so "no options" appears only after a successful load that
                // returned an empty list.
                emptyText.setText(R.string.no_options);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
