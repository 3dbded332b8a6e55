/*
 * Backs a list of SearchOption rows: each row shows the option's name in the Roboto Light font,
 * getItem returns the option itself and the position doubles as the item id.
 */
package com.draritra.hdrouter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draritra.hdrouter.model.SearchOption;
import com.draritra.hdrouter.styles.FontLoader;

import java.util.List;

/**
 * Lista las opciones de búsqueda por su nombre; getItem da la SearchOption de la fila.
 */
public class SearchOptionsAdapter extends BaseAdapter {

	private Activity activity;
	private List<SearchOption> options;

	public SearchOptionsAdapter(Activity activity, List<SearchOption> options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it is not stable if the options list changes order or
		// size.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused and only a missing one is inflated; passing false leaves
		// attaching the row to the ListView.
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.simple_list_item, parent, false);
		}
		TextView text = (TextView) row.findViewById(R.id.simple_row_text);
		// The font is set on every bind, so recycled rows also get it.
		FontLoader.loadFont(text, FontLoader.HoloFont.ROBOTO_LIGHT);
		text.setText(options.get(position).getName());
		return row;
	}
}
