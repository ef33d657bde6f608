/*
 * Shows each saved trip as a row of destination and departure text with an edit icon, and that
 * icon opens a full-screen dialog to change the trip's destination and departure time or delete it
 * through the application object. The dialog's destination box filters one of two TZAdapter lists,
 * chosen by the airport and time-zone tabs, and picking an entry fills the box and opens a
 * date-time picker. Each EditDialog call rebuilds plannerdialog, both list adapters, isAirport and
 * TravelTime_Calendar in shared fields, and its listeners read them back, so they follow the
 * dialog opened last. Confirm saves only a destination found in the name arrays given to the
 * constructor.
 */
package com.elvefen.ulity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvefen.application.Core_Application;
import com.gardenia.bering.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class CountryAdapter extends ArrayAdapter<HashMap<String,Object>> {

	/**
	 * Application object cast from getApplicationContext; trip edits and deletes go through it, so
	 * the application must be a Core_Application.
	 */
	private Core_Application app;
	
	/**
	 * Plain name arrays that confirm checks the typed destination against; both are searched
	 * whichever tab is shown.
	 */
	private String[] LocationList,LandmarkList;
	/**
	 * Entries with "Location" and "TimeZone" keys, wrapped in a fresh TZAdapter each time the
	 * dialog opens.
	 */
	private ArrayList<HashMap<String,String>> LocationTimezone,LandmarkTimezone;

	/**
	 * Departure time being edited: seeded from the row's text when the dialog opens, replaced by
	 * the picker, and formatted with sdf on confirm.
	 */
	private Calendar TravelTime_Calendar;
	/**
	 * Two spaces between date and time. Saved times are written with this pattern, the one
	 * DatabaseHandler parses.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
	/**
	 * Must be an Activity, since getView reaches its layout inflater through a cast.
	 */
	private Context context;
	private ArrayList<HashMap<String,Object>> data;
	private Dialog plannerdialog;
	private TZAdapter TimeZoneList,LandMarkList;
	/**
	 * True while the airport tab, and so the landmark list, is active; the text watcher reads it
	 * to pick which list to filter.
	 */
	private boolean isAirport;

	public CountryAdapter(Context context, int resource,ArrayList<HashMap<String,Object>> data,
			String[] loclist,ArrayList<HashMap<String,String>> loctz,
			String[] landlist,ArrayList<HashMap<String,String>> landz) {
		super(context, resource, data);
		
		this.context=context;
		this.data=data;
		this.LocationList=loclist;
		this.LandmarkList=landlist;
		this.LocationTimezone=loctz;
		this.LandmarkTimezone=landz;
		
		this.app=(Core_Application) this.context.getApplicationContext();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is never reused.
		View row=((Activity) this.context).getLayoutInflater().inflate(R.layout.country_adapter, parent, false);
			
		cs_TextView_with_fonts tv_Destination = (cs_TextView_with_fonts) row.findViewById(R.id.list_destination);
		cs_TextView_with_fonts tv_Depature = (cs_TextView_with_fonts) row.findViewById(R.id.list_departure);
		TextView Edit = (TextView) row.findViewById(R.id.list_edit);
		
		// The edit label draws a glyph from the fontawesome.otf asset rather than an image.
		Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fontawesome.otf");
		Edit.setTypeface(font);
		Edit.setText("\uf040");
		
		Edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured final, so each row's icon opens the editor for its own
				// entry.
				EditDialog(position);
			}
		});
		
		
		tv_Destination.setText((String) data.get(position).get("Destination"));
		tv_Depature.setText((String) data.get(position).get("Depature"));
		tv_Destination.setSelected(true);
		tv_Depature.setSelected(true);
		
	    return row;
	}

	private void EditDialog(final int position) {
		// CurrentReading supplies the "ID" that both edit and delete pass to the application.
		final HashMap<String,Object> CurrentReading= data.get(position);
		
		// Replacing the field means the listeners below, including the delete confirmation, act on
		// the dialog opened last.
		plannerdialog=new Dialog(context,R.style.Theme_D1NoTitleDim);
		
		plannerdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		plannerdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		plannerdialog.setContentView(R.layout.country_addedit);
		// Not cancellable, so the dialog closes only through confirm, cancel or a confirmed
		// delete.
		plannerdialog.setCancelable(false);
		plannerdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		
		Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fontawesome.otf");
		ListView CityList = (ListView) plannerdialog.findViewById(R.id.edit_country_listview);
		
		final TextView dialog_confirm=(TextView) plannerdialog.findViewById(R.id.country_form_confirm);
		final TextView dialog_cancel=(TextView) plannerdialog.findViewById(R.id.country_form_cancel);
		
		dialog_confirm.setTypeface(font);dialog_cancel.setTypeface(font);
		dialog_confirm.setText("\uf00c");dialog_cancel.setText("\uf00d");
		

		final TextView dialog_delete=(TextView) plannerdialog.findViewById(R.id.country_form_delete);
		dialog_delete.setTypeface(font);
		dialog_delete.setText("\uf014");
		dialog_delete.setVisibility(View.VISIBLE);
		dialog_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion asks first; "no" leaves the editor open, and "yes" removes the trip by
				// ID and closes the editor without changing this adapter's own data list.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.Delete_Trip_Confirmation));
				builder.setPositiveButton(context.getString(R.string.common_action_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.deleteTravelPlan((Integer) CurrentReading.get("ID"));
							plannerdialog.dismiss();
						}
				});
				builder.setNegativeButton(context.getString(R.string.common_action_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		// The dialog always opens on the airport tab, so the first branch below runs and the
		// landmark list is attached.
		isAirport=true;
		
		final TextView dialog_airport=(TextView) plannerdialog.findViewById(R.id.country_title_airport);
		final TextView dialog_timezone=(TextView) plannerdialog.findViewById(R.id.country_title_timezone);
		
		if(isAirport){
			dialog_airport.setBackgroundResource(R.drawable.left_fill);
			dialog_timezone.setBackgroundResource(R.drawable.right_not_fill);
			dialog_airport.setTextColor(Color.rgb(0,0,0));
			dialog_timezone.setTextColor(Color.rgb(255,255,255));
		}
		else{
			dialog_airport.setBackgroundResource(R.drawable.left_not_fill);
			dialog_timezone.setBackgroundResource(R.drawable.right_fill);
			dialog_airport.setTextColor(Color.rgb(255,255,255));
			dialog_timezone.setTextColor(Color.rgb(0,0,0));
		}
		
		final EditText dialog_destination=(EditText) plannerdialog.findViewById(R.id.addedit_planner_destination);
		final TextView dialog_departure=(TextView) plannerdialog.findViewById(R.id.addedit_planner_departure);
		
		dialog_destination.setText((String) data.get(position).get("Destination"));
		dialog_departure.setText((String) data.get(position).get("Depature"));
		
	    // Both adapters are built anew for each dialog, so filter results from an earlier dialog
	    // do not carry over.
	    TimeZoneList=new TZAdapter(context,0,LocationTimezone);
	    LandMarkList=new TZAdapter(context,0,LandmarkTimezone);
	    
	    if(isAirport)CityList.setAdapter(LandMarkList);
	    else CityList.setAdapter(TimeZoneList);
	    
	    // Blocking parent interception from touch-down to touch-up keeps drag gestures with the
	    // list; the event is then passed to the list directly and reported as handled.
	    CityList.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            int action = event.getAction();
	            switch (action) {
	              case MotionEvent.ACTION_DOWN:
	                // Disallow the parent to intercept touch events.
	                v.getParent().requestDisallowInterceptTouchEvent(true);
	                break;
	              case MotionEvent.ACTION_UP:
	                // Allow the parent to intercept touch events.
	                v.getParent().requestDisallowInterceptTouchEvent(false);
	                break;
	            }
	            v.onTouchEvent(event);
	            return true;
	        }
	    });
	    
	    // Switching tabs swaps the colours and attaches the other adapter; the typed text is not
	    // refiltered, so each list keeps whatever filter it last received.
	    dialog_airport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAirport=true;
				if(isAirport){
					dialog_airport.setBackgroundResource(R.drawable.left_fill);
					dialog_timezone.setBackgroundResource(R.drawable.right_not_fill);
					dialog_airport.setTextColor(Color.rgb(0,0,0));
					dialog_timezone.setTextColor(Color.rgb(255,255,255));
				}
			    CityList.setAdapter(LandMarkList);
			}
		});
	    
	    dialog_timezone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAirport=false;
				if(!isAirport){
					dialog_airport.setBackgroundResource(R.drawable.left_not_fill);
					dialog_timezone.setBackgroundResource(R.drawable.right_fill);
					dialog_airport.setTextColor(Color.rgb(255,255,255));
					dialog_timezone.setTextColor(Color.rgb(0,0,0));
				}
			    CityList.setAdapter(TimeZoneList);
			}
		});
				
		// Only the time-zone list is filtered with the starting text here; the landmark list shown
		// first stays unfiltered until the text changes.
		TimeZoneList.getFilter().filter(dialog_destination.getText().toString());
		
		CityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				// Setting the text also fires the watcher below, narrowing the active list to the
				// chosen name, and performClick then opens the date-time picker at once.
				dialog_destination.setText(((HashMap<String, String>) parent.getItemAtPosition(position)).get("Location"));
			    dialog_departure.performClick();
			}
		});
		
		dialog_destination.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters the list matching the active tab, as a case-insensitive substring match
				// on Location.
				if(isAirport)LandMarkList.getFilter().filter(s.toString());
				else TimeZoneList.getFilter().filter(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s){}
		});
		
		dialog_destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The list is only shown on gaining focus; losing focus leaves it as it is.
				if(hasFocus)CityList.setVisibility(View.VISIBLE);
			}
		});
		
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name must equal an entry of either LandmarkList or LocationList, whatever
				// tab is active, exactly and case-sensitively. Filtered adapter contents are not
				// consulted.
				if(dialog_destination.getText().toString().length()>0){
					// Checking turns true if any entry of either array matches; an empty box skips
					// the search and shows the noLocation toast instead.
					boolean Checking=false;
				
					for(String Location:LandmarkList){
						if(dialog_destination.getText().toString().equals(Location)){
							Checking=true;
						}
					}
					for(String Location:LocationList){
						if(dialog_destination.getText().toString().equals(Location)){
							Checking=true;
						}
					}
					
					if(Checking){
						// Saved with sdf in 24-hour form whatever the device setting, the form the
						// database parses.
						app.editTravelPlan((Integer) CurrentReading.get("ID"),dialog_destination.getText().toString(),sdf.format(TravelTime_Calendar.getTime()));
						// Closes the editor after saving; this adapter's data list is not changed
						// here.
						plannerdialog.cancel();
					}
					else{					
						// The dialog stays open after either toast, so the name can be corrected.
						Toast.makeText(context,context.getString(R.string.main_travel_planner_dialog_not_in_list),Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(context,context.getString(R.string.main_travel_planner_dialog_noLocation),Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plannerdialog.cancel();
			}
		});
		
		SimpleDateFormat sdf_D;
		
		// The device setting is read once here; a change while the dialog is open affects only the
		// picker, which reads it again.
		boolean is24hr=DateFormat.is24HourFormat(this.context);
		
		// The row's "Depature" text follows the device's 12/24-hour setting, so it is parsed
		// and shown with the same pattern.
		if(is24hr){
			// A 14:30 departure is expected as "14:30" under 24-hour form and as "02:30 PM" under
			// 12-hour form.
			sdf_D=new SimpleDateFormat("dd.MM.yyyy  HH:mm");
		}
		else{
			sdf_D=new SimpleDateFormat("dd.MM.yyyy  hh:mm aa");
		}
		
		TravelTime_Calendar = Calendar.getInstance();
		// If the text does not parse, the exception is dropped and the calendar keeps the current
		// time from getInstance, which is then shown and saved unless changed.
		try{
			TravelTime_Calendar.setTime(sdf_D.parse((String) data.get(position).get("Depature")));
		}
		catch(Exception e){}

		// Shows the parsed time reformatted with the same device-dependent pattern.
		dialog_departure.setText(sdf_D.format(TravelTime_Calendar.getTime()));
		dialog_departure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View dialogView = View.inflate(context, R.layout.custom_date_time_picker, null);
				final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
				final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
				
				// The earliest selectable day is 24 hours before now, so days before yesterday
				// cannot be picked.
				datePicker.setMinDate(Calendar.getInstance().getTimeInMillis()-(24*60*60*1000));
				// The picker starts at the stored time; DatePicker and Calendar both count months
				// from 0, so MONTH passes straight through.
				datePicker.updateDate(TravelTime_Calendar.get(Calendar.YEAR), TravelTime_Calendar.get(Calendar.MONTH), TravelTime_Calendar.get(Calendar.DAY_OF_MONTH));
				timePicker.setCurrentHour(TravelTime_Calendar.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(TravelTime_Calendar.get(Calendar.MINUTE));
				
				boolean is24hr=DateFormat.is24HourFormat(context);
				
				timePicker.setIs24HourView(is24hr);
	 
		           final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		           
		           dialogView.findViewById(R.id.Date_Time_Picker_Select).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
							TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
							// Builds a new calendar in the default time zone from the pickers,
							// with seconds zeroed; the departure label then uses sdf, the 24-hour
							// save pattern, not sdf_D.
							TravelTime_Calendar = new GregorianCalendar(datePicker.getYear(),
							datePicker.getMonth(),
							datePicker.getDayOfMonth(),
							timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());
							TravelTime_Calendar.set(Calendar.SECOND, 0);
							dialog_departure.setText(sdf.format(TravelTime_Calendar.getTime()));
							alertDialog.dismiss();
						}
					});
		           dialogView.findViewById(R.id.Date_Time_Picker_Cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
						}
					});
		           
		           // The picker layout's own buttons close the AlertDialog, which has no buttons
		           // of its own.
		           alertDialog.setView(dialogView);
		           alertDialog.show();
			}
		});
		
		// Shown only after every listener and TravelTime_Calendar are set, so confirm always has a
		// time to format.
		plannerdialog.show();
	}
}
