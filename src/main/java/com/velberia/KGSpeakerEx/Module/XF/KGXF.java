/*
 * Connects the app's recorder to the iFlytek speech SDK. Init creates the SDK utility, a
 * text-to-speech synthesizer and a cloud recognizer, uploads a user lexicon, and builds a
 * KGAudioRecord that reports back through this object's IAudioRecordCallback methods.
 * DoSpeechRecognize resets the Speex state, configures the recognizer to accept written audio,
 * starts listening and then starts recording; each recorded buffer is pushed into the recognizer
 * by write2xf. Partial recognition results are joined in m_strMsg and delivered to
 * IKGXFSdkCallback with the last one, while status, volume and errors go out as KGCallBack
 * messages. Recording and recognition rely on objects that Init creates.
 */
package com.velberia.KGSpeakerEx.Module.XF;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;
import com.velberia.Util.AntiEmulator;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGXF implements IAudioRecordCallback{

    public static final String TAG = "KXFSdk";
    private Context m_oContext;
    private SpeechUtility m_oSpeechUtility = null;

    private IKGXFSdkCallback m_IXFSdkCallback = null;
    private String m_strMsg = "";

    /**
     * False when AntiEmulator reports a virtual OS; in that case DoSpeechRecognize neither listens
     * nor records.
     */
    private boolean m_IsPhysicsOS = true;
    /**
     * When false, DoSpeechRecognize still starts the recorder but does not start listening, and no
     * audio is written to the recognizer.
     */
    private boolean m_bRecognize = true;
    /**
     * Set by the first recorder error and cleared by each DoSpeechRecognize; while it is set,
     * audio is not forwarded and SDK errors, volume and end messages are suppressed.
     */
    public boolean m_bFoundErr = false;
    public KGXF()
    {
        m_oSpeechUtility = null;
    }

    public void SetRecognize(boolean bRecognize)
    {
        m_bRecognize = bRecognize;
    }

    /**
     * Returns true whenever it finishes without throwing; the SDK calls' results are not checked.
     */
    public boolean Init(Context c, int recordModel,IKGXFSdkCallback mIXFSdkCallback, String strAppID,String userword){
        boolean bResult = true;

        m_IsPhysicsOS = AntiEmulator.IsVirtualOS(c) ? false:true;
        Log.i(TAG,String.format("是物理机？%s",m_IsPhysicsOS?"Yes":"No"));
        m_oContext = c;

        //录音
        m_IXFSdkCallback = mIXFSdkCallback;
        // The recorder gets this object as its callback, so recorded buffers come back through
        // OnRecordingBuffer.
        m_KGAudioRecord = new KGAudioRecord(c,recordModel,this);

        //设置appid
        StringBuffer param = new StringBuffer();
        param.append("appid="+ strAppID);
        param.append(",");
        param.append("engine_type=cloud,");
        param.append("voice_name=xiaoyan,");
        param.append("speed=50,");
        param.append("pitch=50,");
        param.append("volume=100,");
        param.append("domain=iat,");
        param.append("language=zh_cn,");
        param.append("accent=mandarin,");
        param.append("text_encoding=utf-8");
        // Kept so that UnInit can destroy it.
        m_oSpeechUtility = SpeechUtility.createUtility(m_oContext, param.toString());

        //合成
        m_oTts = SpeechSynthesizer.createSynthesizer(m_oContext, null);
        m_oSynListener = new SynthesizerListenerEx();

        //识别
        m_oSpeechRecognizer = SpeechRecognizer.createRecognizer(m_oContext, null);
        m_oRecoListener = new RecognizerListenerEx();
        m_oSpeechRecognizer.setParameter("text_encoding", "utf-8");
        m_oSpeechRecognizer.setParameter("engine_type", "cloud");

        //注入语料库
        m_oSpeechRecognizer.updateLexicon("userword", userword, new LexiconListenerImp());

        Log.d(TAG, "Init : OK");
        return bResult;
    }

    /**
     * Only the SDK utility is destroyed; the recognizer, synthesizer and recorder are left as they
     * are.
     */
    public void UnInit() {
        if (null != m_oSpeechUtility) {
            m_oSpeechUtility.destroy();
        }
    }

    /**
     * Concatenates every "w" in each "cw" array of each "ws" entry, so
     * {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} yields "ab"; on malformed JSON it logs the
     * input and returns whatever it has gathered so far.
     */
    private String getString(String jsonStr){
        String strResult = "";
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("ws");
            for(int i=0;i<jsonArray.length();i++){
                jsonObject = (JSONObject) jsonArray.opt(i);
                JSONArray jsonArray2 = jsonObject.getJSONArray("cw");
                for(int j=0;j<jsonArray2.length();j++){
                    jsonObject=(JSONObject) jsonArray2.opt(j);
                    strResult += jsonObject.getString("w");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "json:" + jsonStr);
        }
        return strResult;
    }

    /**
     * Returns true only if the path exists; an exception is printed and gives false.
     */
    public boolean FileExist(String filename)
    {
        boolean bRet = false;
        try {
            File f = new File(filename);
            if(f.exists()){
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bRet;
    }

    public void DeleteFile(String filename)
    {
        // The result of delete is ignored.
        if (FileExist(filename)) {
            try {
                File f = new File(filename);
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    SpeechRecognizer m_oSpeechRecognizer = null;
    RecognizerListener m_oRecoListener = null;
    public void DoSpeechRecognize(){
        // The text buffer and the Speex state are reset even on a virtual OS, where nothing else
        // happens.
        m_strMsg = "";
        KGAudioSpeex.getInstance().ResetBuffer();
        KGAudioSpeex.getInstance().ResetQuality();

        if(!m_IsPhysicsOS){
            Log.i(TAG,String.format("是物理机？%s",m_IsPhysicsOS?"Yes":"No"));
        }
        else{
            m_bFoundErr = false;
            if(null == m_oSpeechRecognizer){
                Log.e(TAG, "startListening fail. m_oSpeechRecognizer is null.");
                return ;
            }

            // Audio source -1 makes the recognizer take its input through writeAudio, which
            // write2xf supplies.
            m_oSpeechRecognizer.setParameter("audio_source", "-1");
            //会话结束点静音时常，单位ms
            m_oSpeechRecognizer.setParameter("vad_eos", "10000");

            //设置音频采样率
            m_oSpeechRecognizer.setParameter("sample_rate", Integer.toString(KGAudioSetting.getSamplingRate()));

            // When recognition is off, m_nListeningResult keeps its earlier value;
            // OnRecordingBuffer skips writing in that case anyway.
            if (m_bRecognize)
                m_nListeningResult = m_oSpeechRecognizer.startListening(m_oRecoListener);
            // Recording starts after listening, so the first buffers already have a session to go
            // to.
            m_KGAudioRecord.startRecording(null,null);
            Log.d(TAG, "startListening");
        }
    }

    /**
     * Stops the recorder first so that no more buffers are written, then tells the recognizer the
     * input has ended; onEndOfSpeech calls this as well.
     */
    public void SpeechFinish(){
        Log.d(TAG,"SpeechFinish : stopRecording");
        if(null == m_KGAudioRecord){
            Log.e(TAG, "stopListening fail. m_KGAudioRecord is null.");
        }
        else
            m_KGAudioRecord.stopRecording();

        Log.d(TAG,"SpeechFinish : stopListening");
        if(null == m_oSpeechRecognizer){
            Log.e(TAG, "stopListening fail. m_oSpeechRecognizer is null.");
            return ;
        }
        m_oSpeechRecognizer.stopListening();
        Log.d(TAG,"stopListening");
    }

    private class LexiconListenerImp implements LexiconListener
    {
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            // The payload has the form "code:description", with 0 meaning success.
            if(error == null) {
                KGCallBack.KGSendMessage("MODULE_ON_LEXICON_UPDATE_RESULT", "0:更新词条成功");
            }
            else {
                KGCallBack.KGSendMessage("MODULE_ON_LEXICON_UPDATE_RESULT", String.format("%d:%s", error.getErrorCode(), error.getErrorDescription()));
            }
        }
    }

    private class RecognizerListenerEx implements RecognizerListener
    {
        private long mLastVolumeChanged = 0L;

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d("Result:", results.getResultString());

            // Partial results accumulate across calls and go to the callback once, with the last
            // one.
            m_strMsg += getString(results.getResultString());
            if (isLast) {
                m_IXFSdkCallback.OnGetText(m_strMsg);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // SDK errors are not reported after a recorder error in the same session.
            if (!m_bFoundErr) {
                Log.d(TAG, "onError : " + error.getPlainDescription(true));
                KGCallBack.KGSendMessage("MODULE_XF_ON_ERROR", String.format("XunFei Audio->Text:errorcode=%d,%s", error.getErrorCode(), error.getErrorDescription()));
            }
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "onBeginOfSpeech");

        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
            // The SDK detecting the end of speech stops both recording and listening.
            SpeechFinish();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d(TAG, "onEvent");
        }

        @Override
        public void onVolumeChanged(int volume,byte[] data) {
            if (!m_bFoundErr)
            {
                long tm = new Date().getTime();
                // Throttles volume messages to one per 200 ms; events at t, t+150 and t+210 send
                // messages only at t and t+210.
                if ((tm - mLastVolumeChanged) >= 200)
                {
                    mLastVolumeChanged = tm;
                    KGCallBack.KGSendMessage("MODULE_ON_RECORD_CHANGED_VOLUME",String.valueOf(volume));
                }
            }
        }
    }

    //语音合成 begin
    private SynthesizerListener m_oSynListener = null;

    private SpeechSynthesizer m_oTts = null;
    /**
     * Synthesis progress reaches only SynthesizerListenerEx, which just logs it.
     */
    public void Play(String strText)
    {
        if (null == m_oTts)
            Log.d(TAG, "startSpeaking fail. m_oTts is null.");
        else {
            m_oTts.startSpeaking(strText, m_oSynListener);
            Log.d(TAG, "startSpeaking OK");
        }
    }

    public void Cancel()
    {
        if (null == m_oTts)
            Log.d(TAG, "stopSpeaking fail. m_oTts is null.");
        else {
            m_oTts.stopSpeaking();
            Log.d(TAG, "stopSpeaking OK");
        }
    }

    public void pause()
    {
        if (null == m_oTts)
            Log.d(TAG, "pauseSpeaking fail. m_oTts is null.");
        else {
            m_oTts.pauseSpeaking();
            Log.d(TAG, "pauseSpeaking OK");
        }
    }

    public void resume()
    {
        if (null == m_oTts)
            Log.d(TAG, "resumeSpeaking fail. m_oTts is null.");
        else {
            m_oTts.resumeSpeaking();
            Log.d(TAG, "resumeSpeaking OK");
        }
    }

    // 合成回调监听。
    private class SynthesizerListenerEx implements SynthesizerListener {
        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            // Logged in the form "percent,begin,end,info".
            String strInfo =    Integer.toString(percent) + "," +
                    Integer.toString(beginPos) + "," +
                    Integer.toString(endPos) + "," + info;
            Log.d(TAG, "onBufferProgress:" + strInfo);
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (null == error)
                Log.d(TAG, "onCompleted:");
            else {
                Log.d(TAG, "onCompleted:" + error.getErrorDescription());
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d(TAG, "onEvent");
        }

        @Override
        public void onSpeakBegin() {
            Log.d(TAG, "onSpeakBegin");
        }

        @Override
        public void onSpeakPaused() {
            Log.d(TAG, "onSpeakPaused");
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            Log.d(TAG, "onSpeakProgress");
        }

        @Override
        public void onSpeakResumed() {
            Log.d(TAG, "onSpeakResumed");
        }
    }
    //语音合成 end

    //录音 begin
    private KGAudioRecord m_KGAudioRecord = null;

    @Override
    public void OnStartRecording()
    {
        KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_START","1");
    }

    /**
     * The string variant is ignored; recorded audio arrives through the byte[] overload.
     */
    @Override
    public void OnRecordingBuffer(String strBuffer) {
    }

    /**
     * Holds the startListening result, where 0 means listening started; the nonzero initial value
     * rejects writes until a successful start.
     */
    private int m_nListeningResult = 10100;
    private void write2xf(byte[] byBuffer){
        if(null == m_oSpeechRecognizer){
            Log.e(TAG,"write audio to XF engine fail : null == m_oSpeechRecognizer");
            return ;
        }

        if(0 != m_nListeningResult)
        {
            Log.e(TAG,"write audio to XF engine fail : ErrorCode.SUCCESS != m_nListeningResult");
            return ;
        }

        //将输入数据传入识别库中
        int nResult = m_oSpeechRecognizer.writeAudio(byBuffer, 0, byBuffer.length);
        if (0 != nResult)
        {
            Log.e(TAG,String.format("nResult = %d",nResult));
        }
        else
        {
            Log.e(TAG,"write audio to XF engine OK.");
        }
    }

    @Override
    public void OnRecordingBuffer(byte[] byBuffer)
    {
        // Audio is forwarded only while recognition is on and no recorder error has occurred.
        if (!m_bFoundErr && m_bRecognize)
            write2xf(byBuffer);
    }

    @Override
    public void OnError(int nErr)
    {
        // Only the first error of a session is reported; the flag blocks later errors until the
        // next DoSpeechRecognize.
        if (!m_bFoundErr) {
            m_bFoundErr = true;
            KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_ERROR", "" +nErr);
        }
    }

    @Override
    public void OnEndRecording(long lastTime)
    {
        // The end message is skipped if the session had an error; lastTime is sent as a decimal
        // string.
        if (!m_bFoundErr)
            KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_END",Long.toString(lastTime));
    }
    //录音 end
}
