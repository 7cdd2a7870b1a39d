package com.obdetix.log;

import android.util.Log;

import com.obdetix.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 本地日制输出
 * 
 */
public class KLog {

	private static final String TAG = "KingSoftGameSdk";
	/**
	 * Level filtering depends on the declaration order of KSLogLevel. A call is logged only when
	 * the current level's ordinal is at least the call's level ordinal.
	 */
	private static KSLogLevel _logLevel = KSLogLevel.DEBUG;

	private static final String CLASS_NAME = KLog.class.getSimpleName();

	/**
	 * 设置日志级别
	 * 
	 * @param logLevel
	 */
	public static void setLoglevel(KSLogLevel logLevel) {
		_logLevel = logLevel;
	}

	/**
	 * DEBUG
	 * 
	 * @param categroy
	 * @param action
	 * @param log
	 */
	public static void debug(String categroy, String action, String log) {
		// Passes a null exception, so only the message text is logged.
		debug(categroy, action, log, null);
	}

	/**
	 * DEBUG
	 * 
	 * @param categroy
	 * @param action
	 * @param log
	 * @param ex
	 */
	public static void debug(String categroy, String action, String log, Exception ex) {
		if (_logLevel.ordinal() >= KSLogLevel.DEBUG.ordinal()) {
			log(KSLogLevel.DEBUG, categroy, action, log, ex);
		}
	}

	/**
	 * WARN
	 * 
	 * @param categroy
	 * @param action
	 * @param log
	 */
	public static void warn(String categroy, String action, String log) {
		warn(categroy, action, log, null);
	}

	/**
	 * WARN
	 * 
	 * @param categroy
	 * @param action
	 * @param log
	 * @param ex
	 */
	public static void warn(String categroy, String action, String log, Exception ex) {
		if (_logLevel.ordinal() >= KSLogLevel.WARN.ordinal()) {
			log(KSLogLevel.WARN, categroy, action, log, ex);
		}
	}

	/**
	 * error
	 * 
	 * @param categroy
	 * @param action
	 * @param log
	 * @param ex
	 */
	public static void error(String categroy, String action, String log, Exception ex) {
		if (_logLevel.ordinal() >= KSLogLevel.ERROR.ordinal()) {
			logError(categroy, action, log, ex);
		}
	}

	/**
	 * Used for errors. When there is a message, the stack trace goes after a CRLF; when there is
	 * none, the trace alone is used. Null text becomes an empty string. The output is
	 * "category`action`text", with each line break as "<br>".
	 */
	private static void logError(String categroy, String action, String log, Exception ex) {
		String logText = log;
		if (ex != null) {
			if (!StringUtil.isNullOrEmpty(logText)) {
				logText = new StringBuilder(logText).append("\r\n").append(getStackTrace(ex)).toString();
			} else {
				logText = getStackTrace(ex);
			}
		}

		if (categroy == null) {
			categroy = "";
		}

		if (action == null) {
			action = "";
		}

		if (logText == null) {
			logText = "";
		}

		logText = String.format("%s`%s`%s", categroy, action, logText.replace("\n", "<br>").replace("\r", ""));

		sendSystemLog(KSLogLevel.ERROR, logText);
	}

	private static void log(KSLogLevel type, String categroy, String action, String log, Exception ex) {
		String logText = log;
		if (ex != null) {
			if (!StringUtil.isNullOrEmpty(logText)) {
				logText = new StringBuilder(logText).append("\r\n").append(getStackTrace(ex)).toString();
			} else {
				logText = getStackTrace(ex);
			}
		}

		// Output is "category`action`text". For example, ("Net", "get", "timeout") gives
		// "Net`get`timeout". A null category or action becomes empty, but a null text with no
		// exception prints as "null".
		logText = String.format("%s`%s`%s", categroy == null ? "" : categroy, action == null ? "" : action,
				logText);

		sendSystemLog(type, logText);
	}

	private static void sendSystemLog(KSLogLevel type, String logText) {
		switch (type) {
		case ERROR:
			Log.e(TAG, logText);
			break;
		case WARN:
			Log.w(TAG, logText);
			break;
		case DEBUG:
			Log.d(TAG, logText);
			break;
		// Any other level produces no output.
		default:
			break;
		}
	}

	/**
	 * Prints the trace into memory and decodes it with the platform default charset.
	 */
	private static String getStackTrace(Exception ex) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		ex.printStackTrace(ps);
		return baos.toString();
	}
}
