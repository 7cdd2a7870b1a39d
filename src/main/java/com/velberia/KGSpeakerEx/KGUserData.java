/*
 * A process-wide singleton holding what the KGAudioAPI init methods chose: an engine type, a Unity
 * object and method name, and a speech callback object. Its members are plain getters and setters
 * with no locking, and every value stays until it is overwritten.
 */
package com.velberia.KGSpeakerEx;

import com.velberia.KGSpeakerEx.CallBack.IKGSpeechCallBack;

/**
 * @brief KGUserData
 * 用户数据管理单例模式类
 */
public class KGUserData
{
	private static KGUserData m_instance = null;
	
	/**
	 * Stays 0 until an init method stores 1 or 2.
	 */
	private int    m_GameEnginTypes = 0;
	/**
	 * Set only on the type 1 route; stays null otherwise.
	 */
	private String m_strUnityObj = null;
	private String m_strUnityFunName = null;
	
	/**
	 * Set only on the type 2 route; the type 1 route leaves it unchanged.
	 */
	private IKGSpeechCallBack m_IKGSpeechCallBack = null;

    public static KGUserData getInstance(){
    	
    	if ( m_instance == null){
    		synchronized(KGUserData.class){
    			if ( m_instance == null ){
    				m_instance = new KGUserData();
    			}
    		}
    	}
    	
        return m_instance;
    }

    public int GetGameEnginTypes( ){
    	
    	return m_GameEnginTypes;
    }
    
    public void SetGameEnginTypes(int types ){
    	
    	m_GameEnginTypes = types;
    }
    
    public String GetUnityObj(){
    	
    	return m_strUnityObj;
    }
    
    public void SetUnityObj(String strUnityObj ){
    	
    	m_strUnityObj = strUnityObj;
    }
    
    public String GetUnityFunName(){
    	
    	return m_strUnityFunName;
    }
    
    public void SetUnityFunName(String strFunName )
    {
    	m_strUnityFunName = strFunName;
    }
    
    public void SetKGSpeechCallBack( IKGSpeechCallBack callBack )
    {
    	m_IKGSpeechCallBack = callBack;
    }
    
    public IKGSpeechCallBack GetKGSpeechCallBack()
    {
    	return m_IKGSpeechCallBack;
    }
}
