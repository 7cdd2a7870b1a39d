/*
 * Takes PCM chunks from the recorder, converts them to little-endian 16-bit samples and feeds them
 * to the shared Speex encoder. Depending on the mode chosen in Init, it then hands the original
 * bytes to the callback, appends newly encoded frames to an output file, or does both. PushData
 * ignores input until an Init call succeeds, and UnInit closes the file. File output tracks how
 * much of the accumulated frame data from KGSpeexDecoder.GetDecoderData() has already been copied,
 * so each write appends only the new bytes.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGSpeexDecoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Routes recorded 16-bit PCM to the Speex encoder, in modes 1 and 3 also writes the encoded frames
 * to the file, and in modes 2 and 3 passes the raw bytes back to the callback.
 */
public class KGAudioHandler implements IDataHandler{
    /**
     * The tag is the recorder's class name, so this handler's log lines share the recorder's tag.
     */
    private static final String TAG = KGAudioRecord.class.getSimpleName();

    protected FileOutputStream m_outBuffer = null;
    protected IAudioRecordCallback m_audioRecordCallback = null;
    /**
     * -1 means not yet initialised, and PushData drops all input while it holds this value.
     */
    protected int m_Module = -1;
    // End of the encoder's buffer already written to the file; earlier frames are not this file's.
    protected int m_fileDataEnd = 0;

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
            // Only buffer mode works without a file; file mode and file-plus-buffer mode both need
            // a non-empty path.
            if (KGAudioSetting.DATA_HANDLER_BUFFER != nModel)
            {
                if (null == fileFullName || fileFullName.equals(""))
                {
                    Log.e(TAG,"fileFullName is null or empty!");
                    return false;
                }

                try {
                    m_outBuffer = new FileOutputStream(fileFullName);
                    // The offset is snapshotted right after the stream opens, so frames that were
                    // already in the accumulated data never reach this file.
                    m_fileDataEnd = KGSpeexDecoder.GetDecoderData().length;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Mode and callback are stored only after validation and file opening succeed, so a
            // failed Init leaves both unchanged.
            m_Module = nModel;
            m_audioRecordCallback = audioRecordCallback;
            ReturnValue = true;
        }
        return ReturnValue;
    }

    @Override
    public void UnInit() {
        // In buffer mode no stream was opened, so there is nothing to close.
        if (null != m_outBuffer)
            try {
                m_outBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void PushData(byte[] byBuffer,int nLen) {
        // A null buffer, a length of zero or less, or an uninitialised handler makes the call a
        // no-op.
        if (null != byBuffer && nLen > 0 && -1 != m_Module)
        {
            Log.d("KGAudioHandler", String.format("in KGAudioHandler. m_Module = %d", m_Module));
            if (KGAudioSetting.DATA_HANDLER_BUFFER == m_Module) {
                // nLen bytes give nLen/2 samples, so 640 bytes become 320 shorts and an odd last
                // byte is dropped; nLen must not exceed byBuffer.length, or get throws
                // BufferUnderflowException.
                short[] buffer = new short[nLen / 2];
                ByteBuffer.wrap(byBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
                KGAudioSpeex.getInstance().EncodeEx(buffer);
                // The callback receives the whole array, not just its first nLen bytes.
                m_audioRecordCallback.OnRecordingBuffer(byBuffer);
            }
            // File output also needs the stream that Init opened.
            if (KGAudioSetting.DATA_HANDLER_FILE == m_Module && null != m_outBuffer) {
                short[] buffer = new short[nLen / 2];
                ByteBuffer.wrap(byBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
                KGAudioSpeex.getInstance().EncodeEx(buffer);
                WriteNewFrames();
            }
            if (KGAudioSetting.DATA_HANDLER_FILE_BUFFER == m_Module && null != m_outBuffer)
            {
                short[] buffer = new short[nLen / 2];
                ByteBuffer.wrap(byBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
                KGAudioSpeex.getInstance().EncodeEx(buffer);
                WriteNewFrames();
                m_audioRecordCallback.OnRecordingBuffer(byBuffer);
            }
        }
    }

    // Appends the frames encoded since the last write, each as a little-endian 16-bit length then
    // its bytes, which is the form KGAudioTrack.playAudio(String) reads.
    private void WriteNewFrames() {
        byte[] data = KGSpeexDecoder.GetDecoderData();
        // Bytes are written only when the data has grown; if it is the same length or shorter,
        // nothing is written.
        if (data.length > m_fileDataEnd) {
            try {
                m_outBuffer.write(data, m_fileDataEnd, data.length - m_fileDataEnd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The offset moves even when the write fails, so lost bytes are skipped rather than
        // retried; for example, an offset of 100 and data of length 160 write 60 bytes from index
        // 100 and leave the offset at 160.
        m_fileDataEnd = data.length;
    }
}
