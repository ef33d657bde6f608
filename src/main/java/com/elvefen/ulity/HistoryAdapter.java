/*
 * Read-only counterpart of the trip list: each row shows an entry's "Destination" and "Depature"
 * texts, with no edit control. The context must be an Activity for getView's inflater cast, and
 * the application object is looked up in the constructor.
 */
package com.elvefen.ulity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvefen.application.Core_Application;
import com.gardenia.bering.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends ArrayAdapter<HashMap<String,Object>> {

	private Core_Application app;
	private Context context;
	private ArrayList<HashMap<String,Object>> data;

	public HistoryAdapter(Context context, int resource,ArrayList<HashMap<String,Object>> data) {
		super(context, resource, data);
		
		this.context=context;
		this.data=data;
		
		this.app=(Core_Application) this.context.getApplicationContext();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View row=((Activity) this.context).getLayoutInflater().inflate(R.layout.history_adapter, parent, false);
			
		cs_TextView_with_fonts tv_Destination = (cs_TextView_with_fonts) row.findViewById(R.id.list_destination);
		cs_TextView_with_fonts tv_Depature = (cs_TextView_with_fonts) row.findViewById(R.id.list_departure);
		
		tv_Destination.setText((String) data.get(position).get("Destination"));
		tv_Depature.setText((String) data.get(position).get("Depature"));
		tv_Destination.setSelected(true);
		tv_Depature.setSelected(true);
		
	    return row;
	}

}
