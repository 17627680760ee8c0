/*
 * Broadcast receiver that starts BattleReminderService on each broadcast it gets; any exception
 * from starting it is printed and swallowed.
 */
package com.normelin.wotcw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BattleReminderReciever extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			Intent i = new Intent(context, BattleReminderService.class);
	        context.startService(i);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

}
