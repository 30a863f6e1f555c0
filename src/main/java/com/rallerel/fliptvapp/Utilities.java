/*
 * Gives screens a loading dialog and converts media positions between milliseconds, "m:ss" text
 * and 0–100 progress values. loading must run before dismiss, because dismiss closes the dialog
 * that loading stored in pDialog.
 */
package com.rallerel.fliptvapp;

import android.app.ProgressDialog;
import android.content.Context;

public class Utilities {
	ProgressDialog pDialog;
	
	/**
	 * Each call builds a new cancelable dialog and overwrites pDialog, so a later dismiss closes
	 * only the newest one.
	 */
	public void loading(Context mContext){
		pDialog =new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
		pDialog.setMessage("Loading. Please wait....");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
	}
	
	
	public void dismiss(){
		pDialog.dismiss();
	}
	
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		 
		// Example: 3,725,000 ms is 1 hour, 2 minutes and 5 seconds, shown as "1:2:05". Under an
		// hour the hours part is left out, so 65,000 ms shows as "1:05".
		int hours = (int)( milliseconds / (1000*60*60));
		int minutes = (int)(milliseconds % (1000*60*60))/(1000*60);
		int seconds = (int) ((milliseconds%(1000*60*60))%(1000*60)/1000);
		
		if(hours>0){
			finalTimerString = hours + ":";
		}
		if(seconds < 10){  
            secondsString = "0" + seconds;
       }else{  
            secondsString = "" + seconds;}  
      
       finalTimerString = finalTimerString + minutes + ":" + secondsString; 

		
		return finalTimerString;
	}
	
	public int getProgressPercentage(long currentDuration, long totalDuration){
	    Double percentage = (double) 0;
	    
	    // Both values are cut to whole seconds first: 90,500 of 181,000 ms gives 90/181, about
	    // 49.7, returned as 49.
	    long currentSeconds = (int) (currentDuration / 1000);
	    long totalSeconds = (int) (totalDuration / 1000);
	     
	    // calculating percentage
	    percentage =(((double)currentSeconds)/totalSeconds)*100;
	     
	    // return percentage
	    return percentage.intValue();
	    }
	
	public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Example: progress 50 of 181,000 ms is 90.5 seconds, truncated to 90, so the result is
        // 90,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
	
	
}
