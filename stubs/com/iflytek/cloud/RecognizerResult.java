/*
 * Stand-in for iFlytek's RecognizerResult (com.iflytek.cloud, a speech service that can't be had
 * here): one partial result as JSON text, {"sn":1,"ls":false,"ws":[{"cw":[{"w":"word"}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
