/*
 * Lists the criteria of the SearchOption passed in the "OPTION" extra and opens SearchActivity for
 * the criterion tapped. onCreate reads the option, keeps its criteria list and builds a
 * CustomAdapter from their upper-cased names. A click maps the row position back to the same index
 * in that list. A missing option or criteria list leaves the list empty and shows the problems
 * message instead.
 */
package com.draritra.hdrouter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.model.Criterion;
import com.draritra.hdrouter.model.SearchOption;
import com.draritra.hdrouter.styles.FontLoader;

import java.util.List;

public class SecondLevelSearchActivity extends SherlockListActivity {

    private TextView notificationText;
    private ProgressBar progressBar;
    /**
     * Same order as the displayed names, which onListItemClick relies on to turn a row position
     * into a criterion.
     */
    private List<Criterion> criteria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        notificationText = (TextView)findViewById(R.id.notificationText);
        notificationText.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        setTitle(getString(R.string.search_fields).toUpperCase());

        SearchOption userSelectedOpt = (SearchOption) getIntent().getExtras().get("OPTION");
        if(userSelectedOpt == null || userSelectedOpt.getCriteria() == null){
            // The criteria field stays null here and no adapter is set, so no rows exist to be
            // tapped.
            setProblemsView();
        }else{
            criteria = userSelectedOpt.getCriteria();
            assignAdapter();
        }

    }

    private void assignAdapter(){
        // Names are computed once from the criteria, so the adapter does not see later changes to
        // the list.
        CustomAdapter criterionAdapter = new CustomAdapter(this,R.layout.simple_list_item, getCriterionNamesVector(criteria));
        this.setListAdapter(criterionAdapter);
    }


    private void setProblemsView(){
        notificationText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        notificationText.setText(R.string.problems);
    }

   @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
       super.onListItemClick(l, v, position, id);

       // Position indexes criteria directly because getCriterionNamesVector keeps the list order.
       Criterion selected = criteria.get(position);

       Intent nextIntent = new Intent(SecondLevelSearchActivity.this,SearchActivity.class);
       nextIntent.putExtra("CRITERION", selected);
       startActivity(nextIntent);
   }

    /**
     * Array adapter that draws each name in the simple row layout with the Roboto Light font. The
     * context must be an Activity, since getView casts it to reach its layout inflater.
     */
    public class CustomAdapter extends ArrayAdapter<String>{

        Context context;
        String[] list;

        public CustomAdapter(Context context, int simpleListItem, String[] names) {
            super(context,simpleListItem,names);
            this.context = context;
            this.list = names;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent){
            // Reuses a recycled row when the list provides one and inflates a new row otherwise;
            // font and text are set on every call, for new and reused rows alike.
            View rowView = row;
            if (rowView == null) {
                rowView = ((Activity)this.context).getLayoutInflater().inflate(R.layout.simple_list_item, parent, false);
            }
            TextView text = (TextView) rowView.findViewById(R.id.simple_row_text);
            FontLoader.loadFont(text, FontLoader.HoloFont.ROBOTO_LIGHT);
            text.setText(list[position]);
            return rowView;
        }
    }

    private String[] getCriterionNamesVector(List<Criterion> criteria){
        // Builds an upper-cased name array parallel to the criteria: names "Date" and "Origin"
        // give {"DATE", "ORIGIN"}, and an empty list gives an empty array.
        String[] nameList = new String[criteria.size()];
        for(int i = 0; i<criteria.size(); i++){
            nameList[i] = criteria.get(i).getName().toUpperCase();
        }
        return nameList;
    }


}
