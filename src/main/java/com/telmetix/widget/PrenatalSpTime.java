/*
 * Times an audio recording by storing its start in milliseconds under "audio_time" in the private
 * "audio" preferences and later turning it into elapsed seconds held in endtime.
 */
package com.telmetix.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class PrenatalSpTime {
	public SharedPreferences sp;
	public SharedPreferences.Editor editor;
	public long endtime;
	public static PrenatalSpTime instance =null;
	public PrenatalSpTime(Context context){
		
		sp =context.getSharedPreferences("audio", Context.MODE_PRIVATE);
		
	}
	public static PrenatalSpTime getInstance(Context context){
		// The first caller's context creates the single shared instance; later contexts are
		// ignored.
		if(instance==null){
			instance = new PrenatalSpTime(context);
		}
		return instance;
	}
	
	
	public void openRecordTime() {
		long s = System.currentTimeMillis();
		editor = sp.edit();
		editor.putLong("audio_time", s);
		editor.commit();
	
	}
	
	//计算自记录时间起经过的秒数，存入endtime
	public void RecordTime(SharedPreferences sp) {
		
		if(sp!=null){
			long picturebuild =sp.getLong("audio_time", 0);
			
			if(picturebuild >0){
				long picturebuildtime=System.currentTimeMillis();
				// A stored start of 10,000 ms read at 75,500 ms gives 65 seconds.
				endtime =(picturebuildtime-picturebuild)/1000;
			}else
			{
				endtime=0;
			}
		}
	}
	
	public void clearTime(){
		// editor is only set by openRecordTime, so before that call nothing is cleared; at commit,
		// Editor.clear() runs before the puts, leaving just audio_time at 0.
		if(editor!=null){
			editor.putLong("audio_time", 0);
			editor.clear();
			editor.commit();
		}
		
	}
}
