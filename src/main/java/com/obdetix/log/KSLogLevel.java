package com.obdetix.log;

/**
 * KLog's levels, least verbose first: a call is logged when the level set is at or past its own.
 */
public enum KSLogLevel {
	NONE, ERROR, WARN, DEBUG
}
