/*
 * A process-wide singleton that guards one KGXF speech object with an init flag. InitXF must
 * succeed before the recognition and synthesis methods do anything; before that, and after UnInit,
 * those calls return without effect. Recognized text and A2T file results come back through the
 * callback methods and are forwarded as KGCallBack messages.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.XF.IKGXFSdkCallback;
import com.velberia.KGSpeakerEx.Module.XF.KGXF;
import com.velberia.KGSpeakerEx.log.Logger;

/**
 * @brief KGSpeechEngin
 * 管理语音识别的类，支持科大讯飞
 * 单例模式
 */
public class KGSpeechEngin implements IKGXFSdkCallback
{
    public static final String LOG_TAG = KGSpeechEngin.class.getSimpleName();
    public static boolean DEBUG = true;

    private static KGSpeechEngin m_instance = null;
    private static Context m_Context = null;

    private String m_strAppIdXF = null;

    /**
     * Set only after KGXF.Init reports success; it blocks a second InitXF and gates the forwarding
     * methods below.
     */
    private boolean m_bXFInit = false;
    private KGXF m_KGXF = null;                     /* 注意:KGXF逻辑判断在KGSpeechEngin进行处理 */

    public static KGSpeechEngin getInstance() {
        if (m_instance == null) {
            synchronized (KGSpeechEngin.class) {
                if (m_instance == null) {
                    m_instance = new KGSpeechEngin();
                }
            }
        }
        return m_instance;
    }

    /**
     * KGXF is created here, before any init, so SetRecognize can reach it at any time.
     */
    public KGSpeechEngin() {
        m_KGXF = new KGXF();
    }

    /**
     * 必须先调用此接口进行初始化，必须先初始化获取权限才可调用相关功能接口
     *
     * @param context - 程序上下文
     */
    public boolean InitXF(Context context, int recordModel, String strAppIdXF, String strTTsParam) {
        boolean bRet = false;

        //context为空或已初始化时不再初始化
        if (context == null || m_bXFInit) {
            Logger.logWarning(LOG_TAG, "Context is null!");
            return bRet;
        }

        m_Context = context;
        m_strAppIdXF = strAppIdXF;

        //初始化科大讯飞模块
        try {
            // An exception from KGXF.Init is caught and logged, leaving the flag false and the
            // method returning false.
            bRet = m_KGXF.Init(m_Context, recordModel, this ,m_strAppIdXF, strTTsParam);
            if (bRet) {
                Logger.logInfo(LOG_TAG, "InitXF init success!");
                m_bXFInit = true;
            }
        } catch (Exception e) {
            Logger.logInfo(LOG_TAG, "InitXF init failure!");
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * 提供对应反初始化接口
     */
    public void UnInit() {
        // m_Context is set by any InitXF call that passed its checks, even a failed one, so this
        // only filters calls made before any attempt.
        if (m_Context == null) {
            Logger.logWarning(LOG_TAG, "SDK haven't been Init!");
            return;
        }

        if (m_bXFInit) {
            //反初始化科大讯飞模块
            m_KGXF.UnInit();
            m_bXFInit = false;
        }
    }

    /**
     * 使用在线语音识别，需要先进行初始化
     */
    public void DoSpeechRecognize() {
        if (m_bXFInit) {
            m_KGXF.DoSpeechRecognize();
        }
    }

    /**
     * 结束语音识别接口
     */
    public void SpeechFinish() {
        if (m_bXFInit) {
            m_KGXF.SpeechFinish();
        }
    }

    /**
     * 语音合成播放，需要先进行初始化
     *
     * @param strText - 播放的文本内容
     */
    public void Play(String strText) {
        if (m_bXFInit) {
            m_KGXF.Play(strText);
        }
    }

    /**
     * 取消合成
     */
    public void Cancel() {
        if (m_bXFInit) {
            m_KGXF.Cancel();
        }
    }

    /**
     * 暂停合成
     */
    public void pause() {
        if (m_bXFInit) {
            m_KGXF.pause();
        }
    }

    /**
     * 恢复合成
     */
    public void resume() {
        if (m_bXFInit) {
            m_KGXF.resume();
        }
    }

    /** 
     * 是否使用识别模块
     * @param bRecognize
     */
    public void SetRecognize( boolean bRecognize )
    {
    	// Unlike the other forwarding methods this one is not gated by the init flag and goes
    	// straight to KGXF.
    	m_KGXF.SetRecognize(bRecognize);
    }
    
    /**
     * IKGXFSdkCallback接口回调函数
     * 语音识别结果回调函数
     *
     * @param strText - 识别文本
     */
    @Override
    public void OnGetText(String strText) {
        Logger.logWarning(LOG_TAG, "SDK OnGetText:" + strText);
        // The recognized text is forwarded unchanged under the MODULE_XF_GET_TEXT key.
        KGCallBack.KGSendMessage("MODULE_XF_GET_TEXT", strText);
    }

    @Override
    public void OnRecvFileA2T(String strFile) {
         Logger.logWarning(LOG_TAG, "SDK OnGetAudioFileA2T:" + strFile);
         KGCallBack.KGSendMessage("MODULE_XF_A2T_FILE", strFile);
    }

}
