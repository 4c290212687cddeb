/*
 * Holds one route's totals in seconds: start and end, time moving, stopped and paused, summed
 * distance and top speed. It writes them as a seven-field comma-separated line that the string
 * constructor reads back. Each time setter takes an absolute clock reading and stores whatever the
 * time since start leaves after the other buckets, so successive readings keep move, stop and
 * pause summing to the elapsed time.
 */
package com.mivinia.speedtracker.news;

import java.util.Date;

public class RoutInfo {

		private double time_start_ = 0;
		private double time_end_ = 0;
		private double time_move_ = 0;
	    private double time_stop_ = 0;
	    private double time_pause_ = 0;
	    private double dis_total = 0;
	    private double speed_max_ = 0;
	    
	    public RoutInfo() {
	        this.clear();
	    }
	    
	    public RoutInfo(String string) {
	    	
	    	System.out.println("parser   "  +string);
	    	
	    	String[] params = string.split(", ");
	    	// Any other field count leaves every value at zero; the trailing newline from
	    	// convertData is harmless, since Double.valueOf ignores surrounding whitespace.
	    	if(params.length == 7){
	    	
	    		time_start_ = Double.valueOf(params[0]);
	    		time_end_ = Double.valueOf(params[1]);
	    		time_move_ = Double.valueOf(params[2]);
	    		time_stop_ = Double.valueOf(params[3]);
	    		time_pause_ = Double.valueOf(params[4]);
	    		dis_total = Double.valueOf(params[5]);
	    		speed_max_ = Double.valueOf(params[6]);
	    	}
		
	    	System.out.println("=======" + " " + time_end_);
	    	
	    }
	    
	    private void clear() {
	        time_start_ = 0;
	        time_end_ = 0;
	        time_move_ = 0;
	        time_stop_ = 0;
	        time_pause_ = 0;
	        dis_total = 0;
	        speed_max_ = 0;
	    }
	    
	    public void setTimeStart(double timeStart) {
	        time_start_ = timeStart;
	    }
	    
	    public void setTimeEnd(double timeEnd) {

	    	System.out.println("=======" + " " + timeEnd);
	        time_end_ = timeEnd;
	    }
	    
	    public void setTimeStop(double via_time) {
	        // With start 100, move 30, pause 5 and a reading of 160, stop becomes 25.
	        time_stop_ = via_time - time_start_
	                     - time_move_ - time_pause_;
	    }

	    public void setTimeMove(double via_time) {
	        time_move_ = via_time - time_start_
	                     - time_stop_ - time_pause_;
	    }

	    public void setTimePause(double via_time) {
	        // Pause takes the remainder after move plus stop: with start 100, move 30, stop 25 and
	        // a reading of 170, pause becomes 15.
	        time_pause_ = via_time - time_start_
	                      - getTotalTime();
	    }
	    
	    public void setDistance(double dis) {
	        dis_total += dis;
	    }
	    
	    public void setMaxSpeed(double via_speed) {
	        if (via_speed > speed_max_)
	            speed_max_ = via_speed;
	    }

	    public long getStartTime() {
	        return (long)(time_start_ * 1000);
	    }
	    
	    public double getTotalTime() {
	        // Pause time is left out of the total.
	        return (time_move_ + time_stop_);
	    }
	    
	    public double getTotalDistance() {
	        return dis_total;
	    }
	    
	    public double getMoveTime() {
	        return time_move_;
	    }
	   
	    public double getStopTime() {
	        return time_stop_;
	    }
	   
	    public double getMaxSpeed() {
	        return speed_max_;
	    }
	    
	    public double getAvgSpeed() {
	        // Distance per second of moving time; with no moving time it gives 0.
	        return (time_move_ != 0) ? (dis_total / time_move_) : 0;
	    }
	    
	    public String getTitle(){
	    	
	    	// Date.getMonth is zero-based, so index 0 maps to "01".
	    	String[] Month = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	    	
	    	// The Date getters below read in the default time zone, and getYear counts from 1900.
	    	Date st = new Date((long)(time_start_ * 1000));
	    	
	    	Date end = new Date((long)(time_end_ * 1000));
	    
	    	String title = "";
	    	
	    	// A single day shows as MM.dd.yyyy, widening to a day range, a month range, or full
	    	// dates on both sides across years, joined by an em dash; the start time as HH:mm is
	    	// appended in every case.
	    	if (st.getYear() == end.getYear()) {
	    		
	    		if (st.getMonth() == end.getMonth() ) {
	    			
	    			if (st.getDate() == end.getDate()) {
	    				
	    				  title = Month[st.getMonth()] + "." + String.format("%02d", st.getDate()) + "." + (st.getYear() + 1900);	
	    			}
	    			else {
	    				
	    				  title = Month[st.getMonth()] + "." + String.format("%02d", st.getDate()) + "—" +
			    		  String.format("%02d",end.getDate()) + "." + (st.getYear() + 1900);
	    			}
	    		}
	    		else {
		    		  title = Month[st.getMonth()] + "." + String.format("%02d", st.getDate()) + "—" + 
		    			  Month[end.getMonth()] + "." + String.format("%02d",end.getDate()) + "." + (st.getYear() + 1900);
	    		}
	    	}
	    	else {
		    	    title = Month[st.getMonth()] + "." + String.format("%02d", st.getDate()) + "." + (st.getYear() + 1900) + "—" +
		    			 Month[end.getMonth()] + "." + String.format("%02d",end.getDate()) + "." + (end.getYear() + 1900);
	    	}
	    	
	    	 title += String.format(" %02d:%02d",st.getHours(),st.getMinutes());
	    	
	    	return title;
	    }
	    
	    public String getFileName(){
	    	
	    	// Colons become dots, so a time part 08:05 becomes 08.05.
	    	return getTitle().replace(":", ".");
	    }
	    
	    public String getTimeString() { // total time as days, hours, minutes, seconds

	        
	        String	tmp_time = "";
	        String temp = "%02d";
	        
	        // A total of 3725 seconds gives 0 days, 1 hour, 2 minutes and 5 seconds, printed as
	        // 01h02m05s; once a larger unit prints, the smaller ones print even when zero, and a
	        // total under one second gives an empty string.
	        int days = (int) ((getTotalTime()) / (60*60*24));	       
	        int hours = (int)(((getTotalTime()) % 86400) / 3600);
	        int minutes = (int)(((getTotalTime()) % 3600) / 60);
	    	int secs = (int)((getTotalTime()) % 60);
	    	
	    	if(days != 0)
	    		tmp_time += String.format(temp, days) + "d";
	    	
	    	 if(hours!= 0 || days > 0)
	    		tmp_time += String.format(temp, hours) + "h";
	    	
	    	 if(minutes != 0 || hours > 0 || days > 0)
	    		tmp_time += String.format(temp, minutes) + "m";

	    	 if(secs != 0 || minutes > 0 || hours > 0 || days > 0)
	    		tmp_time += String.format(temp, secs) + "s";
	    	
	        return tmp_time;
	    }
	  
	    public String convertData(){
			
			String string =  time_start_ + ", " + time_end_ + ", " + time_move_ + ", " + 
					time_stop_ + ", " + time_pause_ + ", " + dis_total + ", " + speed_max_ +"\n";
			return string;
		}
	    
	    public String getNameLog(){
	    	
	    	// The start time in whole seconds, with the fraction dropped.
	    	return "" + (int)time_start_;
	    }
}
