package com.syverio.client.api.callback;

/** Handed to a channel's share; the jinshanhaiwai channel calls none of it. */
public interface ShareCallBack {
}
