/*
 * Holds the fields of one ad, set one by one from key and text pairs through setInfo and read back
 * through the getters. Text fields start as the string "null", and the two font sizes start at 0,
 * which is also what a size that is not a number becomes.
 */
package com.mivinia.advertise.util;

public class Info{
	private String id = "null";
	private String title = "null"; 
	private String desc = "null"; 
	private String url = "null"; 
	private String image_portrait = "null";
	private String icon = "null";
	private String image_buy = "null";
	public int title_font_size = 0;
	public int desc_font_size = 0;
	
	public Info(){

	}	

	/**
	 * Key "image_portrait" fills the field that getImageURL returns, and a key not matched here is
	 * ignored.
	 */
	public void setInfo(String type, String val){
		if (type.equals("id")){
			id = val;
		}else if (type.equals("title")){
			title = val;			
		}else if (type.equals("desc")){
			desc = val;			
		}else if (type.equals("url")){
			url = val;			
		}else if (type.equals("image_portrait")){
			image_portrait = val;
		}else if (type.equals("icon")){
			icon = val;
		}else if (type.equals("image_buy")){
			image_buy = val;		
		}else if (type.equals("title_font_size")){
			title_font_size = getInt(val);
		}else if (type.equals("desc_font_size")){
			desc_font_size = getInt(val);
		}
	}
		
	public String getId(){
		return id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getDesc(){
		return desc;
	}
	public String getUrl(){
		return url;
	}
	public String getImageURL(){
		return image_portrait;
	}
	public String getIconURL(){
		return icon;
	}
	public String getImageBuyURL(){
		return image_buy;
	}
	
	/**
	 * Gives 0 when the text is not an integer, e.g. "14" gives 14, "big" gives 0.
	 */
	private int getInt(String s){
		int i = 0;
		try{
			i = Integer.valueOf(s);
		}catch(NumberFormatException e){};
		return i;
	}
	
	/**
	 * The two font sizes are left out of this text.
	 */
	public String toString(){
		return "id = " + id +
				"\ntitle = " + title +
				"\ndesc = " + desc +
				"\nurl = " + url +
				"\nimage_portrait = " + image_portrait + 
				"\nicon = " + icon + 
				"\nimage_buy = " + image_buy;
	}		

}
