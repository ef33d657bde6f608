/*
 * Static helpers that read bits of a byte or byte array as "0"/"1" text, set chosen bits in a
 * byte, and turn such text back into an int. The range readers build their text from single-bit
 * reads, highest position first.
 */
package com.elvefen.ulity;

public class BitOperation {
	//從第0位(最小位)開始
	public static String CheckBit(byte data,int pos){//傳入一byte,回傳n位置的值
		return (data >> pos & 1) == 1 ? "1" : "0";
	}
	
	public static String CheckBit(byte[] data,int pos){//傳入一byte陣列,回傳n位置的值
		// Bit 10 is read from data[1] (10/8) at bit 2 (10%8).
		int index=pos/8;
		int bitposition=pos%8;
		return (data[index] >> bitposition & 1) == 1 ? "1" : "0";
	}
	
	public static String CheckBit(byte data,int Mbit,int LBit){	
		String Result="";
		// Mbit 3 and LBit 1 on 0b1010 give "101"; an Mbit below LBit gives "".
		for(int i=Mbit ; i>=LBit;i--){
			Result+=CheckBit(data,i);
		}	  
		return Result;
	}
	
	public static String CheckBit(byte[] data,int Mbit,int LBit){	
		String Result="";
		for(int i=Mbit ; i>=LBit;i--){
			Result+=CheckBit(data,i);
		}		  
		return Result;
	}
	
	/**
	 * b1 maps to bit 0 and b8 to bit 7; bits are only ORed on, so bits already set in data stay
	 * set.
	 */
	public static byte SetBit(byte data,int b1,int b2,int b3,int b4,int b5,int b6,int b7,int b8){
		if(b1==1)data|=0x01;
		if(b2==1)data|=0x02;
		if(b3==1)data|=0x04;
		if(b4==1)data|=0x08;
		if(b5==1)data|=0x10;
		if(b6==1)data|=0x20;
		if(b7==1)data|=0x40;
		if(b8==1)data|=0x80;
		
		return data;
	}
	
	public static int BitToInteger(String data){
		int Multi=1;
		int Result=0;
		
		// Walks from the rightmost character with weight 1, doubling each step: "101" gives 1+0+4
		// = 5.
		for(int i=data.length()-1;i>=0;i--){
			Result+= (Integer.valueOf(data.substring(i,i+1)))*Multi;
			Multi*=2;
		}
		
		return Result;
	}
}
