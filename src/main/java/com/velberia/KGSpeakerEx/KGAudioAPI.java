/*
 * Static entry points that a game engine calls for recording and playback, each forwarding to the
 * KGAudioEngin singleton or to KGAudioSetting. One of the two Init methods must run first, since
 * the engine creates its recorder and player only in Init. Those methods also store in KGUserData
 * the engine type in use (1 or 2) and the target that goes with it: a Unity object and method
 * name, or an IKGSpeechCallBack.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.IKGSpeechCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;

/**
 *@brief
 *KGAudioAPI开放音频功能
 *
 */

public class KGAudioAPI
{
	public static final String LOG_TAG = KGAudioAPI.class.getSimpleName();
	/**
     * 独立初始化录音功能,unity专用
     * @param context - 系统的上下文
     * @param RecordModel - 录音模式
     * @param strUnityObj - Unity GameObiect
     * @param strUnityFunName - Unity Function Name
     */
	public static void InitAudioForUnity( Context context, int RecordModel, String strUnityObj, String strUnityFunName )
    {
		// Null arguments return before the engine is touched, so KGUserData keeps whatever was
		// stored earlier.
		if ( strUnityObj == null || strUnityFunName == null || context == null ){
			Log.i(LOG_TAG, "InitAudioForUnity Parameter Error.");
			return;
		}

		// The Init result is only logged; the engine type and Unity target below are stored even
		// when Init fails.
		if ( KGAudioEngin.getInstance().Init(context, RecordModel) )
        {
            Log.i(LOG_TAG, "InitAudioForUnity OK.");
        }else{
            Log.i(LOG_TAG, "InitAudioForUnity Fail.");
        }
 
        
        KGUserData.getInstance().SetGameEnginTypes(1);
        KGUserData.getInstance().SetUnityObj(strUnityObj);
        KGUserData.getInstance().SetUnityFunName(strUnityFunName);
    }
    
	/**
     * 独立初始化录音功能,cocos2d专用
     * @param context - 系统的上下文
     * @param RecordModel - 录音模式
     * @param iCallBack - 语音回调
     */
	public static void InitAudioForCocos2d( Context context, int RecordModel, IKGSpeechCallBack iCallBack )
	{
		// As in InitAudioForUnity, a null argument returns before anything changes.
		if ( iCallBack == null || context == null ){
			Log.i(LOG_TAG, "InitAudioForCocos2d Parameter Error.");
			return;
		}
		
		//初始化音频引擎
		if ( KGAudioEngin.getInstance().Init(context, RecordModel) ){

		    Log.i(LOG_TAG, "InitAudioForCocos2d OK.");
		    
		}else{
			Log.i(LOG_TAG, "InitAudioForCocos2d Fail.");
		}
			
		// Type 2 with the callback object; the Unity names set by the other Init method are left
		// as they were.
		KGUserData.getInstance().SetGameEnginTypes(2);
		KGUserData.getInstance().SetKGSpeechCallBack(iCallBack);
	}
	
	/**
	 * Stops any recording or playback but keeps the engine, its loaded libraries and KGUserData; a
	 * later Init builds a new recorder and player.
	 */
	public static void UnInitAudio( )
	{
		KGAudioEngin.getInstance().UnInit();
	}
	
	/**
     * 开始录音，程序保存录音文件
     * 注意：调用stopRecording可停止录音
     * @param filedir - 文件保存路径，例如录音文件保存的路径 /sdcard/KGSpeaker
     * @param filename - 录音文件名，例如命名为: hello 
     */
	public static void startRecording( String filedir, String filename )
    {
        // The engine's boolean result for whether recording started is dropped here, as it is for
        // playAudio and playAudioBuffer.
        KGAudioEngin.getInstance().startRecording(filedir, filename);
    }

    /**
     * 停止录音
     * 
     */
    public static void stopRecording()
    {
    	KGAudioEngin.getInstance().stopRecording();
    }
    
    public static String getRecordFileName( )
    {
    	return KGAudioEngin.getInstance().getRecordFileName();
    }
    
	/**
     * 播放音频文件
     * @param strFileName - 文件名，如/sdcard/KGSpeaker/hello_20140910173708
     */
    public static void playAudio( String strFileName )
    {  	
    	KGAudioEngin.getInstance().playAudio(strFileName);	    
    }
    
    /**
     * 播放音频数据Buffer
     * @param pData - 音频数据
     */
    public static void playAudioBuffer( byte [] pData )
    {
    	// The byte array goes to the same player that plays files, so stopAudio ends either kind.
    	KGAudioEngin.getInstance().playAudioBuffer(pData);	    
    }
    
    /**
     * 停止播放音频录音
     */
    public static void stopAudio()
    {
    	KGAudioEngin.getInstance().stopAudio();    	
    }
    
    /**
     * 获取音频获取的最小缓冲区大小
     */
    public static int getMinBufferSize()
    {
    	// Read straight from KGAudioSetting.BUFFER_SIZE rather than computed from the current
    	// sampling rate.
    	return KGAudioSetting.BUFFER_SIZE;
    }
   

    /**
     * 获取当前设置的采样率
     */
    public static int getSamplingRate()
    {
    	return KGAudioSetting.getSamplingRate();
    }
    
    /**
     * 设置获取数据时的采样率
     * @param nSamplingRate
     */
    public static void setSamplingRate( int nSamplingRate )
    {
    	// Stored in KGAudioSetting as given; no range check happens at this level.
    	KGAudioSetting.setSamplingRate(nSamplingRate);
    }
    
    /**
     * 获取当前设置的压缩等级
     */
    public static int getSpeexCompression( )
    {
    	return KGAudioSetting.getSpeexCompression();
    }
    
    /**
     * 设置压缩等级
     * @param nSpeexCompression 压缩等级
     */
    public static void setSpeexCompression( int nSpeexCompression )
    {
    	KGAudioSetting.setSpeexCompression(nSpeexCompression);
    }

}
