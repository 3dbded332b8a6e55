/*
 * A list fragment that shows sent envios from the local database in a swipeable list.
 * onActivityCreated loads the envios through EnviosDataSource, wraps them in an EnviosAdapter and
 * wires the swipe listener. Tapping a front view opens DetailActivity for that envio, tapping a
 * back view closes the row, and dismissing rows removes them from the in-memory list.
 * refreshFromDataBase reloads the data and hands the new list to the existing adapter, so
 * onActivityCreated must have run first.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.draritra.hdrouter.EnviosAdapter;
import com.draritra.hdrouter.EnviosDataSource;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.model.Envio;

public class SentListActivity extends EnviosListFragment{

	private static final String TAG = "SentListActivity";
	
	private EnviosAdapter enviosAdapter;
	private SwipeListView list;
	
	public SentListActivity() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_pending, container, false);
    }  
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loaded first because the adapter below is built from envios.
		loadDataFromDataBase();
		
		// The host must be MainActivity, or this cast throws ClassCastException.
		MainActivity activity = (MainActivity)this.getActivity();
	    
        enviosAdapter = new EnviosAdapter(activity,envios);

        // The layout's list must be a SwipeListView for this cast to succeed.
        list = (SwipeListView)getListView();        
        
        getView().setBackgroundColor(getActivity().getBaseContext().getResources().getColor(R.color.grey));
        
        list.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            	
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            	
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }


            @Override
            public void onClickFrontView(int position) {
            	processClickDependingOnState(position);
            }

            @Override
            public void onClickBackView(int position) {
                // Tapping the revealed back view animates the row closed instead of acting on it.
                list.closeAnimate(position);//when you touch back view it will close
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            	// Removal goes from the highest position down, as the parameter name says, so each
            	// removal leaves the lower positions pointing at the same items. Only the
            	// in-memory list changes; the database is not touched here.
            	for (int position : reverseSortedPositions) {
				      envios.remove(position);
				    }
            	enviosAdapter.notifyDataSetChanged();
            }
		});
        
        
        
        list.setAdapter(enviosAdapter);
	}
    
    /**
     * Opens the data source, reads the sent envios and closes it; the result replaces the envios
     * reference rather than filling the old list.
     */
    public void loadDataFromDataBase(){
        EnviosDataSource datasource = new EnviosDataSource(this.getActivity().getBaseContext());
        datasource.open();
        this.envios = datasource.getEnviosEnviados();
        datasource.close();    	
    }
  
	private void processClickDependingOnState(int position){
		
		Intent enviosIntent = new Intent(getActivity(),DetailActivity.class);
		// If DetailActivity is already in the task, the activities above it are cleared rather
		// than a new copy being stacked on top.
		enviosIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
        Envio selectedEnvio = envios.get(position);     
        
        enviosIntent.putExtra("envio", selectedEnvio);
        startActivity(enviosIntent);		
	}

	@Override
	public void refreshFromDataBase(){
		this.loadDataFromDataBase();
		// The adapter must be given the new list because loadDataFromDataBase replaced the
		// reference.
		enviosAdapter.setEnvios(this.envios);
		enviosAdapter.notifyDataSetChanged();
	}
}
