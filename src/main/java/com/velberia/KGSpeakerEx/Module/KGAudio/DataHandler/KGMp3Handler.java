/*
 * Encodes recorded PCM to MP3 through the shared LAME singleton instead of Speex. Init validates
 * its arguments like the parent does, opens the output file, sizes an MP3 output buffer and
 * initialises LAME. PushData encodes and appends only in file mode. UnInit first flushes the
 * frames LAME still holds into the file, then closes the file and shuts LAME down. All three
 * handler methods are overridden and use this class's own fields, which hide the parent's fields
 * of the same names.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGLameMp3;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGMp3Handler extends  KGAudioHandler{
    private static final String TAG = KGAudioRecord.class.getSimpleName();

    /**
     * These three fields hide the parent's fields of the same names; only this class's methods
     * read them.
     */
    protected FileOutputStream m_outBuffer = null;
    protected IAudioRecordCallback m_audioRecordCallback = null;
    protected int m_Module = -1;
    /**
     * Set only after LAME init succeeds; it guards the flush and the close in UnInit.
     */
    private boolean m_bInitLameMp3 = false;

    /**
     * MP3 output buffer, reused by every encode and by the final flush.
     */
    byte[] m_byMp3Buffer = null;

    @Override
    public boolean Init(int nModel,IAudioRecordCallback audioRecordCallback,String fileFullName) {
        boolean ReturnValue = false;
        if (null == audioRecordCallback)
        {
            Log.e(TAG,"audioRecordCallback is null!");
        }
        else if (KGAudioSetting.DATA_HANDLER_BUFFER != nModel && KGAudioSetting.DATA_HANDLER_FILE != nModel
                && KGAudioSetting.DATA_HANDLER_FILE_BUFFER != nModel)
        {
            Log.e(TAG,"nModel is illegal!");
        }
        else
        {
            if (KGAudioSetting.DATA_HANDLER_BUFFER != nModel)
            {
                if (null == fileFullName || fileFullName.equals(""))
                {
                    Log.e(TAG,"fileFullName is null or empty!");
                    return false;
                }

                try {
                    m_outBuffer = new FileOutputStream(fileFullName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            m_Module = nModel;
            m_audioRecordCallback = audioRecordCallback;

            // Sized as 7200 + 1.25 × BUFFER_SIZE, the usual LAME worst-case output bound; with a
            // BUFFER_SIZE of 2048 this is 9760 bytes.
            m_byMp3Buffer = new byte[(int) (7200 + (KGAudioSetting.BUFFER_SIZE * 1.25))];

            try
            {
                // Input and output rates are the same, so no resampling takes place; LAME is
                // initialised even in buffer mode, where no file exists.
                KGLameMp3.getInstance().init(KGAudioSetting.getSamplingRate(), KGAudioSetting.DEFAULT_LAME_IN_CHANNEL,
                        KGAudioSetting.getSamplingRate(), KGAudioSetting.DEFAULT_LAME_MP3_BIT_RATE, KGAudioSetting.DEFAULT_LAME_MP3_QUALITY);
            }
            catch (Exception e)
            {
                // On failure Init returns false with the mode, callback and any opened file
                // already set; the flag stays false, so UnInit only closes the file.
                return ReturnValue;
            }
            m_bInitLameMp3 = true;
            ReturnValue =  true;
        }
        return ReturnValue;
    }

    @Override
    public void UnInit() {
        // The flush needs both a file and an initialised encoder; it writes out the final frames
        // LAME has buffered.
        if (null != m_outBuffer && m_bInitLameMp3)
        {
            int nBufferSize = KGLameMp3.getInstance().flush(m_byMp3Buffer);
            if (nBufferSize > 0)
            {
                try {
                    m_outBuffer.write(m_byMp3Buffer, 0, nBufferSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The file is closed only after the flushed tail has been written.
        if (null != m_outBuffer)
            try {
                m_outBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        // Resetting the flag stops a second UnInit from closing LAME again.
        if (m_bInitLameMp3) {
            KGLameMp3.getInstance().close();
            m_bInitLameMp3 = false;
        }
    }

    @Override
    public void PushData(byte[] byBuffer,int nLen) {
        // Without a file nothing is encoded, and only file mode is handled below, so
        // file-plus-buffer mode neither encodes nor calls the callback.
        if (null != byBuffer && nLen > 0 && null != m_outBuffer && -1 != m_Module) {

            try {
                if (KGAudioSetting.DATA_HANDLER_FILE == m_Module) {
                    short[] buffer = new short[nLen / 2];
                    ByteBuffer.wrap(byBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
                    // The same samples are passed as left and right, with nLen/2 as the sample
                    // count, so 2048 bytes give 1024 samples per channel.
                    int nRealLen = KGLameMp3.getInstance().encode(buffer,buffer,nLen / 2,m_byMp3Buffer);
                    // A result of zero or less is logged and nothing is written.
                    if (nRealLen <= 0)
                    {
                        Log.e(TAG,"Lame encoded size: " + nRealLen);
                    }
                    else
                        m_outBuffer.write(m_byMp3Buffer,0,nRealLen);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
