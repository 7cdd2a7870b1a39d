/*
 * A process-wide singleton that owns one recorder and one player and receives their callbacks.
 * Init loads the native KGAudio library, plus mp3lame for the MP3 record mode, and builds both
 * objects with this engine as listener; the recording and playback methods need a prior successful
 * Init. Start, end and error events become KGCallBack messages, while raw recording buffers are
 * dropped.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioTrackCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioTrack;
import com.velberia.KGSpeakerEx.log.Logger;

public class KGAudioEngin implements IAudioRecordCallback, IAudioTrackCallback
{
	public static final String LOG_TAG = KGSpeechEngin.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and never reset, so UnInit leaves the same instance in
	 * place.
	 */
	private static KGAudioEngin m_instance = null;
	
    /**
     * Static, so the context passed to the latest Init is kept for the life of the process.
     */
    private static Context		m_Context = null;	
    private KGAudioRecord		m_kgRecording = null;           // 录音   
    private KGAudioTrack 	    m_kgAudioTrack = null;          // 播放
    
    public static KGAudioEngin getInstance(){
    	
    	if ( m_instance == null){
    		synchronized(KGAudioEngin.class){
    			if ( m_instance == null ){
    				m_instance = new KGAudioEngin();
    			}
    		}
    	}
    	
        return m_instance;
    }
    
    public boolean Init( Context context,  int recordModel )
    {
    	boolean bRet = false;
    	
    	if ( context == null ){
    		Logger.logWarning(LOG_TAG,"Context is null!");
    		return bRet;
    	}
    	
    	m_Context = context;
    	//加载模块库
    	System.loadLibrary("KGAudio");
     	// mp3lame is loaded only for RECORD_FILE_TO_MP3; every other mode loads just KGAudio.
     	if ( recordModel == KGAudioSetting.RECORD_FILE_TO_MP3 ){
     		System.loadLibrary("mp3lame");
     	}
     	
     	// 初始化
     	m_kgAudioTrack = new KGAudioTrack(this);
        m_kgRecording = new KGAudioRecord(m_Context, recordModel, this);
	        	
    	if ( m_kgRecording == null ){
            Logger.logError(LOG_TAG, "KGAudioRecord init error!");
            bRet = false;
        } 
    	else{
    		bRet = true;
    	}
    	
    	return bRet;
    }
    
    /** A recording or playback under way stops. */
    public void UnInit()
    {
    	if ( m_kgRecording != null ){
    		m_kgRecording.stopRecording();
    	}
    	if ( m_kgAudioTrack != null ){
    		m_kgAudioTrack.stopAudio();
    	}
    }

    /***************************************************************************/
    //录音开始调用
    public boolean startRecording( String strFileDir, String strFileName )
    {
    	// Requires a prior successful Init; m_kgRecording stays null until then, and the same
    	// holds for m_kgAudioTrack in the playback methods.
    	return m_kgRecording.startRecording(strFileDir, strFileName);
    }
    //录音结束
    public void stopRecording( )
    {
    	m_kgRecording.stopRecording();
    }
    //录音获取文件名
    public String getRecordFileName( )
    {
    	return m_kgRecording.getRecordFileName();
    }

    /***************************************************************************/
    //数据播放
    public boolean playAudio( String strFileName )
    {
    	return m_kgAudioTrack.playAudio(strFileName);
    }
    
    //数据播放
    public boolean playAudioBuffer( byte [] pData )
    {
    	return m_kgAudioTrack.playAudio(pData);    	
    }
    
    //数据播放
    public boolean playAudio( )
    {
    	return m_kgAudioTrack.playAudio();
    }
    
    public void stopAudio( )
    {
    	m_kgAudioTrack.stopAudio();
    }

	@Override
	public void OnStartRecording() 
	{
		KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_START", "1");
	}

	@Override
	public void OnEndRecording(long lTime) 
	{
		// The time is sent as a decimal string, e.g. 3500 becomes "3500"; its unit is whatever the
		// recorder reports.
		KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_END", Long.toString(lTime));
	}

	/**
	 * Buffers are ignored here, so no message is sent for them.
	 */
	@Override
	public void OnRecordingBuffer(byte[] byBuffer) 
	{

	}
	
	@Override
	public void OnRecordingBuffer( String strBuffer ){

	}

	@Override
	public void OnError( int nErr ) 
	{
		// The error code is sent as a decimal string, e.g. -3 becomes "-3".
		KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_ERROR", "" + nErr);
	}

	
	@Override
	public void OnStartPlaying() 
	{
		KGCallBack.KGSendMessage("MODULE_START_PLAY_AUDIO", "1");
	}

	@Override
	public void OnEndPlaying() 
	{
		KGCallBack.KGSendMessage("MODULE_END_PLAY_AUDIO", "1");
	}

}
