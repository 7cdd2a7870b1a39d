/*
 * Records mono 16-bit PCM from the microphone on a background thread and feeds each chunk to a
 * data handler chosen by the record model. Volume goes out through KGCallBack and lifecycle events
 * through the IAudioRecordCallback. startRecording picks the target file, opens the AudioRecord,
 * sets the recording flag and starts the thread; stopRecording clears the flag, waits for the
 * thread to end, then releases the AudioRecord. The flag is the only signal between the caller's
 * thread and the recording thread, and the elapsed time the thread writes is read only after it
 * ends.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.content.Context;
import android.media.AudioRecord;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.IDataHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGAudioHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGMp3Handler;
import com.velberia.KGSpeakerEx.Util.KGVolumeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description：录音
 */
public class KGAudioRecord {
    private static final String TAG = KGAudioRecord.class.getSimpleName();
    private Thread m_RecordingThread = null;
    private AudioRecord m_AudioRecord = null;
    /**
     * Volatile so that the loop on the recording thread sees stopRecording's write of false.
     */
    private volatile boolean m_IsRecording = false;
    private byte[] m_AudioData = null;
    private int m_RecordModel = 0;
    private IAudioRecordCallback m_AudioRecordCallback = null;
    // save audio to file
    private String m_FilePath = null;
    private Context m_context = null;
    /**
     * Milliseconds from thread start to thread end, reset to 0 when the thread starts; passed to
     * OnEndRecording.
     */
    private long m_lLastElapsedTime = 0;

    /**
     * Valid models are 1 to 4 (RECORD_FILE to RECORD_FILE_TO_MP3). With a null context or an
     * out-of-range model, every field keeps its default, so m_context stays null and every
     * startRecording call is refused. A null callback is accepted, since every use of it is
     * null-checked.
     */
    public KGAudioRecord(Context context, int nRecordModel, IAudioRecordCallback AudioRecordCallback) {
        if (context == null) {
            Log.e(TAG, "context is null!");
        } else if ((nRecordModel <= 0) || (nRecordModel > KGAudioSetting.RECORD_FILE_TO_MP3)) {
            Log.e(TAG, "RecordModel error!");
        } else {
            if (AudioRecordCallback == null) {
                Log.e(TAG, "audioRecordCallback is null!");
            }
            m_AudioRecordCallback = AudioRecordCallback;
            m_RecordModel = nRecordModel;
            m_context = context;
        }
    }

    @Override
    protected void finalize() {
    }

    /**
     * Returns false when a recording is already running, when no usable file can be made, or when
     * the AudioRecord fails to start; in that last case OnError reports
     * ERR_NO_PERMISSION_RECORD_AUDIO.
     */
    public boolean startRecording(String strDir, String strfileName) {
        boolean bResult = false;
        if (m_AudioRecord != null) {
            Log.e(TAG, "Recording! Plase call stopRecording function!");
        } else if (m_IsRecording) {
            Log.e(TAG, "m_IsRecording! Plase call stopRecording function!");
        } else if (m_context == null) {
            Log.e(TAG, "m_context is null!");
        } else {
            String audioFileName = null;
            // In RECORD_BUFFER mode the given name is ignored and a timestamped name is generated.
            // A file path is still made for every model.
            if (m_RecordModel != KGAudioSetting.RECORD_BUFFER) {
                /// 不是语音转文字情况下才进行设置
                if (strfileName == null) {
                    audioFileName = null;
                } else {
                    audioFileName = strfileName;
                }

            }

            File file = null;
            try {
                file = generateAudioFile(strDir, audioFileName);
                if (file == null) {
                    return bResult;
                }
            } catch (Exception e) {
                Log.e(TAG, "generateAudioFile() error", e);
                return bResult;
            }

            m_FilePath = file.getAbsolutePath();
            Log.e(TAG, String.format("record : %s", m_FilePath));

            // The system buffer is twice the read chunk. If the minimum size were 1280 bytes,
            // AudioRecord would get 2560 and each read would take up to 1280 into m_AudioData.
            m_AudioRecord = new AudioRecord(
                    KGAudioSetting.AUDIO_SOURCE,
                    KGAudioSetting.getSamplingRate(),
                    KGAudioSetting.CHANNEL_IN_CONFIG,
                    KGAudioSetting.AUDIO_FORMAT,
                    KGAudioSetting.BUFFER_SIZE * 2);
            m_AudioData = new byte[KGAudioSetting.BUFFER_SIZE];

            try {
                m_AudioRecord.startRecording();
            } catch (Exception e) {
                // Released and cleared so the next startRecording is not refused.
                m_AudioRecord.release();
                m_AudioRecord = null;
                Log.e(TAG, String.format("startRecording : error."));
                if (m_AudioRecordCallback != null) {
                    m_AudioRecordCallback.OnError(IAudioRecordCallback.ERR_NO_PERMISSION_RECORD_AUDIO);
                }
                return false;
            }
            // The flag must be true before the thread starts; otherwise its loop would exit at
            // once and report that no data was read.
            m_IsRecording = true;
            if (m_AudioRecordCallback != null) {
                m_AudioRecordCallback.OnStartRecording();
            }

            createRecordingThread();
            m_RecordingThread.start();
            bResult = true;
        }
        return bResult;
    }

