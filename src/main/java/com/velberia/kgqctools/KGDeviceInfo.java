/*
 * Gathers identifiers and environment details for the running device through Android system
 * services: telephony ids, the Wi-Fi MAC and IP, screen size, the app version and a network-type
 * label. Most getters that take a context return an empty string or -1 when it is null, and
 * several catch failures from the services and return that default. getKGNetWorkType chains
 * getNetWorkType, getNetworkClass and getProvidersName, which reads the subscriber id through
 * getImsi. The class holds no state, so every call queries the services afresh.
 */
package com.velberia.kgqctools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/**
 * 金山开平设备信息类
 *@note 获取设备Id
 *  [1] 方法一：先尝试直接通过TelephonyManager获取设备Id 
 *  [2] 方法二：TelephonyManager获取的设备Id为空则取Mac地址作为设备Id 
 */
public class KGDeviceInfo {

	/**
	 * Internal categories produced by getNetWorkType and turned into labels by getKGNetWorkType;
	 * WIFI and WAP are set from the connection itself, the others from the telephony type.
	 */
	private static final int NETWORK_CLASS_UNKNOWN = 0;
	private static final int NETWORK_CLASS_2_G = 1;
	private static final int NETWORK_CLASS_3_G = 2;
	private static final int NETWORK_CLASS_4_G = 3;
	private static final int NETWORK_CLASS_WIFI = 4;
	private static final int NETWORK_CLASS_WAP = 5;

    /**
     * Codes compared against the value of TelephonyManager.getNetworkType in getNetworkClass.
     */
    public final static int NETWORK_TYPE_UNKNOWN = 0; // Current network is unknown
    public final static int NETWORK_TYPE_GPRS = 1; // Current network is GPRS
    public final static int NETWORK_TYPE_EDGE = 2; // Current network is EDGE
    public final static int NETWORK_TYPE_UMTS = 3; // Current network is UMTS
    public final static int NETWORK_TYPE_CDMA = 4; // Current network is CDMA: Either IS95A or IS95B
    public final static int NETWORK_TYPE_EVDO_0 = 5; // Current network is EVDO revision 0
    public final static int NETWORK_TYPE_EVDO_A = 6; // Current network is EVDO revision A
    public final static int NETWORK_TYPE_1xRTT = 7; // Current network is 1xRTT
    public final static int NETWORK_TYPE_HSDPA = 8; // Current network is HSDPA
    public final static int NETWORK_TYPE_HSUPA = 9; // Current network is HSUPA
    public final static int NETWORK_TYPE_HSPA = 10; // Current network is HSPA
    public final static int NETWORK_TYPE_IDEN = 11; // Current network is iDen
    public final static int NETWORK_TYPE_EVDO_B = 12; // Current network is EVDO revision B
    public final static int NETWORK_TYPE_LTE = 13; // Current network is LTE
    public final static int NETWORK_TYPE_EHRPD = 14; // Current network is eHRPD
    public final static int NETWORK_TYPE_HSPAP = 15; // Current network is HSPA+
	
	/**
	 * 
	 * @return 	 返回设备Id
	 */
	public static String getDeviceId(Context context) {

		String tmGeviceId = "";
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return tmGeviceId;
		}

		/*** 方法一：先尝试直接通过TelephonyManager获取设备Id ***/
		try {
			// If this throws, tmGeviceId stays "" and the MAC fallback below still runs.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tmGeviceId = tm.getDeviceId();
		} catch (RuntimeException e) {
			Log.w("KGQcTools", "Couldn't retrieve DeviceId for : " + context.getPackageName(), e);
		}

		/*** 方法二：取Mac地址作为设备Id ***/
		if (TextUtils.isEmpty(tmGeviceId)) {
			// TextUtils.isEmpty treats both null and "" as empty, so a missing telephony id falls
			// back to the MAC, which may itself be "" or null.
			tmGeviceId = getMac(context);
		}

