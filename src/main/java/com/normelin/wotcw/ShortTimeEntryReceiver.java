/*
 * Starts WotService each time its broadcast arrives, such as the repeating alarm from Settings,
 * and prints any exception from the start.
 */
package com.normelin.wotcw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortTimeEntryReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		System.out.println("Receiver trigered");
		try
		{
			Intent i = new Intent(context, WotService.class);
			context.startService(i);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
