/*
 * Broadcast receiver that starts the StartAfterBoot service on each broadcast it gets; exceptions
 * from starting it are printed and swallowed.
 */
package com.normelin.wotcw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootStartUpReciever extends BroadcastReceiver{
	
	boolean AlarmSet;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			
			
			Intent i = new Intent(context, StartAfterBoot.class);
	        context.startService(i);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