    /**
     * When not recording, the AudioRecord block is skipped and only the file check runs.
     */
    public void stopRecording() {
        if (m_AudioRecord != null) {
            m_IsRecording = false;
            if (m_RecordingThread != null) {
                // Polls every 100 ms until the thread ends. This ensures the handler has been
                // uninitialised and m_lLastElapsedTime written before the AudioRecord is stopped
                // and OnEndRecording reads the time.
                while (m_RecordingThread.isAlive()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Error : ", e);
                    }
                }
            }
            // stopped
            if (m_AudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                m_AudioRecord.stop();
                m_AudioRecord.release();
                m_AudioRecord = null;
            }
            m_RecordingThread = null;
            if (m_AudioRecordCallback != null) {
                m_AudioRecordCallback.OnEndRecording(m_lLastElapsedTime);
            }
        }
        // If nothing exists at the path after recording, the path is cleared so that
        // getRecordFileName returns null.
        if (m_FilePath != null) {
            File checkFile = new File(m_FilePath);
            if (!checkFile.exists()) {
                m_FilePath = null;
            }
        }
    }

    public String getRecordFileName() {
        return m_FilePath;
    }

    public boolean isRecording() {
        return m_IsRecording;
    }

    private void createRecordingThread() {
        m_RecordingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                ThreadRun();
            }

            private void ThreadRun() {
                int nSize = 0;
                int nReadAll = 0;
                // Reset here so that a thread that returns early leaves 0 for OnEndRecording.
                m_lLastElapsedTime = 0;
                IDataHandler dataHandler = null;
                long currentTime = System.currentTimeMillis();
                // The early returns inside this try skip the elapsed-time step below, so after a
                // failed handler init or a read error the time stays 0. A caught exception still
                // falls through to that step.
                try {
                    dataHandler = CreateDataHandler(m_RecordModel);
                    if (dataHandler == null) {
                        Log.e(TAG, "Error By CreateDataHandler Call!");
                        return;
                    }

                    while (m_IsRecording) {
                        nSize = m_AudioRecord.read(m_AudioData, 0, KGAudioSetting.BUFFER_SIZE);
                        // Any negative code ends the recording. Zero is skipped and the loop reads
                        // again.
                        if (nSize < 0) {
                            Log.e(TAG, "Error reading audio data!");
                            if (m_AudioRecordCallback != null) {
                                m_AudioRecordCallback.OnError(IAudioRecordCallback.ERR_NO_PERMISSION_RECORD_AUDIO);
                            }
                            return;
                        }
                        // 录音声音检测
                        if (nSize > 0) {
                            nReadAll += nSize;
                            Log.e(TAG, String.format("read len : %d", nSize));
                            int volveLevel = KGVolumeUtil.computeVolume(m_AudioData, nSize);
                            if (volveLevel > 0) {
                                // Only positive levels are sent, as a
                                // MODULE_ON_RECORD_CHANGED_VOLUME message with the level as text.
                                KGCallBack.KGSendMessage("MODULE_ON_RECORD_CHANGED_VOLUME", String.valueOf(volveLevel));
                            }
                            // The same m_AudioData array is passed on every read, and only its
                            // first nSize bytes are valid.
                            dataHandler.PushData(m_AudioData, nSize);
                        }
                    }
                    // A stop with no bytes read at all is reported as the permission error.
                    if (nReadAll < 1) {
                        // can't record
                        if (m_AudioRecordCallback != null) {
                            m_AudioRecordCallback.OnError(IAudioRecordCallback.ERR_NO_PERMISSION_RECORD_AUDIO);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "createRecordingThread() ", e);
                } finally {
                    // Runs on every path out of the try, early returns included, so the handler is
                    // always uninitialised.
                    if (dataHandler != null) {
                        DestroyDataHandler(dataHandler);
                    }
                }
                long nowTime = System.currentTimeMillis();
                m_lLastElapsedTime = nowTime - currentTime;

            }
        });
    }

    /**
     * Maps the model to a handler. RECORD_FILE and RECORD_BUFFER use KGAudioHandler in file or
     * buffer mode; RECORD_FILE_TO_MP3 uses KGMp3Handler in file mode; any other value, such as
     * RECORD_BUFFER_FILE, uses KGAudioHandler in file-and-buffer mode. Returns null when Init
     * fails, which ends the thread before any read.
     */
    private IDataHandler CreateDataHandler(int nRecordModel) {

        IDataHandler dataHandler = null;
        boolean bInitRet = false;
        if (nRecordModel == KGAudioSetting.RECORD_FILE) {
            dataHandler = new KGAudioHandler();
            bInitRet = dataHandler.Init(KGAudioSetting.DATA_HANDLER_FILE, m_AudioRecordCallback, m_FilePath);
        } else if (nRecordModel == KGAudioSetting.RECORD_FILE_TO_MP3) {
            dataHandler = new KGMp3Handler();
            bInitRet = dataHandler.Init(KGAudioSetting.DATA_HANDLER_FILE, m_AudioRecordCallback, m_FilePath);
        } else if (nRecordModel == KGAudioSetting.RECORD_BUFFER) {
            dataHandler = new KGAudioHandler();
            bInitRet = dataHandler.Init(KGAudioSetting.DATA_HANDLER_BUFFER, m_AudioRecordCallback, m_FilePath);
        } else {
            dataHandler = new KGAudioHandler();
            bInitRet = dataHandler.Init(KGAudioSetting.DATA_HANDLER_FILE_BUFFER, m_AudioRecordCallback, m_FilePath);
        }

        if (!bInitRet) {
            return null;
        }
        return dataHandler;
    }

    private void DestroyDataHandler(IDataHandler dataHandler) {
        if (dataHandler != null) {
            dataHandler.UnInit();
        }
    }

    // Generate audio file for audio data(pcm) storage
    private File generateAudioFile(String inDir, String filename) {
        File file = null;

        if (m_context == null) {
            Log.e(TAG, "m_context is null!");
            return file;
        }
        String sampleDir = null;
        // With no directory given, files go in the SOUND_FOLDER_NAME subfolder of the app's
        // private files directory.
        if (inDir == null) {
            sampleDir = m_context.getFilesDir().getAbsolutePath();
            sampleDir = sampleDir + KGAudioSetting.SOUND_FOLDER_NAME;
        } else {
            sampleDir = inDir;
        }
        File path = new File(sampleDir);
        // Missing directories are created; if that fails, null is returned and startRecording
        // fails.
        if (!path.exists() && !path.mkdirs()) {
            Log.e(TAG, "Error failed to create_dir");
            return file;
        }

        if (filename != null) {
            file = new File(path, filename);
            // An existing file with the given name is never overwritten: null is returned and
            // startRecording fails.
            if (file.exists()) {
                Log.e(TAG, "file [" + filename + "] is not exist!");
                file = null;
            }
        } else {
            SimpleDateFormat dataFormat = new SimpleDateFormat(KGAudioSetting.DATA_FORMAT, Locale.ENGLISH);
            String currentDateandTime = dataFormat.format(new Date());
            // Names follow REC_<timestamp>.pcm; if that file exists, REC_<timestamp>_1.pcm, then
            // _2 and so on are tried until a free name is found.
            file = new File(path, KGAudioSetting.SOUND_PREFIX_NAME + currentDateandTime + KGAudioSetting.SOUND_SUFFIX_NAME);
            int iTemp = 1;
            while (file.exists()) {
                file = new File(path, KGAudioSetting.SOUND_PREFIX_NAME + currentDateandTime + "_" + String.valueOf(iTemp)
                        + KGAudioSetting.SOUND_SUFFIX_NAME);
                iTemp++;
            }
        }
        return file;
    }

}
