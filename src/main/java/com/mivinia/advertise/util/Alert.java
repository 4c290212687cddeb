/*
 * Holds the fields of one alert, set one by one from key and text pairs through setValue and read
 * back through the getters. Text fields start as the string "null" and both counts start at -1,
 * which toString takes as unset.
 */
package com.mivinia.advertise.util;

public class Alert {
	private String id = "null";
	private String title = "null";
	private String mes = "null";
	private String url = "null";
	private String butName = "null";  
	public int times_to_show = -1;
	public int show_delata = -1;
	
	public Alert(){
		
	}
	
	/**
	 * Keys "msg" and "button" fill mes and butName, and any key not matched here is ignored.
	 */
	public void setValue(String type, String val){
		if (type.equals("id")){
			id = val;
		}else if (type.equals("title")){
			title = val;
		}else if (type.equals("msg")){
			mes = val;
		}else if (type.equals("button")){
			butName = val;
		}else if (type.equals("url")){
			url = val;
		}else if (type.equals("times_to_show")){
			times_to_show = getInt(val);
		}else if (type.equals("show_delata")){
			show_delata = getInt(val);
		}
	}
		
	public String getId(){
		return id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getMsg(){
		return mes;
	}
	public String getUrl(){
		return url;
	}
	public String getButton(){
		return butName;
	}
	
	/**
	 * Gives -1 for text that is not an integer, e.g. "3" gives 3, "3x" gives -1.
	 */
	private int getInt(String s){
		int i = -1;
		try{
			i = Integer.valueOf(s);
		}catch(NumberFormatException e){};
		return i;
	}
		
	public String toString(){		
		return "Alert id: " + id +				
				((times_to_show > -1) ? "\ntimes_to_show:" + times_to_show : "" ) + 
				((show_delata > -1) ? "\nshow_delata:" + show_delata : "" ) + 
				"\ntitle: " + title +				
				"\nmes: " + mes +
				"\nURL: " + url +
				"\nbutton: " + butName;
	}
}
