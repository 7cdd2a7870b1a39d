/*
 * Runs a background service that stores scheduled notifications and posts each one once its time
 * has come. Commands arrive as intent extras keyed by "Type", and HandleBundle applies them to
 * ServiceData, a time-sorted list saved to its own preferences file. A PollingThread calls DoNext
 * every five seconds; DoNext takes the due entries out through Step and posts them with
 * SendNotification. NotificationIdParser turns each string id into a stable integer notification
 * id, and KeyValueSaver keeps the launch package name across restarts.
 */
package com.telratec.tggame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class NotificationService extends Service {
	/**
	 * One builder is reused for every notification, so each SendNotification call overwrites the
	 * values that the previous call set.
	 */
	private NotificationManager    mManager;
	private Notification.Builder   mBuilder;
	private ServiceData            notificationData;
	/**
	 * Set by the "SetPendingIntent" command and held only in memory, unlike the package name saved
	 * in kvSaver.
	 */
	private PendingIntent          pendingIntent;
	private NotificationIdParser   idParser;
	private KeyValueSaver          kvSaver;
	PollingThread                  threadinstance;
	
	/**
	 * Persistent string-to-string map: every put rewrites the whole preferences file, and the
	 * constructor reloads the map from it.
	 */
	class KeyValueSaver
	{
		private HashMap<String, String> mMapKey2Value = new HashMap<String, String>();
		private SharedPreferences dataPrefs;
		private SharedPreferences.Editor dataEditor;

		public KeyValueSaver(SharedPreferences sharedPreferences)
		{
			dataPrefs = sharedPreferences;
            dataEditor = dataPrefs.edit();
            LoadData();
		}
		
		public boolean containsKey(String szKey)
		{
			return mMapKey2Value.containsKey(szKey);
		}
		
		public String get(String szKey)
		{
			return mMapKey2Value.get(szKey);
		}
		
		public void put(String szKey, String szValue)
		{
			mMapKey2Value.put(szKey, szValue);
			
			SaveData();
		}
	
		void LoadData()
		{
			mMapKey2Value.clear();
            // The key set is stored under "+KeyValueSaver+" and each value under "-KeyValueSaver-"
            // plus its key; a listed key with no stored value is skipped.
            Set<String> keyset = SharedPreferencesHandler.getStringSet(dataPrefs, "+KeyValueSaver+", null);
            if(keyset!=null)
            {
            	Iterator<String> iter = keyset.iterator();
            	
            	while(iter.hasNext()) {
            		String key = iter.next();
            		String szValue = dataPrefs.getString("-KeyValueSaver-"+key, null);
            		if(szValue!=null)
            		{
            			mMapKey2Value.put(key, szValue);
            		}
            	}
            }
		}
		
		void SaveData()
		{
			// Clearing the editor wipes the entire preferences file before it is rewritten, which
			// is why each helper class gets its own file in onCreate.
			dataEditor.clear();
			Iterator<String> iter = mMapKey2Value.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				dataEditor.putString("-KeyValueSaver-"+key, mMapKey2Value.get(key));
			}
			SharedPreferencesHandler.putStringSet(dataEditor, "+KeyValueSaver+", mMapKey2Value.keySet());
			dataEditor.commit();
		}
	}
	
	/**
	 * Hands out integer notification ids for string ids, counting up from 1, and saves both the
	 * mapping and the next id so that a string id keeps its number across restarts.
	 */
	class NotificationIdParser
	{
		private HashMap<String, Integer> mMapKey2Id = new HashMap<String, Integer>();
		private int nId = 1;
		private SharedPreferences dataPrefs;
		private SharedPreferences.Editor dataEditor;

		public NotificationIdParser(SharedPreferences sharedPreferences)
		{
			dataPrefs = sharedPreferences;
            dataEditor = dataPrefs.edit();
            LoadData();
		}
		
		void LoadData()
		{
			mMapKey2Id.clear();
			nId = dataPrefs.getInt("id", 1);
            Set<String> keyset = SharedPreferencesHandler.getStringSet(dataPrefs, "+NotificationIdParser+", null);
            if(keyset!=null)
            {
            	Iterator<String> iter = keyset.iterator();
            	
            	while(iter.hasNext()) {
            		String key = iter.next();
            		// This is a local variable, not the counter field; -1 marks a key with no
            		// stored id, and such keys are dropped.
            		int nId = dataPrefs.getInt("-NotificationIdParser-"+key, -1);
            		if(nId!=-1)
            		{
            			mMapKey2Id.put(key, nId);
            		}
            	}
            }
		}
		
		void SaveData()
		{
			dataEditor.clear();
			Iterator<String> iter = mMapKey2Id.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				dataEditor.putInt("-NotificationIdParser-"+key, mMapKey2Id.get(key));
			}
			SharedPreferencesHandler.putStringSet(dataEditor, "+NotificationIdParser+", mMapKey2Id.keySet());
			dataEditor.putInt("id", nId);
			dataEditor.commit();
		}
		
		/**
		 * Returns the stored id for a known key; otherwise it assigns the counter and saves.
		 * Example: with nId at 3, a new key gets 3 and the counter becomes 4, and later calls for
		 * that key return 3, so NotificationManager.notify replaces that earlier notification
		 * instead of adding another.
		 */
		public int GetNotificationIdByStrId(String szId)
		{
			int nRetId;
			if( mMapKey2Id.containsKey(szId) )
			{
				nRetId = mMapKey2Id.get(szId);
			}
			else
			{
				nRetId = nId;
				nId++;
				
				mMapKey2Id.put(szId, nRetId);
				SaveData();
			}
			return nRetId;
		}
	}
	
	/**
	 * Pending notifications, kept sorted by time ascending and persisted as indexed keys plus
	 * "size". The main thread's commands and the polling thread's Step take turns on it.
	 */
	class ServiceData
	{
		ArrayList<Not_Data> m_lsData = new ArrayList<Not_Data>();
		private SharedPreferences dataPrefs;
		private SharedPreferences.Editor dataEditor;

		public ServiceData(SharedPreferences sharedPreferences)
		{
			dataPrefs = sharedPreferences;
            dataEditor = dataPrefs.edit();
            LoadData();
		}
		
		/**
		 * Removes every entry with this id, not just the first; walking from the end keeps the
		 * indexes valid after each remove.
		 */
		public synchronized boolean DelNotification(String szId)
		{
			boolean isFind = false;
			Log.i("tvg-log", "Begin del notification, id: " + szId );
			int nIndex = m_lsData.size()-1;
			while( nIndex>= 0)
			{
				Not_Data nty = m_lsData.get( nIndex );
				if( nty.m_szId.equals(szId) )
				{
					isFind = true;
					
					Log.i("tvg-log", "Found one, idx: " + nIndex + ", text: " + nty.m_szText );
					m_lsData.remove(nIndex);
				}
				nIndex--;
			}
			if( isFind )
			{
				SaveData();
			}
			return isFind;
		}
		
		/**
		 * Re-sorting after the append keeps the list in ascending time order for Step and
		 * SaveData; Collections.sort is stable, so entries with equal times stay in insertion
		 * order.
		 */
		public synchronized void AddNotification(String _id, long _time, String _title, String _text, boolean _Sound, boolean _Vibrate)
		{
			Not_Data data = new Not_Data(_id, _time, _title, _text, _Sound, _Vibrate);
			m_lsData.add(data);
			
			Log.i("tvg-log", "Add notification, currenttime: " + String.format("%d", System.currentTimeMillis()) );
			Log.i("tvg-log", "Add notification, currentadd: " + String.format("%d", _time) );
			
			Collections.sort( m_lsData );
			
			SaveData();
		}
		
		public synchronized boolean DelNotification()
		{
			boolean hasData = m_lsData.size() > 0;
			
			m_lsData.clear();
			
			if( hasData )
			{
				SaveData();
			}
			
			return hasData;
		}
		
		/**
		 * Returns null for an empty list and an empty list when nothing is due. The clock is read
		 * once. Walking back from the end of the sorted list gives the latest-due entry first:
		 * with times 10, 20 and 30 and the time now at 25, it returns [20, 10] and keeps [30].
		 */
		public synchronized ArrayList<Not_Data> Step()
		{
			ArrayList<Not_Data> lstAction = null;
			if( m_lsData.size() == 0 )
			{
				return lstAction;
			}
			
			lstAction = new ArrayList<Not_Data>();
			
			//收集待执行的闹铃
			long currentMillis = System.currentTimeMillis();
			int nCnt = m_lsData.size()-1;
			while( nCnt >= 0 )
			{
				Not_Data data = m_lsData.get( nCnt );
				
				if( data.m_lnTime <= currentMillis )
				{
					//当前时间已经超过要待执行的闹铃时间了，那么这个闹铃就该执行了
					lstAction.add(data);
					m_lsData.remove( nCnt );
				}
				nCnt--;
			}
			
			if( lstAction.size() > 0  )
			{
				SaveData();
			}
			
			return lstAction;
		}
		
		/**
		 * The saved order is already sorted, so no sort is needed. Entries before now are dropped,
		 * so anything that fell due while the service was stopped is not posted: a saved time of
		 * 1000 is skipped when the time is 2000, and a time equal to now is kept.
		 */
		private void LoadData()
		{
			long currentTime = System.currentTimeMillis();
			int size = dataPrefs.getInt("size", 0);
			m_lsData.clear();
			for( int i = 0; i < size; i++ )
			{
				long m_lnTime 		= dataPrefs.getLong("Time"+i, 0);
				if( currentTime > m_lnTime )
				{
					continue;
				}
				
				String  m_szId 		= dataPrefs.getString("Id"+i, "");
				String  m_szTitle 	= dataPrefs.getString("Title"+i, "");
				String  m_szText 	= dataPrefs.getString("Text"+i, "");
				boolean m_bSound 	= dataPrefs.getBoolean("Sound"+i, false);
				boolean m_bVibrate 	= dataPrefs.getBoolean("Vibrate"+i, false);
				Not_Data data = new Not_Data(m_szId, m_lnTime, m_szTitle, m_szText, m_bSound, m_bVibrate);
				m_lsData.add(data);
			}
		}
		
		/**
		 * Writes "size" and then, for each index i, the keys Id, Title, Text, Time, Sound and
		 * Vibrate with i appended; commit writes synchronously on the calling thread.
		 */
		private void SaveData()
		{
			dataEditor.clear();
			int size = m_lsData.size();
			dataEditor.putInt("size", size);
			for( int i = 0; i < size; i++ )
			{
				Not_Data data = m_lsData.get(i);
				dataEditor.putString("Id"+i, data.m_szId);
				dataEditor.putString("Title"+i, data.m_szTitle);
				dataEditor.putString("Text"+i, data.m_szText);
				dataEditor.putLong("Time"+i, data.m_lnTime);
				dataEditor.putBoolean("Sound"+i, data.m_bSound);
				dataEditor.putBoolean("Vibrate"+i, data.m_bVibrate);
			}
			dataEditor.commit();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		// Each helper needs a separate file because its SaveData clears the whole file; a shared
		// file would lose the other helpers' data.
		notificationData = new ServiceData( getSharedPreferences("NotificationService_NotificationData", Context.MODE_PRIVATE) );
		idParser = new NotificationIdParser( getSharedPreferences("NotificationService_NotificationKey", Context.MODE_PRIVATE) );
		kvSaver = new KeyValueSaver( getSharedPreferences("NotificationService_KeyValueSaver", Context.MODE_PRIVATE) );
		
		initNotifiManager();
		pendingIntent = null;
		
		if( threadinstance == null )
		{
			threadinstance = new PollingThread();
			threadinstance.start();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		// A restart by the system can deliver a null intent, which carries no command, so it is
		// ignored.
		if( intent!=null )
		{
			Bundle b = null;
    		try
    		{
    			b = intent.getExtras();
    		}
    		catch(NullPointerException e)
    		{
    			
    		}
    		if( b!=null )
    		{
    			HandleBundle( intent.getExtras() );
    		}
    		else
    		{
    			Log.i("tvg-log", "start NotificationService without extras");
    		}
		}
	}

	@Override
	public void onDestroy() 
	{
		if( threadinstance != null )
		{
			threadinstance.interrupt();	
			threadinstance = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Dispatches on the "Type" extra; a missing type becomes the empty string, which matches no
	 * command.
	 */
	private void HandleBundle(Bundle bExtras)
	{
		String szServiceType = "";
		try
		{
			szServiceType = bExtras.getString("Type");
		}
		catch(NullPointerException e)
		{}
		if( szServiceType == null )
		{
			szServiceType = "";
		}
                	
		Log.i("tvg-log", "start NotificationService with type:" + szServiceType );
		if( szServiceType.equals("AddNotification") )
		{
			String szId = bExtras.getString("id");
			String szTitle = bExtras.getString("title");
			String szContent = bExtras.getString("content");
			// A missing key reads as false or 0; a time of 0 is already past, so that entry posts
			// on the next poll.
			boolean bSound = bExtras.getBoolean("sound");
			boolean bVibrate = bExtras.getBoolean("vibrate");
			long lTime = bExtras.getLong("time");
			
			notificationData.AddNotification(szId, lTime, szTitle, szContent, bSound, bVibrate);
		}
		else if( szServiceType.equals("DelNotification"))
		{
			String szId = bExtras.getString("id");
			
			notificationData.DelNotification( szId );
		}
		else if( szServiceType.equals("DelAllNotification"))
		{
			notificationData.DelNotification();
		}
		else if( szServiceType.equals("SetPendingIntent"))
		{
			// The package name is saved so that a tap can still launch the app after a restart,
			// when the in-memory PendingIntent is gone.
			pendingIntent = bExtras.getParcelable("pendingIntent");
			kvSaver.put("packagename", bExtras.getString("packagename"));
		}
		else if( szServiceType.equals("ClearPendingIntent"))
		{
			pendingIntent = null;
		}
	}
	
	private void initNotifiManager() 
	{
		mManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mBuilder = new Notification.Builder( getBaseContext() );
		
		mBuilder.setAutoCancel(true).setOngoing(false).setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()));
	} 
	
	private void SendNotification(int nId, String szTitle, String szContent, boolean bSound, boolean bVibrate)
	{
		AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent mode drops both sound and vibration, vibrate mode drops sound only, and normal
		// mode keeps the caller's flags.
		switch(audiomanager.getRingerMode())
		{
			case AudioManager.RINGER_MODE_SILENT:
	          	 // mute by flag
	          		bSound = false;
	          		bVibrate = false;
	            break;
			case AudioManager.RINGER_MODE_VIBRATE:
	          	// vibrate by flag
	            // mute by flag
	          	bSound = false;
	          	break;
			case AudioManager.RINGER_MODE_NORMAL:
	          	// same as control by flag below
	         	break;
		}
		
		// Example: in normal mode with bSound true and bVibrate false, the defaults become
		// DEFAULT_LIGHTS | DEFAULT_SOUND.
		int nFlag = Notification.DEFAULT_LIGHTS;
		if ( bSound )
			nFlag = nFlag | Notification.DEFAULT_SOUND;
		if ( bVibrate )
			nFlag = nFlag | Notification.DEFAULT_VIBRATE;
		
		mBuilder
		.setDefaults( nFlag )
	    .setWhen( System.currentTimeMillis() ) 
	    .setContentText( szContent ) 
	    .setContentTitle( szTitle ); 
      
		//点击之后跳转到哪
		if( pendingIntent != null )
		{
			mBuilder.setContentIntent( pendingIntent );
			Log.i("tvg-log", "set exist pendingintent");
		}
		else
		{
			if( kvSaver.containsKey("packagename") )
			{
				String packagename = kvSaver.get("packagename");
				Intent startintent = getPackageManager().getLaunchIntentForPackage(packagename);
				mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, startintent, 0));
				Log.i("tvg-log", "set intent to launch application. packagename:" + packagename);
			}
		}
		
        mManager.notify(nId, mBuilder.build());
	}
	
	/**
	 * Runs on the polling thread; the synchronized ServiceData methods make it take turns with the
	 * commands that come from the main thread.
	 */
	void DoNext()
	{
		ArrayList<Not_Data> lstData = notificationData.Step();
		if( lstData != null )
		{
			for(int i = 0; i < lstData.size(); i++)
			{
				Not_Data data = lstData.get(i);
				SendNotification(idParser.GetNotificationIdByStrId(data.m_szId) , data.m_szTitle, data.m_szText, data.m_bSound, data.m_bVibrate);
			}
		}
	}
	
	/**
	 * Because it polls every five seconds, a notification can post up to about five seconds after
	 * its time.
	 */
	class PollingThread extends Thread
	{
		@Override  
		public void run() 
		{  
			while (!isInterrupted()) 
			{
				DoNext();
	            
	            try {
	                Thread.sleep(5 * 1000); //休眠5秒  
	            } catch (InterruptedException e) {
	                e.printStackTrace();  
	                break;
	            }  
		   }
		}
	}
	
	public class Not_Data implements Comparable
	{
		public Not_Data(String _id, long _time, String _title, String _text, boolean _Sound, boolean _Vibrate)
		{
			m_lnTime = _time;
			m_szTitle = _title;
			m_szText = _text;
			m_bSound = _Sound;
			m_bVibrate = _Vibrate;
			m_szId = _id;
		}
		
		public String m_szId = "null";
		public long m_lnTime = 0;
		public String m_szTitle;
		public String m_szText;
		public boolean m_bSound = true;
		public boolean m_bVibrate = true;
		
		@Override
		public int compareTo(Object o) 
		{
			//升序
			Not_Data s = (Not_Data)o;
	        return (m_lnTime > s.m_lnTime ? 1 : (m_lnTime < s.m_lnTime ? -1 : 0));
		}
	}
}
