/*
 * Singleton that shows immediate notifications for the main activity, mapping caller-chosen string
 * ids to stable integer notification ids. Init must run first: it stores the activity, gets the
 * notification manager and sets up one builder with the launcher icon, which SendNotification
 * reuses on every call. Sound and vibration requests are cut back to fit the current ringer mode
 * before posting. Errors during a send are caught and stored in MainActivity.szLastError instead
 * of being thrown.
 */
package com.telratec.tggame;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashMap;

public class NotificationSender 
{
public static NotificationSender Instance = new NotificationSender();
/**
 * Shared by all sends; each send overwrites its defaults, time, text, title and content intent.
 */
private Notification.Builder mBuilder;
 private NotificationManager mManager;  
 /**
  * Never cleared, so each string id keeps its number for the life of the process.
  */
 private HashMap<String, Integer> mMapKey2Id = new HashMap<String, Integer>();
 private int m_nId = 1;
 private Activity m_mainActivity;
 /**
  * Private so Instance is the only object.
  */
 private NotificationSender()
 {
	 
 }
 public void Init(Activity act)
 {
	 m_mainActivity = act;
	 mManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
	 mBuilder = new Notification.Builder(act);
     mBuilder.setAutoCancel(true)  
     .setOngoing(false)
     .setSmallIcon(act.getResources().getIdentifier("ic_launcher", "drawable", act.getPackageName()));
     // Numbering goes on after the ids already handed out, so a second Init reuses none of them.
     m_nId = mMapKey2Id.size() + 1;
 
 }
 // Maps a string id to a stable numeric notification id
 private int GetNotiIdBySzId( String szId )
 {
	int nRetId;
	// E.g. first "a" gets 1, then "b" gets 2, and "a" again gets 1.
	if ( mMapKey2Id.containsKey(szId) ) {
		nRetId = mMapKey2Id.get(szId);
	} else {
		nRetId = m_nId;
		++m_nId;
		mMapKey2Id.put( szId, nRetId );
	}
	return nRetId;
 }
 public int SendNotification(String szId,String szTitle,String szText,boolean bSound,boolean bVibrate )
 {
	 Log.d("tvg-log", "Send notification, id:"+szId+", title: "+szTitle+", szText: "+szText+ "enabledSound: "+bSound+", vibrate: "+bVibrate);
	 try{
     AudioManager audiomanager = (AudioManager)this.m_mainActivity.getSystemService(Context.AUDIO_SERVICE);
     // Silent mode turns off sound and vibration, vibrate mode turns off sound only, and any other
     // mode keeps the caller's choices.
     switch (audiomanager.getRingerMode()) {
     case AudioManager.RINGER_MODE_SILENT:  
    	 bSound = false;
    	 bVibrate = false;
         break;  
     case AudioManager.RINGER_MODE_VIBRATE:  
    	 bSound = false;
         break;  
     default:  
         break;  
     }
     // Lights are always on; e.g. sound true and vibrate false in normal mode gives DEFAULT_LIGHTS
     // | DEFAULT_SOUND.
     int nFlag = Notification.DEFAULT_LIGHTS;
     if(bSound)
    	 nFlag |= Notification.DEFAULT_SOUND;
     if(bVibrate)
    	 nFlag |= Notification.DEFAULT_VIBRATE;
     
	 mBuilder.setDefaults(nFlag)
      .setWhen(System.currentTimeMillis())
      .setContentText(szText)
      .setContentTitle(szTitle);

	 Intent notificationIntent = m_mainActivity.getIntent();

	 // Tapping the notification opens the activity's own launch intent; FLAG_UPDATE_CURRENT reuses
	 // a matching pending intent with request code 0.
	 PendingIntent contentIntent = PendingIntent.getActivity( m_mainActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
	 mBuilder.setContentIntent(contentIntent);
     int nNotiId = GetNotiIdBySzId( szId );
     // Cancelling first removes any notification already showing under this id before the new one
     // is posted.
     mManager.cancel( nNotiId );
     mManager.notify( nNotiId, mBuilder.build() );
	 }catch(Exception ex)
	 {
		 MainActivity.szLastError = ex.toString();
	 }
     // Returns 0 whether or not the send worked; callers learn of failures only through
     // GetLastError.
     return 0;
 }
}
