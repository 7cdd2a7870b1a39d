/*
 * Game activity that passes lifecycle events, activity results, time changes and notification
 * requests on to other parts of the app. Static callback lists let other code hook
 * onActivityResult, onResume and onPause without subclassing; each list runs in insertion order
 * after the superclass call. onCreate registers the time-change receiver and gives
 * NotificationService a pending intent that reopens this activity; onDestroy unregisters the
 * receiver and tells the service to clear that intent, so the two must pair. Notification methods
 * either start NotificationService with a "Type" extra or call the NotificationSender singleton,
 * which onCreate initialises.
 */
package com.telratec.tggame;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.cmge.sdk.plug.CmgeInitResultIml;
import com.cmge.sdk.plug.CmgePlugManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.unity3d.player.UnityPlayer;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.unity3d.XGUnityActivityForV4;
import com.xsj.crasheye.Crasheye;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends XGUnityActivityForV4{
	/**
	 * Set by NotificationSender when a send fails; GetLastError returns it and resets it to an
	 * empty string.
	 */
	public static String szLastError;
	/**
	 * Shared by every instance of the activity; nothing in this class removes entries, so a
	 * listener added twice is called twice.
	 */
	public static List<ActivityResultCallback> activityResultCallbacks = new ArrayList<ActivityResultCallback>();
	public static List<Callback> onResumeCallbacks = new ArrayList<Callback>();
	public static List<Callback> onPauseCallbacks = new ArrayList<Callback>();
	public interface ActivityResultCallback
	{
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	public interface Callback
	{
		public void onCallback();
	}
	
	
	// -2: not initialized, -1: initializing, otherwise the third switch returned by the SDK
	private int _cmgePlusSDKThirdSwitch = -2;
	
	/**
	 * Runs on the UI thread and follows the three-state field: at -2 it sets -1 and starts SDK
	 * init with "tyhx-" plus the channel id. At -1 the request is only logged and dropped. Any
	 * other value calls _doShowCmgeKf at once. So a first call inits and then shows, and a second
	 * call during init does nothing.
	 */
	public void showCmgeKf(final String userId, final String userAccount, final String role, final String gameName, final String channelName) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (_cmgePlusSDKThirdSwitch == -2) {
					Log.w("CmgePlusSDK", "Cmge Plus SDK begin init....");
					SYVERIO sdk = SYVERIO.getInstance();
					String channelId = sdk.getChannelId();
					// Set before init starts so that a repeated call while the callback is pending
					// takes the -1 branch instead of starting a second init.
					_cmgePlusSDKThirdSwitch = -1;
					
					CmgePlugManager.getInstance().init(getApplication(), "tyhx-" + channelId, new CmgeInitResultIml() {
						public void initResult(int result,int thridSwitch) {
							if (result == 1) {
								// Storing the switch value makes later calls skip init; result 1
								// is the only success code checked.
								_cmgePlusSDKThirdSwitch = thridSwitch;
								Log.i("CmgePlusSDK", String.format("Success Init CmgePlusSDK, result: %d, thridSwitch: %d", result, thridSwitch));
								_doShowCmgeKf(userId, userAccount, role, gameName, channelName);
								
								
							} else {
								Log.e("CmgePlusSDK", String.format("Error on Init CmgePlusSDK, result: %d", result));
								// Going back to -2 lets the next call retry init; this request is
								// not shown.
								_cmgePlusSDKThirdSwitch = -2;
							}
						}
					});
				} else if (_cmgePlusSDKThirdSwitch == -1) {
					Log.w("CmgePlusSDK", "Cmge Plus SDK initing... please wait");
				} else {
					_doShowCmgeKf(userId, userAccount, role, gameName, channelName);
					
				}
			}
		});
	}
	
	void _doShowCmgeKf(final String userId, final String userAccount, final String role, final String gameName, final String channelName) {
		// Reached only after a successful init, either from the init callback or when the switch
		// field already holds a result.
		CmgePlugManager.getInstance().showKf(this, userId, userAccount, role, "74", gameName, channelName);
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The superclass decides whether the key is consumed; this override only logs the key code
		// and returns that result unchanged.
		boolean stop_propagate = super.dispatchKeyEvent(event);
		Log.i("MainActivity:dispatchKeyEvent", String.format("Dispatch Key: %d", event.getKeyCode()));
		return stop_propagate;
	}
	
	/**
	 * Superclass handling runs first, then every registered callback gets the same request code,
	 * result code and data, in the order added.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
    	for ( ActivityResultCallback it : activityResultCallbacks )
    	{
    		it.onActivityResult(requestCode, resultCode, data);
    	}
	}
	
	// The YSDK channel needs its native library loaded up front
	static
	{
		// Runs once when the class loads, before any instance exists. The native library is loaded
		// only for the yingyongbaoysdk channel, and exceptions are printed and swallowed so class
		// loading goes on.
		try{
			SYVERIO sdk = SYVERIO.getInstance();
			String channelId = sdk.getChannelId();
			if( channelId!=null && sdk.getChannelId().equals("yingyongbaoysdk") )
			{
				System.loadLibrary( "YSDK" );
			}
		}catch ( Exception e ){e.printStackTrace();}
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    	// Pause callbacks run after the superclass pause, in insertion order.
    	for ( Callback it : onPauseCallbacks )
    	{
    		it.onCallback();
    	}
	}
	/**
	 * Set by the time-change receiver and cleared on the next onResume, where it only affects
	 * logging.
	 */
	boolean isChangeTime = false;
	@Override
	protected void onResume() {
		super.onResume();
		if(this.isChangeTime)
		{
			Log.i("tvg-log", "onResume SendMessage!");
			this.isChangeTime = false;
		}
        // Sent on every resume whether or not a time change was seen, so KTVGTimeChangeReceiver
        // gets OnTimezoneChange after any return to the foreground.
        UnityPlayer.UnitySendMessage("KTVGTimeChangeReceiver", "OnTimezoneChange", "");
    	for ( Callback it : onResumeCallbacks )
    	{
    		it.onCallback();
    	}
	}
	BroadcastReceiver timeChangeReceiver;
	/**
	 * Called from onCreate and listens for both clock and time-zone changes. The receiver is kept
	 * in a field so onDestroy can unregister the same object.
	 */
	void RegisterTimeReceive()
	{
		timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent )
        {
        	isChangeTime = true;
        	Log.i("tvg-log", "receive timechange intent: "+intent.getAction());
        }};
		IntentFilter intentFilter = new IntentFilter();   
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		this.registerReceiver(timeChangeReceiver, intentFilter);
	}
	
	/**
	 * Hands the schedule request to NotificationService as intent extras; _time goes under "time"
	 * as a long.
	 */
	public void AddTimeNotifiction(String _id, long _time, String _title, String _text,boolean _Sound, boolean _Vibrate)
	{
		Intent intent = new Intent( this,  NotificationService.class );
		intent.putExtra( "Type", "AddNotification" );
		intent.putExtra( "id", _id );
		intent.putExtra( "title", _title );
		intent.putExtra( "content", _text );
		intent.putExtra( "sound", _Sound );
		intent.putExtra( "vibrate", _Vibrate );
        intent.putExtra( "time", _time );
		startService( intent );
	}
	/**
	 * Shows a notification now, on the calling thread, through the sender singleton that onCreate
	 * initialised; reusing an id replaces the earlier notification.
	 */
	public void AddNotification(String _id,String _title,String _text,boolean _Sound,boolean _Vibrate)
	{
		NotificationSender.Instance.SendNotification( _id, _title, _text, _Sound, _Vibrate );
	}
	/**
	 * Asks NotificationService to remove everything; only the type extra is sent.
	 */
	public void DelAllNotification()
	{
		Intent intent = new Intent( this,  NotificationService.class );
		intent.putExtra( "Type", "DelAllNotification" );
		startService( intent );
	}
	/**
	 * The string id goes to the service unchanged under "id".
	 */
	public void DelNotification(String id)
	{
		Intent intent = new Intent( this,  NotificationService.class );
		intent.putExtra( "Type", "DelNotification" );
		intent.putExtra( "id", id );
		startService( intent );
	}
	public String GetModel()
	{
		return Build.MODEL;
	}
	
	/**
	 * Read-and-clear: a second call right after returns an empty string. Before any error is
	 * stored the field is null, so null is returned.
	 */
	public String GetLastError()
	{
		 
		String sz = szLastError;
		szLastError = "";
		return sz;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// Crash reporting starts before the superclass onCreate. An exception anywhere in this
			// block is logged and the remaining steps are skipped.
			Crasheye.initWithMonoNativeHandle(this, "YOUR_CRASHEYE_APP_KEY");

		    super.onCreate(savedInstanceState);
			// Must run before any AddNotification call, since the sender uses the activity and
			// builder set here.
			NotificationSender.Instance.Init( this );
			RegisterTimeReceive();
			Intent intent = new Intent( this,  NotificationService.class );
			intent.putExtra( "Type", "SetPendingIntent" );
			// Wraps this activity's launch intent; with request code 0 and FLAG_UPDATE_CURRENT, a
			// matching existing pending intent has its extras replaced instead of a new one being
			// made.
			PendingIntent pending = PendingIntent.getActivity( this, 0, this.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT );
			intent.putExtra( "pendingIntent", pending );
			intent.putExtra( "packagename", this.getPackageName() );
			startService( intent );

			SYVERIO sdk = SYVERIO.getInstance();
			// Conversion is reported only for the icantw channel; calling equals on the literal
			// also handles a null channel id.
			if( "icantw".equals(sdk.getChannelId()) )
			{
				AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
	                                                             "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);
			}
		}catch(Exception e){
			Log.e("onCreateError", String.valueOf(e.getMessage()), e);
		}
	}
	
	public void restart()
	{
	    Log.i( "tvg-log", "Restart Game activtiy!!" );
	    // finish and startActivity run together on the UI thread, relaunching with the same intent
	    // that started this instance.
	    this.runOnUiThread(new Runnable() {
	            public void run() {
	                MainActivity.this.finish();
	                MainActivity.this.startActivity(getIntent());
	            }
	    });			
	}
	
	public void kill()
	{
	    Log.w( "tvg-log", "Kill Game activtiy!!" );
	    MainActivity.this.finish();
		// The process ends right after finish, so onDestroy may not run and its receiver and
		// service cleanup may be skipped.
		System.exit(0);	
	}

	public String writeToDataPath(String fileName, byte[] content)
		throws IOException
	{
	    // fileName is appended as is to the app's files folder, e.g. "a.bin" gives
	    // /data/data/com.telratec.tggame/files/a.bin on a device; subfolders must already exist
	    // and an existing file is overwritten.
	    String path = this.getFilesDir().getPath() + "/" + fileName;
	    // The stream is closed in finally even if the write throws; the IOException still reaches
	    // the caller.
	    FileOutputStream fos = new FileOutputStream(path);
	    try {
	        fos.write(content);
	    } finally {
	        fos.close();
	    }
	    File f = new File(path);
	    // Makes the file readable by all users, not only the owner; the result of setReadable is
	    // ignored, so the path is returned either way.
	    f.setReadable(true, false);
	    return path;
	}
	
	@Override
	protected void onDestroy() 
	{
		// Undoes the registration from onCreate, then tells the service to drop the pending intent
		// that points at this activity.
		unregisterReceiver( timeChangeReceiver );
		Intent intent = new Intent( this,  NotificationService.class );
		intent.putExtra( "Type", "ClearPendingIntent" );
		startService( intent );
		super.onDestroy();
		
	}
	
	
}
