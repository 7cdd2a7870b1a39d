/*
 * Callback contract for one recording: start, end with the elapsed milliseconds, data, and errors.
 * It also holds error codes and a helper that turns a code into user-facing text.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public interface IAudioRecordCallback {
    
    // Error code
    final static int ERR_NO_PERMISSION_RECORD_AUDIO = 1001;
    final static int ERR_UNKOWN = 1000;

    public static class ErrorCodeTransform {
        //错误码转换
        public static String getDescript(int errorCode) {
            String strDesc = null;
            switch (errorCode) {
                case ERR_NO_PERMISSION_RECORD_AUDIO:
                    strDesc = "没有说话或请检查是否开启录音权限";
                    break;
                default:
                    strDesc = "未知错误";
            }
            return strDesc;
        }
    }
	void OnStartRecording();
	void OnEndRecording(long lRecordTime);
	void OnRecordingBuffer(byte[] buffer);
	void OnRecordingBuffer(String strcontent);
	void OnError(int nErr);
}
