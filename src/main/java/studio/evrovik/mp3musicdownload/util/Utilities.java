package studio.evrovik.mp3musicdownload.util;

/**
 * Class for utility functions for player
 * */
public class Utilities {
	
	/**
	 * Function to convert milliseconds time to 
	 * Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
 
		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   // Example: 3,725,000 ms gives 1 h, 2 min, 5 s, so "1:02:05". Minutes are zero-padded
		   // only after hours, so under an hour 65,000 ms gives "1:05".
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
		}
 
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}
 
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
 
		// return timer string
		return finalTimerString;
	}
	 
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public static int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
 
		// Both values are cut to whole seconds first, so 1,999 of 10,000 ms gives 1 of 10 s and
		// returns 10. A total below 1,000 ms makes totalSeconds 0, and the double division then
		// yields Infinity or NaN rather than throwing.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
 
		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;
		// return percentage
		return percentage.intValue();
	}
	 
	/**
	 * Function to change progress to timer
	 * @param progress
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Example: progress 50 of 185,400 ms uses 185 s, giving 92 s and returning 92,000. The
		// result is always a whole number of seconds.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
		// return current duration in milliseconds
		return currentDuration * 1000;
	}
}
