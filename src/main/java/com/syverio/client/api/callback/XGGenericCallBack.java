package com.syverio.client.api.callback;

/** Handed to a channel's advertContent; the jinshanhaiwai channel calls none of it. */
public interface XGGenericCallBack {
}
