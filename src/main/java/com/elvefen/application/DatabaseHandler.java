/*
 * Keeps trip entries in SQLite, with upcoming entries in country_list and archived ones in
 * history_list. Each country_list row holds a country, a time string in the form dd.MM.yyyy
 * HH:mm, that time as epoch milliseconds in the ordering column, and a holding counter. Entries
 * leave in two steps. SendToHistory marks the earliest due unsent entry with a positive holding
 * number. DeleteToHistory then copies every marked entry into history_list and deletes it from
 * country_list.
 */
package com.elvefen.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DatabaseHandler extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME 		= "BERING.db";
	/**
	 * onUpgrade is empty, so raising this number changes no tables; onCreate runs only when the
	 * database file is first created.
	 */
	private static final int DATABASE_VERSION 		= 1;
	
	private static final String TABLE_COUNTRY_LIST = "country_list";
	private static final String TABLE_HISTORY_LIST = "history_list";
	
	private static final String KEY_ID 				= "id";
	private static final String KEY_COUNTRY 		= "country";
	/**
	 * The column is named ordering; it holds the parsed time in epoch milliseconds and is the sort
	 * key for most country_list queries.
	 */
	private static final String KEY_ORDERNIG 		= "ordering";
	private static final String KEY_TIME 			= "time";
	/**
	 * 0 marks an entry not yet sent; SendToHistory stores CheckMaximunHolding's result here, 1 or
	 * more, to mark the entry for DeleteToHistory.
	 */
	private static final String KEY_HOLDING 		= "holding";
	
	private static final String CREATE_TABLE_COUNTRY_LIST = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_COUNTRY_LIST + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_COUNTRY + " TEXT," + KEY_ORDERNIG + " INTEGER, "
			+ KEY_TIME + " TEXT, " + KEY_HOLDING + " INTEGER )";
	
	private static final String CREATE_TABLE_HISTORY_LIST = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_HISTORY_LIST + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_COUNTRY + " TEXT," + KEY_ORDERNIG + " INTEGER, "
			+ KEY_TIME + " TEXT)";
	
	/**
	 * Parses in the default time zone; the pattern has two spaces between date and time, and text
	 * that does not match fails to parse.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(CREATE_TABLE_COUNTRY_LIST);
		db.execSQL(CREATE_TABLE_HISTORY_LIST);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
	
	
	public DatabaseHandler(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/* History */
	public void HistoryList_CreateData(String country,String Time)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_COUNTRY, country);
		values.put(KEY_TIME, Time);
		
		Calendar CalTime = Calendar.getInstance();
		
		try
		{
			// A parse failure is swallowed, so ordering falls back to the current time from
			// Calendar.getInstance().
			CalTime.setTime(sdf.parse(Time));
		}
		catch(Exception e){}
		
		values.put(KEY_ORDERNIG, CalTime.getTimeInMillis());
		
		db.insert(TABLE_HISTORY_LIST, null, values);
		db.close();
	}
	public ArrayList<HashMap<String,Object>> HistoryList_ReadData()
	{
		ArrayList<HashMap<String,Object>> dataset = new ArrayList<HashMap<String,Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Newest insert first by id; the ordering column is selected but not returned.
		Cursor cursor = db.query(TABLE_HISTORY_LIST, new String[] {KEY_ID,KEY_COUNTRY,KEY_ORDERNIG,KEY_TIME}, null, null, null, null, KEY_ID + " DESC");
		
		if (cursor.moveToFirst()) 
        {
			 do
			 {
				 // Ends the loop once moveToNext has passed the last row.
				 if(!cursor.isAfterLast())
				 {
					HashMap<String,Object> data = new HashMap<String, Object>();
					data.put("COUNTRY", cursor.getString(1));
					data.put("TIME", cursor.getString(3));
					dataset.add(data);					 
					cursor.moveToNext();
				 }
				 else
				 {
					 break;
				 }
            } while (true);
        }
		
		cursor.close();
		db.close();
		
		return dataset;
	}
	public void HistoryList_ClearData()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// id >= 0 covers every id SQLite assigns automatically, so this empties the table.
		db.delete(TABLE_HISTORY_LIST, KEY_ID + " >= ?", new String[] { String.valueOf(0)});
		db.close();
	}
	/* =============================================================================== */
	
	
	/* Country Stuff*/
	public void CountryList_CreateData(String country,String Time)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_COUNTRY, country);
		values.put(KEY_TIME, Time);
		// New entries start unsent.
		values.put(KEY_HOLDING, 0);
		
		Calendar CalTime = Calendar.getInstance();
		
		try
		{
			CalTime.setTime(sdf.parse(Time));
		}
		catch(Exception e){}
		
		values.put(KEY_ORDERNIG, CalTime.getTimeInMillis());
		
		db.insert(TABLE_COUNTRY_LIST, null, values);
		db.close();
	}
	public ArrayList<HashMap<String,Object>> CountryList_ReadData()
	{
		ArrayList<HashMap<String,Object>> dataset = new ArrayList<HashMap<String,Object>>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Earliest time first; holding is selected but left out of each map, while ID is included
		// for the update and delete calls.
		Cursor cursor = db.query(TABLE_COUNTRY_LIST, new String[] {KEY_ID,KEY_COUNTRY,KEY_ORDERNIG,KEY_TIME,KEY_HOLDING}, null, null, null, null, KEY_ORDERNIG + " ASC");
		
		if (cursor.moveToFirst()) 
        {
			 do
			 {
				 if(!cursor.isAfterLast())
				 {
					 HashMap<String,Object> data = new HashMap<String, Object>();
					data.put("ID", cursor.getInt(0));
					data.put("COUNTRY", cursor.getString(1));
					data.put("TIME", cursor.getString(3));
					dataset.add(data);
					 
					cursor.moveToNext();
				 }
				 else
				 {
					 break;
				 }
            } while (true);
        }
		
		cursor.close();
		db.close();
		
		return dataset;
	}
	public void CountryList_UpdateData(int ID, String country,String Time)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_COUNTRY, country);
		values.put(KEY_TIME, Time);
		// An edit also clears holding, putting the entry back among the unsent ones.
		values.put(KEY_HOLDING, 0);
		
		Calendar CalTime = Calendar.getInstance();
		
		try
		{
			CalTime.setTime(sdf.parse(Time));
		}
		catch(Exception e){}
		
		values.put(KEY_ORDERNIG, CalTime.getTimeInMillis());
		
		db.update(TABLE_COUNTRY_LIST, values, KEY_ID + "=?", new String[] {String.valueOf(ID)});
		db.close();
	}
	public void CountryList_DeleteData(int ID)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_COUNTRY_LIST, KEY_ID + "=?", new String[] { String.valueOf(ID)});
		db.close();
	}
	
	/**
	 * Returns true as soon as any country_list entry, sent or not, has a time at or before Time,
	 * with each stored string parsed in Time's zone; for example, Time at 10:00 and an entry at
	 * 09:45 on the same day gives true.
	 */
	public boolean CheckDeparturePass(Calendar Time)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_COUNTRY_LIST, new String[] {KEY_ID,KEY_COUNTRY,KEY_ORDERNIG,KEY_TIME,KEY_HOLDING}, KEY_ID + " >= ?", new String[] { String.valueOf(0)}, null, null, null);
		
		if (cursor.moveToFirst()) 
        {
			 do
			 {
				 if(!cursor.isAfterLast())
				 {
					 Calendar CompareTime = Calendar.getInstance();
					 CompareTime.setTimeZone(Time.getTimeZone());
					 
					 try
					 {
						 SimpleDateFormat sdf_c = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
						 sdf_c.setTimeZone(Time.getTimeZone());
						 
						 // If parsing fails, CompareTime keeps the current moment, so the entry
						 // counts as passed whenever Time is not in the future.
						 CompareTime.setTime(sdf_c.parse(cursor.getString(3)));
					 }
					 catch(Exception e){}
					 
					 if(Time.getTimeInMillis() >= CompareTime.getTimeInMillis())
					 {
						 cursor.close();
						 return true;
					 }
					 
					 cursor.moveToNext();
				 }
				 else
				 {
					 break;
				 }
            } while (true);
        }
		
		cursor.close();
		db.close();
		
		return false;
	}
	/**
	 * Returns the highest holding plus one, read from the first row in descending holding order;
	 * holdings 0, 2, 1 give 3, all 0 give 1, and an empty table gives 0.
	 */
	public int CheckMaximunHolding()
	{
		int result = 0;
		
		boolean Continue;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_COUNTRY_LIST, new String[] {KEY_ID,KEY_COUNTRY,KEY_ORDERNIG,KEY_TIME,KEY_HOLDING}, KEY_ID + " >= ? ", new String[] { String.valueOf(0)}, null, null, KEY_HOLDING + " DESC");
		
		if (cursor.moveToFirst())
        {
        	Continue = true;
        }
        else
        {
        	Continue = false;
		}
		
		if(!cursor.isAfterLast() && Continue == true)
		{
			Log.d("DebugMessage", "Number Find");
			result = cursor.getInt(4);
			cursor.close();
			result++;
		}
		else
		{
			Log.d("DebugMessage", "Not Find");
			cursor.close();
			db.close();
		}
		
		return result;
	}
	/**
	 * Marks at most one entry per call: among unsent entries in time order, the first whose time
	 * is at or before Time gets a new holding number and its country is returned; an empty string
	 * means nothing was due.
	 */
	public String SendToHistory(Calendar Time)
	{
		String Location = "";
		
		boolean Continue;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_COUNTRY_LIST, new String[] {KEY_ID,KEY_COUNTRY,KEY_ORDERNIG,KEY_TIME,KEY_HOLDING}, KEY_ID + " >= ? AND " + KEY_HOLDING + " = ?", new String[] { String.valueOf(0), String.valueOf(0)}, null, null, KEY_ORDERNIG + " ASC");
		
		if (cursor.moveToFirst())
        {
        	Continue = true;
        }
        else
        {
        	Continue = false;
		}
		
		if(!cursor.isAfterLast() && Continue == true)
		{
			do
			{
				 Calendar CompareTime = Calendar.getInstance();
				 CompareTime.setTimeZone(Time.getTimeZone());
				 
				 try
				 {
					 SimpleDateFormat sdf_c = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
					 sdf_c.setTimeZone(Time.getTimeZone());
					 
					 CompareTime.setTime(sdf_c.parse(cursor.getString(3)));
				 }
				 catch(Exception e){}
				 
				 if(Time.getTimeInMillis() >= CompareTime.getTimeInMillis())
				 {									 
					ContentValues values = new ContentValues();
					// The row being marked is in the table, so this value is at least 1, which
					// matches DeleteToHistory's holding >= 1 filter.
					values.put(KEY_HOLDING, CheckMaximunHolding());
					db.update(TABLE_COUNTRY_LIST, values, KEY_ID + "=?", new String[] {String.valueOf(cursor.getInt(0))});
					 
					 Location = cursor.getString(1);
					 cursor.close();
					 return Location;
				 }
				 
				 cursor.moveToNext();
			} while(!cursor.isAfterLast());
		}
		
		cursor.close();
		db.close();
		
		return Location;
	}
	/**
	 * Moves every marked entry, earliest first, and leaves unsent entries in place.
	 */
	public void DeleteToHistory()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_COUNTRY_LIST, new String[] {KEY_ID,KEY_COUNTRY,KEY_ORDERNIG,KEY_TIME,KEY_HOLDING}, KEY_ID + " >= ? AND " + KEY_HOLDING + " >= ?", new String[] { String.valueOf(0), String.valueOf(1)}, null, null, KEY_ORDERNIG + " ASC");
		
		if (cursor.moveToFirst())
        {
			do
			{
				// The history row is rebuilt from the stored country and time string, so its
				// ordering is parsed again and it gets a new id; within one batch the latest time
				// gets the highest id, so HistoryList_ReadData lists it first.
				HistoryList_CreateData(cursor.getString(1), cursor.getString(3));
				CountryList_DeleteData(cursor.getInt(0));
				
				cursor.moveToNext();
			} while(!cursor.isAfterLast());
        }
		
		cursor.close();
		db.close();
	}
	/**
	 * Returns the entry with the smallest ordering value, whether sent or not, or null when
	 * country_list is empty.
	 */
	public HashMap<String,Object> GetFirstArrival()
	{
		HashMap<String,Object> data = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_COUNTRY_LIST, new String[] {KEY_ID,KEY_COUNTRY,KEY_ORDERNIG,KEY_TIME,KEY_HOLDING}, null, null, null, null, KEY_ORDERNIG + " ASC");
		
		if (cursor.moveToFirst() && !cursor.isAfterLast())
        {
			data = new HashMap<String, Object>();
			data.put("ID", cursor.getInt(0));
			data.put("COUNTRY", cursor.getString(1));
			data.put("TIME", cursor.getString(3));
			
			cursor.moveToNext();
			cursor.close();
        }
		else
		{
			cursor.close();
			db.close();
		}
		
		return data;
	}
	/* =============================================================================== */
}
