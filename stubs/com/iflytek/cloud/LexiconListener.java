/*
 * Stand-in for iFlytek's LexiconListener (com.iflytek.cloud, a speech service that can't be had
 * here): the outcome of a lexicon upload; error is null on success.
 */
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
