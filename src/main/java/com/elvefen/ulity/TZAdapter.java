/*
 * Lists places with their UTC offset and narrows them by name: getCount, getItem and getView all
 * read filteredData, which starts as the same list as data and is replaced by each filter result.
 * ItemFilter always searches the full data list, so a new constraint can widen as well as narrow
 * what is shown.
 */
package com.elvefen.ulity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.elvefen.application.Core_Application;
import com.gardenia.bering.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TZAdapter extends ArrayAdapter<HashMap<String,String>> implements Filterable{
	private Context context;
	private ArrayList<HashMap<String,String>> data;
	private Core_Application app;
	
	private ItemFilter mFilter = new ItemFilter();
    /**
     * Current visible subset; data itself is never changed by filtering.
     */
    private ArrayList<HashMap<String,String>> filteredData;

	public TZAdapter(Context context, int resource,ArrayList<HashMap<String,String>> data) {
		super(context, resource, data);
		
		this.context=context;
		this.data=data;
		this.filteredData=data;
		
		this.app=(Core_Application) this.context.getApplicationContext();
	}
	
	@Override
	public int getCount(){
		return filteredData.size();
	}
 
	@Override
	public HashMap<String, String> getItem(int position){
		return filteredData.get(position);
	}
 
	@Override
	public long getItemId(int position){
		// The id is the position within the filtered list, so it shifts when the filter changes.
		return position;
	}
	 
	@Override
	public Filter getFilter(){
		return this.mFilter;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row=((Activity) this.context).getLayoutInflater().inflate(R.layout.timezone_adapter, parent, false);
			
		cs_TextView_with_fonts tv_Location = (cs_TextView_with_fonts) row.findViewById(R.id.list_location);
		cs_TextView_with_fonts tv_TimeZone = (cs_TextView_with_fonts) row.findViewById(R.id.list_timezone);
		
		tv_Location.setText(filteredData.get(position).get("Location"));
		
		// TimeZone holds two millisecond values split by "|", which must be present; each is
		// turned into seconds and summed, so "3600000|1800000" gives 3600+1800 = 5400, shown as
		// "GMT + 1:30".
		String STime=filteredData.get(position).get("TimeZone");
		STime=STime.substring(0,STime.indexOf("|"));
		
		String DTime=filteredData.get(position).get("TimeZone");
		DTime=DTime.substring(DTime.indexOf("|")+1);
		
		int convertor=Integer.valueOf(STime);
		int convertor2=Integer.valueOf(DTime);
		
		convertor=(convertor/1000)+(convertor2/1000);

		tv_TimeZone.setText("GMT " + SecondtoString(convertor));

		tv_Location.setSelected(true);
		tv_TimeZone.setSelected(true);
		
	    return row;
	}
	
	private String SecondtoString(int sec){
		String Result="";
				
		// Zero counts as positive; hours are not padded but minutes are, so -19800 gives "- 5:30".
		if(sec>=0)Result+="+ ";
		else Result+="- ";
				
		sec=Math.abs(sec);
				
		String hh=String.valueOf(sec/3600);
		String mm=String.valueOf((sec%3600)/60);
				
		if(mm.length()==1)mm="0"+mm;
				
		Result+=hh+":"+mm;
		return Result;
	}
	
	private class ItemFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint){
			String filterString = constraint.toString().toLowerCase();
	        FilterResults results = new FilterResults();
	        ArrayList<HashMap<String,String>> list=data;
	        
	        int count = list.size();
	        final ArrayList<HashMap<String,String>> nlist=new ArrayList<HashMap<String,String>>();
	        String filterableString;
	        
	        for (int i = 0; i < count; i++) {
	            filterableString = list.get(i).get("Location");
	            if(filterableString.toLowerCase().contains(filterString))nlist.add(list.get(i));      
	        }
	        
	        results.values = nlist;
	        results.count = nlist.size();
	        return results;
	    }
 
	    @SuppressWarnings("unchecked")
		@Override
	    protected void publishResults(CharSequence constraint, FilterResults results){
	    	// Runs on the UI thread and swaps in the new list before notifying the view.
	    	filteredData = (ArrayList<HashMap<String,String>>) results.values;
	        notifyDataSetChanged();
	    }	 
   }
}
