/*
 * Posts a battle-starting notification each time the service is started, unless the
 * "BattleReminder" preference is false (default true), then stops itself at once. Tapping the
 * notification opens MainActivity and dismisses it.
 */
package com.normelin.wotcw;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class BattleReminderService extends Service{

	/**
	 * Reread from preferences on every start command.
	 */
	boolean BattleReminder;
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		BattleReminder = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean( "BattleReminder", true);
		
		if(BattleReminder){
			
			Intent targetIntent = new Intent(getBaseContext(), MainActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every reminder.
			PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(),0,targetIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext())
	         .setSmallIcon(R.drawable.ic_launcher)
	         .setContentTitle("World of Tanks CW")
	         .setContentText("Battle Starting in less than 20 minutes")
	         .setAutoCancel(true)
	         .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS| Notification.DEFAULT_VIBRATE );
			
			// A fixed id makes a new reminder replace one still showing instead of stacking.
			int NOTIFICATION_ID = 2323;
	         
			builder.setContentIntent(contentIntent);
			NotificationManager nManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(NOTIFICATION_ID, builder.build());
		}
         
        // Stops even when nothing was posted; all the work finishes inside this call.
        stopSelf();
        // The system does not restart the service if it is killed after this.
        return START_NOT_STICKY;
    	}
	
	//onBind
	@Override
    public IBinder onBind(Intent intent) {
		// Started-only service; null means clients cannot bind.
		return null;

	}
}
