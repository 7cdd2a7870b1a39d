/*
 * Static entry points for the game engine. The two init methods set up the speech engine and
 * record which engine gets callbacks; the other methods forward to the KGSpeechEngin or
 * KGAudioEngin singletons or to KGAudioSetting statics. Init results are only logged, so a failed
 * init still sets the engine type and callback targets. The sampling rate and Speex compression
 * are statics in KGAudioSetting, shared by every recording.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.IKGSpeechCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGSpeexDecoder;

public class KGXFAPI {
	
	public static final String LOG_TAG = KGXFAPI.class.getSimpleName();
	
	/**
	 * Sets the shared sampling rate first: true gives 8000, false gives 16000. It then inits the
	 * speech engine, registers Unity as engine type 1 along with the object and method that
	 * KGCallBackToUnity3D sends to, and last inits KGAudioEngin with the same record model.
	 */
	public static void InitXFForUnity(Context context, int nRecordModel, String strAPP_ID, String MessageObjName, String messageFunName, String userword, boolean bInit8kRate){
		if(bInit8kRate){
			KGAudioSetting.setSamplingRate(8000);
		}else{
			KGAudioSetting.setSamplingRate(16000);
		}
		
    	if (KGSpeechEngin.getInstance().InitXF(context, nRecordModel, strAPP_ID, userword)){
    		Log.i(LOG_TAG,"InitXFForUnity OK.");
    	}
    	else{
    		Log.i(LOG_TAG,"InitXFForUnity Fail.");
    	}
    	
    	// 1 = Unity3D
    	KGUserData.getInstance().SetGameEnginTypes(1);
    	KGUserData.getInstance().SetUnityObj(MessageObjName);
    	KGUserData.getInstance().SetUnityFunName(messageFunName);
    	
    	if (KGAudioEngin.getInstance().Init(context, nRecordModel)){
    		Log.i(LOG_TAG,"KGAudioEngin.getInstance().Init OK.");
    	}
    	else{
    		Log.i(LOG_TAG,"KGAudioEngin.getInstance().Init Fail.");
    	}
        
        return;
	}
	
	
	/**
	 * Unlike the Unity path, this leaves the sampling rate unchanged and does not init
	 * KGAudioEngin. Messages reach SpeechCallBack only because the engine type is set to 2 here.
	 */
	public static void InitXFForCocos2d(Context context, int nRecordModel, String strAPP_ID, IKGSpeechCallBack SpeechCallBack, String userword){
		if (KGSpeechEngin.getInstance().InitXF(context, nRecordModel, strAPP_ID, userword)){
    		Log.i(LOG_TAG,"InitXFForCocos2d OK.");
    	}
    	else{
    		Log.i(LOG_TAG,"InitXFForCocos2d Fail.");
    	}
    	
    	// 2 = Cocos2d
    	KGUserData.getInstance().SetGameEnginTypes(2);
    	KGUserData.getInstance().SetKGSpeechCallBack(SpeechCallBack);
        
        return;
	}
    
    /**
     * Tears down the audio engine before the speech engine.
     */
    public static void UnInit(){
    	KGAudioEngin.getInstance().UnInit();
    	KGSpeechEngin.getInstance().UnInit();
    }
    
    public static void SetRecognize(boolean bIsRecognize){
    	KGSpeechEngin.getInstance().SetRecognize(bIsRecognize);
    }
    
    public static void DoSpeechRecognize(){
    	KGSpeechEngin.getInstance().DoSpeechRecognize();
    }
    
    public static void SpeechFinish(){
    	KGSpeechEngin.getInstance().SpeechFinish();
    }
    
    
	public static void Play(String strPlayId){
		KGSpeechEngin.getInstance().Play(strPlayId);
	}
	
	public static int GetSpeechEngineID()
	{
		// Always returns 1, whatever has been initialised.
		return 1;
	}
	
	public static void playAudioBuffer(){
		Log.i(LOG_TAG, String.format("playAudioBuffer get buffer"));
		// Takes the decoded bytes from KGSpeexDecoder and hands them to KGAudioEngin for playback,
		// logging the length first.
		byte[] buffer = KGSpeexDecoder.GetDecoderData();
		Log.i(LOG_TAG, String.format("playAudioBuffer len = %d", buffer.length));
		KGAudioEngin.getInstance().playAudioBuffer(buffer);
	}
	
	public static void StopPlayAudioBuffer(){
		KGAudioEngin.getInstance().stopAudio();
	}
	
	public static void Cancel(){
		KGSpeechEngin.getInstance().Cancel();
	}
	
	
	public static void pause(){
		KGSpeechEngin.getInstance().pause();
	}
	
	
	public static void resume(){
		KGSpeechEngin.getInstance().resume();
	}
	
	public static void setSamplingRate(int nSamplingRate){
		// Takes effect from the next recording, because KGAudioRecord reads the rate when
		// startRecording builds its AudioRecord.
		KGAudioSetting.setSamplingRate(nSamplingRate);
	}
	
	public static int getSamplingRate(){
		return KGAudioSetting.getSamplingRate();
	}
	
	public static int getSpeexCompression(){
		return KGAudioSetting.getSpeexCompression();
	}
	
	public static void setSpeexCompression(int nSpeexCompression){
		// KGAudioSetting ignores values other than 4, 6 or 8 and keeps the old value.
		KGAudioSetting.setSpeexCompression(nSpeexCompression); 
	}
	
	
	public static int getPID() {
		return android.os.Process.myPid();
	}


	
}
