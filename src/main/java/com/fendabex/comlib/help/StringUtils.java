/*
 * Static helpers for null-safe string handling: joining and splitting, comparison, number and
 * boolean parsing with defaults, date conversion, "friendly" relative time labels, reading a
 * stream to text, pulling one query value from a URL, and formatting seconds as hours and minutes.
 * Parse helpers return a fallback instead of throwing.
 */
package com.fendabex.comlib.help;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *  字符串整合工具类
 */
public class StringUtils {

	public static int length(CharSequence str) {
		return str == null ? 0 : str.length();
	}
	public static String toString(Object[] ss,String spit){	
		String images=null;	
		// An empty array gives ""; a null first element becomes " ", and later nulls are joined as
		// "null", e.g. ["a",null] with "," gives "a,null".
		if(!CollectionHelp.isEmpty(ss)){
			if(ss[0]==null){
				images=" ";
			}else
			images=ss[0].toString();
			if (images==null) images="";	
			for (int i = 1; i < ss.length; i++) {		
				images+=spit+ss[i];
			}
		}
		if (images==null) images="";
		return images;
	}
	public static String[] toArray(String s ,String spit){
		// Blank input gives null; the separator is a regular expression, so characters such as "."
		// or "|" must be escaped.
		return isEmpty(s)?null:s.split(spit);
	}
	public static boolean equals(String _1,String _2){
		if(_1==null&&_2==null){
			return true;
		}else if(_1==null){
			return false;
		}
		// A null second argument gives false here.
		return _1.equals(_2);
	}
	public static Date toDate(SimpleDateFormat source,String sdate){
		Date date=null;
		try {
			// Returns null when the text does not match the format.
			date=source.parse(sdate);
		} catch (ParseException e) {
		}
		return date;
	}
	public static String toDate1_2(SimpleDateFormat source,SimpleDateFormat target,String sdate){
		try{
			Date date=source.parse(sdate);
			// On any failure the input text is returned unchanged.
			sdate=target.format(date);

		}catch (Exception e){
		}
		return sdate;
	}
	/**
	 * 友好的时间显示
	 * @param target
	 * @param date
	 * @return  前天 1:00
	 */
	public  static String friendly_time(SimpleDateFormat target,long date){
		Date time=new Date(date);
		return friendly_time(target, time);
	}
	public static String friendly_time(SimpleDateFormat source,SimpleDateFormat target,String sdate){
		if(sdate==null){
			return null;
		}
		Date time =toDate(source,sdate);
		if(time==null){
			return sdate;
		}
		return friendly_time(target,time);
	}
	public  static String friendly_time(SimpleDateFormat target,Date time){
		Calendar cal = Calendar.getInstance();
		// Days are counted in whole days of local time, so the "today", "yesterday" and "day
		// before" bounds fall at local midnight.
		long ms=time.getTime();
		long cs=cal.getTimeInMillis();
		int ss= 1000;
		int mi=ss*60;
		int hh=mi*60;
		int dd=hh*24;
		// Adding the time-zone offset before dividing turns each instant into a local day number,
		// so the difference counts calendar days.
		int lday=(int) ((ms+cal.getTimeZone().getOffset(ms))/dd);
		int xcday=(int) (((cs+cal.getTimeZone().getOffset(cs))/dd)-lday);
		String s = null;
		if(xcday == 0)
		{
			// Same day: under one minute gives "刚刚", under one hour "N分钟前", e.g. 25 minutes ago
			// gives "25分钟前", otherwise the clock time.
			int hour=(int) ((cs-ms)/hh);
			int minute=(int) ((cs-ms-(hour*hh))/mi);
			if(hour==0){
				if(minute<1){
					s="刚刚";
				}else
					s=minute+"分钟前";
			}
			else
				s=time.getHours()+":"+time.getMinutes();
		}
		else {

			int hour =  time.getHours();
			int minute =  time.getMinutes();

			StringBuilder str = new StringBuilder();
			if(xcday==1)
			{
				str.append("昨天").append(" ").append(hour).append(":").append(minute);
			}else if (xcday==2)
			{
				str.append("前天").append(" ").append(hour).append(":").append(minute);
			}else {
				// Three or more days back, or any future day (negative difference), falls through
				// to the target format.
				str.append( target.format(time) );
			}

			s = str.toString();
		}
		return s;
	}
	public static boolean isEmpty(CharSequence input) {
		if (input == null)
			return true;
		return isEmpty(input.toString());
	}
	public static  boolean isEmpty(String input){
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);

			// Only space, tab, CR and LF count as blank; other whitespace makes the text
			// non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	public static int toInt(String str, int defValue) {
		try{
			// Null or non-numeric text gives the default.
			return Integer.parseInt(str);
		}catch(Exception e){}
		return defValue;
	}

	public static int toInt(Object obj) {
		if(obj==null) return 0;
		return toInt(obj.toString(),0);
	}
	public static long toLong(String obj,long delval) {
		try{
			return Long.parseLong(obj);
		}catch (Exception e) {
		}
		return delval;
	}
	public static boolean toBool(String b) {
		try{
			// parseBoolean returns true only for "true" in any letter case; everything else, null
			// included, gives false.
			return Boolean.parseBoolean(b);
		}catch(Exception e){}
		return false;
	}

	/**
	 * 将一个InputStream流转换成字符串
	 *
	 * @return String
	 */
	public static String toConvertString(InputStream is) {
		StringBuffer res = new StringBuffer();
		String line = null;
		// Uses the platform default charset, and readLine drops line breaks, so lines are joined
		// with no separator.
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader read = new BufferedReader(isr);
		try {
			line = read.readLine();
			while (line != null) { /* 读取数据 */
				res.append(line);
				line = read.readLine();
			}
		} catch (IOException e) {
			// On a read error the text gathered so far is returned.
			e.printStackTrace();
		} finally {
			try {
				if (isr != null) {
					isr.close();
					isr.close();
				}
				if (read != null) {
					read.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return res.toString();
	}
	/**
	 * 从url 中捞取key对应的值
	 * @param Url
	 * @param key
	 * @return
	 */
	public static String getValueForUrl(String Url,String key){
		if(Url==null||key==null){
			return null;
		}
		String returnStr = null;
		int index = Url.indexOf(key+"=");
		if(index!=-1){
			// Takes everything after "key=" up to the next "&", e.g. "a?id=5&n=x" with key "id"
			// gives "5"; a missing key gives null.
			String temp = Url.substring((key.length()+1)+index, Url.length());			 
			returnStr = temp.split("&")[0];			
		}
		return returnStr;
	}

	public static String getTime24(int targetTime){
		// Seconds to hours and minutes, e.g. 3725 gives "01:02"; hours are not wrapped, so 90000
		// gives "25:00".
		int hour = targetTime / 3600;
		int minute = (targetTime % 3600) / 60;

		return getPatchZero(hour)+ ":" + getPatchZero(minute) ;
	}
	public static String getPatchZero(int time){
		return time<10?"0"+String.valueOf(time):String.valueOf(time);
	}

}
