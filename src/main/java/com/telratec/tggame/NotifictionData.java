/*
 * Keeps a list of scheduled notifications, held in memory only and sorted by time, in one shared
 * static instance. Step is meant to be called repeatedly: it gathers the entries due at or before
 * now, hands each to NotificationSender.Instance and removes it. Any exception ends the pass, and
 * its text is stored in MainActivity.szLastError.
 */
package com.telratec.tggame;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class NotifictionData
{
	public static NotifictionData Instance = new NotifictionData();
	
	public class Not_Data implements Comparable
	{
		public Not_Data(String _id, long _time, String _title, String _text, boolean _Sound, boolean _Vibrate)
		{
			m_lnTime = _time;
			m_szTitle = _title;
			m_szText = _text;
			m_bSound = _Sound;
			m_bVibrate = _Vibrate;
			m_szId = _id;
		}
		
		public String m_szId = "null";
		public long m_lnTime = 0;
		public String m_szTitle;
		public String m_szText;
		public boolean m_bSound = true;
		public boolean m_bVibrate = true;
		
		@Override
		public int compareTo(Object o) 
		{
			//升序
			Not_Data s = (Not_Data)o;
	        return (m_lnTime > s.m_lnTime ? 1 : (m_lnTime < s.m_lnTime ? -1 : 0));
		}
	}
	
	private ArrayList<Not_Data> m_lsDatas = new ArrayList<Not_Data>();
	
	public void AddNotifiction(String _id, long _time, String _title, String _text, boolean _Sound, boolean _Vibrate)
	{
		Not_Data data = new Not_Data(_id, _time, _title, _text, _Sound, _Vibrate);
		m_lsDatas.add(data);
		
		Log.i("tvg-log", "Add notification, currenttime: " + String.format("%d", System.currentTimeMillis()) );
		Log.i("tvg-log", "Add notification, currentadd: " + String.format("%d", _time) );
		
		Collections.sort( m_lsDatas );
	}
	
	/**
	 * Removes every entry with this id; walking from the end keeps the remaining indexes valid
	 * after each remove.
	 */
	public void DelNotifiction(String szId)
	{
		Log.i("tvg-log", "Begin del notification, id: " + szId );
		int nIndex = m_lsDatas.size()-1;
		while( nIndex>= 0)
		{
			Not_Data nty = m_lsDatas.get( nIndex );
			if( nty.m_szId.equals(szId) )
			{
				Log.i("tvg-log", "Found one, idx: " + nIndex + ", text: " + nty.m_szText );
				m_lsDatas.remove(nIndex);
			}
			nIndex--;
		}
	}
	
	public void DelNotification()
	{
		m_lsDatas.clear();
	}
	
	public void Step()
	{
		if( m_lsDatas.size() == 0 )
		{
			return;
		}
		
		try
		{
			ArrayList<Not_Data> lstAction = new ArrayList<Not_Data>();
			//收集待执行的闹铃
			for(int i = 0; i < m_lsDatas.size(); i++)
			{
				Not_Data data = m_lsDatas.get(i);
				// The clock is read again for each entry, so an entry can fall due partway through
				// a pass.
				if( data.m_lnTime <= System.currentTimeMillis() )
				{
					//当前时间已经超过要待执行的闹铃时间了，那么这个闹铃就该执行了
					lstAction.add(data);
				}
			}
			
			//开始执行闹铃动作，并删除掉
			for( int i = 0; i < lstAction.size(); i++ )
			{
				Not_Data data = lstAction.get(i);
				NotificationSender.Instance.SendNotification( data.m_szId, data.m_szTitle, data.m_szText, data.m_bSound, data.m_bVibrate );
				// Removes that same object; if a send throws, that entry and the later due ones
				// stay in the list for the next Step.
				m_lsDatas.remove(data);
			}
		}
		catch( Exception e )
		{
			MainActivity.szLastError = e.toString();
		}
	}
}
