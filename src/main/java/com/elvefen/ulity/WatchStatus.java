/*
 * Decodes a hex text string into the watch clock time, a version string and six flags, reading
 * two-character fields at fixed offsets. The object is built once in the constructor and read only
 * through getters. The string must be at least 41 characters long, or substring throws.
 */
package com.elvefen.ulity;

import java.util.Calendar;

//此項是用來產生有關手錶現在資料用
public class WatchStatus {
	/**
	 * Set in the default time zone, with milliseconds kept from the moment of construction.
	 */
	private Calendar TimeOfWatch;//手錶時間
	private String SoftwareVersion;//軟體版本

//進行資料顯示用
	private boolean isShortLatency;
	private boolean isNormalMode;
	private boolean is2Moving;
	private boolean is1Moving;
	private boolean WillAdvance;
	private boolean WillBackward;
	
	/**
	 * Fields sit three characters apart: seconds at 3, minutes 6, hour 9, day 15, month 18, year
	 * 21, passed to Calendar.set in order from year down to second.
	 */
	public WatchStatus(String rawdata){
		
		/*手錶所傳回來的時間為西元年後兩碼，例如2010年只會傳10，
		 * 所以要自己加個2000 並且Calendar的月份是用0~11表示
		 * 所以月份要再自己減1
		 * 並且傳回來的數據都是16進制，要做16進制轉10進制的動作
		 * 由於觀察到傳回來的16進制前面都會多個ffffffff 所以都是用long來配合轉換
		 */
		TimeOfWatch=Calendar.getInstance();
		
//不理會手錶的時區設定
		TimeOfWatch.set(
				(int) Long.parseLong(rawdata.substring(21,23),16)+2000,
                (int) Long.parseLong(rawdata.substring(18,20),16)-1,
                (int) Long.parseLong(rawdata.substring(15,17),16),
                (int) Long.parseLong(rawdata.substring(9,11),16),
                (int) Long.parseLong(rawdata.substring(6,8),16),
                (int) Long.parseLong(rawdata.substring(3,5),16));
		
		//軟體版本號碼 = "v" + (第一碼) + "." + (第二碼)  ex "v1.2"
		SoftwareVersion = "v"+(int) Long.parseLong(rawdata.substring(39,41),16) 
			+ "." + (int) Long.parseLong(rawdata.substring(36,38),16);
		
 	    // 第十位做BIT OPERATION
 	    // 得到第一個註解欄位，這東西用BIT來儲存，所以要自行做BIT運算才能抓出來
 	    // BIT的計算方式是數值 = Σ(第n個開始從0算BIT on) 2的n次方

		//以現在的狀況 只要判斷出第0、1、2、4位是否 ON ==========================
		//=========================================================================
		int BitOption1 = (int) Long.parseLong(rawdata.substring(27,29),16);
		
		// Bit 1 is read inverted: for BitOption1 0x05, isShortLatency and is2Moving are true,
		// isNormalMode is true because bit 1 is 0, and is1Moving is false; bit 3 is ignored.
		isShortLatency=BitOperation.CheckBit((byte)BitOption1, 0).equals("1");
		isNormalMode=BitOperation.CheckBit((byte)BitOption1, 1).equals("0");
		is2Moving=BitOperation.CheckBit((byte)BitOption1, 2).equals("1");
		is1Moving=BitOperation.CheckBit((byte)BitOption1, 4).equals("1");

		//以現在狀況只要判斷出第一位和第二位是否 ON
		//=========================================================================
		int BitOption2 = (int) Long.parseLong(rawdata.substring(24,26),16);		 
		// Only bits 0 and 1 of the field at offset 24 are used; 0x02 gives WillBackward true and
		// WillAdvance false.
		WillAdvance=BitOperation.CheckBit((byte)BitOption2, 0).equals("1");
		WillBackward=BitOperation.CheckBit((byte)BitOption2, 1).equals("1");
	}
	
	public Calendar getTimeOfWatch(){
		return TimeOfWatch;
	}
	
	public String getSoftwareVersion(){
		return SoftwareVersion;
	}
	
	public boolean getisNormalMode(){
		return isNormalMode;
	}
	
	public boolean getisShortLatency(){
		return isShortLatency;
	}
	
	public boolean getis2Moving(){
		return is2Moving;
	}
	
	public boolean getis1Moving(){
		return is1Moving;
	}
	
	public boolean getWillAdvance(){
		return WillAdvance;
	}
	
	public boolean getWillBackward(){
		return WillBackward;
	}
}
