/*
 * Holds audio byte chunks in a synchronized list. Callers append copies with addNode and take them
 * out by index with removeNode, checking size first.
 */
package com.velberia.KGSpeakerEx.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @brief 线程安全的音频数据缓存列表
 */

public class KGAudioList {

    public class KGAudioNode{

        private byte[] m_Data = null;
        private int m_nSize = -1;

        /**
         * The array is cloned, so the caller may reuse its buffer after the call; nSize is stored
         * as given and is not checked against the array length.
         */
        public KGAudioNode(byte[] byData, int nSize){
            m_Data = byData.clone();
            m_nSize = nSize;
        }

        public byte[] getData(){
            return m_Data;
        }

        public int getSize(){
            return m_nSize;
        }

    }

    private List<KGAudioNode> m_AudioList = Collections.synchronizedList(new ArrayList<KGAudioNode>());

    public void addNode(byte[] byData, int nSize){
        m_AudioList.add(new KGAudioNode(byData, nSize));
    }

    /**
     * Removes and returns the node at nIndex and shifts later nodes down; an index outside
     * 0..size()-1 throws IndexOutOfBoundsException.
     */
    public KGAudioNode removeNode(int nIndex){
        return m_AudioList.remove(nIndex);
    }

    public int size(){
        return m_AudioList.size();
    }

    public void clean() { m_AudioList.clear(); }
}