		return tmGeviceId;
	}

	/**
	 * 
	 * @return 	获取Mac地址+Device Id
	 */
	public static String getDeviceIdEx(Context context) {

		// Unlike getDeviceId, which returns one of the two values, this joins the telephony id and
		// the MAC into a single string.
		String tmGeviceId = "";
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return tmGeviceId;
		}

	
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The MAC is appended directly, with no separator; a null id or MAC adds nothing. If
			// getDeviceId throws, the MAC is never added and the empty string is returned.
			String strDeviceId = tm.getDeviceId();
			String strMac = getMac(context);
			tmGeviceId = (strDeviceId == null ? "" : strDeviceId) + (strMac == null ? "" : strMac);
		} catch (RuntimeException e) {
			Log.w("KGQcTools", "Couldn't retrieve DeviceId for : " + context.getPackageName(), e);
		}

		return tmGeviceId;
	}
	
	
	/**
	 * 
	 * @return 	返回IMEI
	 */
	public static String getImei(Context context) {

		// Returns "" for a null context or a failed lookup, but null when the service reports no
		// id, so callers must handle both.
		String strImei = "";
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return strImei;
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// It will return null if device id is not available.
			strImei = tm.getDeviceId();
		} catch (RuntimeException e) {
			Log.w("KGQcTools", "Couldn't retrieve DeviceId for : " + context.getPackageName(), e);
		}

		return strImei;
	}

	
	/**
	 * 
	 * @return 	返回IMSI
	 */
	public static String getImsi(Context context) {

		// Returns "" for a null context or a thrown exception, otherwise whatever getSubscriberId
		// gives; getProvidersName matches this value by prefix.
		String strImsi = "";
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return strImsi;
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Retrieves the unique subscriber ID, for example, the IMSI for a GSM phone.
			strImsi = tm.getSubscriberId();
		} catch (RuntimeException e) {
			Log.w("KGQcTools", "Couldn't retrieve DeviceId for : " + context.getPackageName(), e);
		}

		return strImsi;
	}
	
	
	/**
	 * 
	 * @return 	返回ICCID(Integrated circuit card identity)
	 */
	public static String getIccid(Context context) {

		// Returns "" for a null context or a thrown exception, otherwise the SIM serial number as
		// reported.
		String strIccid = "";
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return strIccid;
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Retrieves ICCID
			strIccid = tm.getSimSerialNumber();
		} catch (RuntimeException e) {
			Log.w("KGQcTools", "Couldn't retrieve DeviceId for : " + context.getPackageName(), e);
		}

		return strIccid;
	}
	
	
	
	/**
	 * 
	 * @return 	返回Mac地址
	 */
	public static String getMac(Context context) {

		String strMac = "";
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return strMac;
		}

		/*** 取Mac地址作为设备Id ***/
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			strMac = info.getMacAddress();
		} catch (Exception ex) {
			Log.w("KGQcTools", "Couldn't retrieve Mac for  : " + context.getPackageName(), ex);
		}

		return strMac;
	}
	
	
	/**
	 * @Description	获取手机型号
	 * @return 		Build.MODEL
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * @Description	获取系统版本
	 * @return 		Build.VERSION.RELEASE
	 */
	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}
	
	
	/**
	 * @Description	获取屏幕宽度
	 * @return 		返回屏幕宽度 
	 */
	public static int getScreenWidth(Context context) {
		// Returns -1 for a null context or a missing WindowManager, otherwise the default
		// display's width in pixels.
		int nWidth = -1;
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return nWidth;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE );
		if (null == wm) {
			Log.w("KGQcTools", "WindowManager is null! ");
		} else {
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			nWidth = outMetrics.widthPixels;
		}

		return nWidth;
	}

	
	/**
	 * @Description	获取屏幕高度
	 * @return 		返回屏幕高度 
	 */
	public static int getScreenHeight(Context context) {
		// Mirrors getScreenWidth but reads heightPixels; -1 marks the same failure cases.
		int nHeight = -1;
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return nHeight;
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE );
		if (null == wm) {
			Log.w("KGQcTools", "WindowManager is null! ");
		} else {
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			nHeight = outMetrics.heightPixels;
		}

		return nHeight;
	}
	
	
	/**
	 * @Description	获取平台名
	 * @return 		"android" 
	 */
	public static String getPlatform() {
		return "android";
	}
	
	
	/**
	 * @Description	App版本号
	 * @return  	返回App版本号
	 */
	public static String getPackageVersion(Context context) {
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return "";
		}

		// getPackageInfo returns null when the package manager is missing or the lookup fails, and
		// that case maps to "".
		PackageInfo packInfo = getPackageInfo(context);
		return packInfo == null ? "" : packInfo.versionName;
	}
	
	
	/**
	 * @Description	获取Ip地址
	 * @return  	返回Ip地址
	 */
    public static String getIpAddress(Context context) {   
        WifiManager wifimanage =(WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
        String s;
        // When Wi-Fi is off, the literal four-letter string "null" is returned, not a null
        // reference.
        if (!wifimanage.isWifiEnabled()) { 
            s = "null"; 
        } else {
            WifiInfo wifiInfo = wifimanage.getConnectionInfo();  
            int nIP = wifiInfo.getIpAddress();
            s = String.valueOf(nIP & 0xff)+"."+(nIP>>8 & 0xff)+"."+(
                nIP>>16 & 0xff)+"."+(nIP>>24 & 0xff); 
        }
        
        return s;
    }


    /**
     * @Description	获取网络类型"(Wifi、Wap、Mobile2G_/3G_/4G_+运营商号码、MobileUnknow、Unknow)"
     * @return 		对应字符串 
     */
	public static String getKGNetWorkType(Context context) {
		// Example: a connected mobile network of a 3G type with an IMSI beginning 46001 gives
		// "Mobile3G_10010"; the same network with an unmatched IMSI gives "MobileUnknow".
		int nType = getNetWorkType(context);
		String strNetType;

		// This switch picks the base label; the Wifi, Wap and Unknow labels are final after it.
		switch (nType) {
		case NETWORK_CLASS_2_G:
			strNetType = "Mobile2G_";
			break;
		case NETWORK_CLASS_3_G:
			strNetType = "Mobile3G_";
			break;
		case NETWORK_CLASS_4_G:
			strNetType = "Mobile4G_";
			break;
		case NETWORK_CLASS_WIFI:
			strNetType = "Wifi";
			break;
		case NETWORK_CLASS_WAP:
			strNetType = "Wap";
			break;
		case NETWORK_CLASS_UNKNOWN:
		default:
			strNetType = "Unknow";
			break;
		}

		// Only the mobile classes get the operator number appended. An empty provider replaces the
		// whole label rather than leaving a bare prefix such as "Mobile2G_".
		switch (nType) {
		case NETWORK_CLASS_2_G:
		case NETWORK_CLASS_3_G:
		case NETWORK_CLASS_4_G:
			final String strProvidersName = getProvidersName(context);
			if (strProvidersName.isEmpty()) {
				strNetType = "MobileUnknow";
			} else {
				strNetType += strProvidersName;
			}
			break;
		default:
			break;
		}

		return strNetType;
	} 
	
	
    /**
     * @Description	获取网络类型
     * @return 		返回网络类型 
     */
    public static int getNetWorkType(Context context) {
        // Any failure, such as a missing service, is logged and leaves NETWORK_CLASS_UNKNOWN;
        // having no connected active network gives the same result.
        int NetWorkType = NETWORK_CLASS_UNKNOWN;

        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // 判断是否有网络连接
            if (networkInfo != null && networkInfo.isConnected()){ 
                // Type names are compared case-insensitively; a connected network that is neither
                // WIFI nor MOBILE stays UNKNOWN.
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    NetWorkType = NETWORK_CLASS_WIFI;
                } else if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") ) {   
                    // On a mobile connection, a non-empty default proxy host is classed as WAP and
                    // skips the telephony type lookup.
                    final String proxyHost = Proxy.getDefaultHost();
                    
                    if (!TextUtils.isEmpty(proxyHost)) {
                        NetWorkType = NETWORK_CLASS_WAP;
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        NetWorkType = getNetworkClass(telephonyManager.getNetworkType());
                    }
                }
            }      
        } catch (Exception e) {
            Log.e("KGQcTools", e.toString());  
        }

        return NetWorkType;
    }
    
    
    /**
     * 根据IMSI前缀获取运营商号码
     * @param context
     * @return 运营商号码，无法识别时返回空字符串
     */
    public static String getProvidersName(Context context) {
        String strProvidersName = "";
        // A null IMSI makes startsWith throw inside the try; the empty catch then leaves the ""
        // result, which getKGNetWorkType turns into MobileUnknow.
        String strImsi = getImsi(context);

        try {

            final String strPrex0 = "46000";
            final String strPrex1 = "46002";

            // The two prefixes map to the same number; because every prefix tested is a distinct
            // five-digit string, the order of the checks does not change the result.
            if (strImsi.startsWith(strPrex0) || strImsi.startsWith(strPrex1)) {
                // 中国移动
                strProvidersName = "10086";
            } else if (strImsi.startsWith("46001")) {
                // 中国联通
                strProvidersName = "10010";
            } else if (strImsi.startsWith("46003")) {
                // 中国电信
                strProvidersName = "10000";
            }
        } catch (Exception e) {
        }

        return strProvidersName;
    }



	/**
	 * 获取PackageInfo对象实例
	 * @return PackageInfo对象实例
	 */
	private static PackageInfo getPackageInfo(Context context) {
		// Returns null for a null context, a null package manager, a package name that cannot be
		// found, or any runtime exception during the lookup.
		if (null == context) {
			Log.w("KGQcTools", "context is null! ");
			return null;
		}

		PackageManager pm = context.getPackageManager();
		if (pm == null)
			return null;

		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			Log.v("KGQcTools", "Failed to find PackageInfo for current App : " + context.getPackageName());
		} catch (RuntimeException e2) {
		}

		return info;
	}
	
	
	/**
	 * Groups codes into 2G, 3G and 4G classes; e.g. NETWORK_TYPE_HSPAP (15) gives
	 * NETWORK_CLASS_3_G, and any code not listed, such as 0 or 20, gives NETWORK_CLASS_UNKNOWN.
	 */
	private static int getNetworkClass(int networkType) {
	    switch (networkType) {
        case NETWORK_TYPE_GPRS:
        case NETWORK_TYPE_EDGE:
        case NETWORK_TYPE_CDMA:
        case NETWORK_TYPE_1xRTT:
        case NETWORK_TYPE_IDEN:
            return NETWORK_CLASS_2_G;
	        
        case NETWORK_TYPE_UMTS:
        case NETWORK_TYPE_EVDO_0:
        case NETWORK_TYPE_EVDO_A:
        case NETWORK_TYPE_HSDPA:
        case NETWORK_TYPE_HSUPA:
        case NETWORK_TYPE_HSPA:
        case NETWORK_TYPE_EVDO_B:
        case NETWORK_TYPE_EHRPD:
        case NETWORK_TYPE_HSPAP:
            return NETWORK_CLASS_3_G;
            
       case NETWORK_TYPE_LTE:
            return NETWORK_CLASS_4_G;
        default:
            return NETWORK_CLASS_UNKNOWN;
	    }
	}
}
