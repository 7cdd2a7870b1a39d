/*
 * Decides whether the app runs on a virtual device by reading android.os.Build fields. IsVirtualOS
 * first consults a whitelist set through SetWhilePhoneList. It then treats an x86 device as
 * virtual unless its manufacturer is on a fixed list, and a non-x86 device as virtual only when
 * one of four specific checks matches. The only state is the static key array, so
 * SetWhilePhoneList must run before IsVirtualOS for the whitelist to take effect.
 */
package com.velberia.Util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * @brief   反模拟器虚拟机检测类
 */
public class AntiEmulator {

	public final static String TAG = "AntiEmulator";
	/**
	 * Whitelist keys; while null, isWhitePhone returns false for every device.
	 */
	private static String[] mKeys = null;

	/**
	 * Splits on commas and trims each piece, so "a, b" yields keys "a" and "b"; each call replaces
	 * the previous list, and a null argument throws NullPointerException.
	 */
	public static void SetWhilePhoneList(String phones){
		mKeys = phones.split(",");
		for(int i = 0; i < mKeys.length; i++){
			mKeys[i] = mKeys[i].trim();
		}
	}

	/**
	 * Substring match: a key counts when it appears anywhere in any of the ten Build fields
	 * checked, so the key "abc" matches a MODEL of "xabcy".
	 */
	private static boolean isWhitePhone(){
		if(mKeys != null){
			for(int i = 0; i < mKeys.length; i++){
				if(Build.FINGERPRINT.contains(mKeys[i])){
					return true;
				}
				if(Build.MODEL.contains(mKeys[i])){
					return true;
				}
				if(Build.MANUFACTURER.contains(mKeys[i])){
					return true;
				}
				if(Build.BRAND.contains(mKeys[i])){
					return true;
				}
				if(Build.DEVICE.contains(mKeys[i])){
					return true;
				}
				if(Build.CPU_ABI.contains(mKeys[i])){
					return true;
				}
				if(Build.CPU_ABI2.contains(mKeys[i])){
					return true;
				}
				if(Build.ID.contains(mKeys[i])){
					return true;
				}
				if(Build.DISPLAY.contains(mKeys[i])){
					return true;
				}
				if(Build.PRODUCT.contains(mKeys[i])){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The context argument is not read; the result depends only on Build.MANUFACTURER and, for
	 * some entries, on other Build fields.
	 */
	private static boolean IsPhone(Context context)
	{
		return IsXiaoMi()
				|| IsHuaWei()
				|| IsSamsung()
				|| IsMeiZu()
				|| IsOppo()
				|| IsCoolPad()
				|| IsLenovo()
				|| IsVivo()
				|| IsSony()
				|| IsZte()
				|| IsMotorola()
				|| IsOnePlus()
				|| IsLG()
				|| IsHTC()
				|| IsGiONEE();
	}

	/**
	 * Example: a device whose CPU_ABI is "x86" and whose manufacturer is on the IsPhone list
	 * returns false, while the same ABI with an unlisted manufacturer returns true.
	 */
	public static boolean IsVirtualOS(Context context)
	{
		boolean isVirtual = false;

		if(isWhitePhone())
			return false;

		// The comparison ignores case but requires the whole ABI string to equal x86, so a longer
		// ABI name takes the else branch.
		if(Build.CPU_ABI.compareToIgnoreCase("x86") == 0){
			if(!IsPhone(context)){
				isVirtual = true;
			}
		}else if(IsXiaoPiHelper()
				|| IsYeShen()
				|| IsIToolsGameHelper()
				|| IsXXAndroid()){
			isVirtual = true;
		}
		return isVirtual;
	}

	/**
	 * Exact, case-insensitive comparison, unlike the substring matching in isWhitePhone.
	 */
	private static boolean IsPhoneManufacturer(String key)
	{
		return Build.MANUFACTURER.compareToIgnoreCase(key) == 0;
	}

	private static boolean IsXiaoMi()
	{
		return IsPhoneManufacturer("XiaoMi");
	}

	private static boolean IsHuaWei()
	{
		return IsPhoneManufacturer("HuaWei");
	}

	/**
	 * The ID test here is the inverse of the one in IsXiaoPiHelper, so a device matching one never
	 * matches the other.
	 */
	private static boolean IsSamsung()
	{
		return IsPhoneManufacturer("samsung")
				&& Build.CPU_ABI.compareToIgnoreCase("x86") != 0
				&& Build.DEVICE.compareToIgnoreCase("x86") != 0
				&& Build.ID.compareToIgnoreCase("IMM76L") != 0;
	}

	private static boolean IsMeiZu()
	{
		return IsPhoneManufacturer("Meizu");
	}

	private static boolean IsOppo()
	{
		return IsPhoneManufacturer("Oppo");
	}

	private static boolean IsCoolPad()
	{
		return IsPhoneManufacturer("CoolPad")
				|| IsPhoneManufacturer("YuLong");
	}

	private static boolean IsLenovo()
	{
		return IsPhoneManufacturer("Lenovo")
				|| IsPhoneManufacturer("Letv")
				|| IsPhoneManufacturer("LeMobile");
	}

	private static boolean IsVivo()
	{
		return IsPhoneManufacturer("BBK")
				|| IsPhoneManufacturer("vivo");
	}

	private static boolean IsSony()
	{
		return IsPhoneManufacturer("Sony");
	}

	private static boolean IsZte()
	{
		return IsPhoneManufacturer("Zte")
				|| IsPhoneManufacturer("nubia");
	}

	private static boolean IsMotorola()
	{
		return IsPhoneManufacturer("Motorola");
	}

	private static boolean IsOnePlus()
	{
		return IsPhoneManufacturer("OnePlus");
	}

	private static boolean IsLG()
	{
		return IsPhoneManufacturer("LGE");
	}

	private static boolean IsHTC()
	{
		return IsPhoneManufacturer("htc") && Build.FINGERPRINT.indexOf("vbox86p") <= 0;
	}

	private static boolean IsGiONEE()
	{
		return IsPhoneManufacturer("GiONEE");
	}

	private static boolean IsXiaoPiHelper()
	{
		return IsPhoneManufacturer("samsung")
				&& Build.ID.compareToIgnoreCase("IMM76L") == 0;
	}

	private static boolean IsYeShen()
	{
		return Build.MODEL.compareToIgnoreCase("VPhone") == 0;
	}

	private static boolean IsIToolsGameHelper()
	{
		return IsPhoneManufacturer("iToolsAVM");
	}

	private static boolean IsXXAndroid()
	{
		return IsPhoneManufacturer("XXAndroid");
	}

	/**
	 * Builds and logs a report of the same ten fields that isWhitePhone searches, one "NAME:value"
	 * entry per CRLF-terminated line.
	 */
	public static String BuildTest()
	{
		String mLog = "";

		mLog += "FINGERPRINT:" + Build.FINGERPRINT + "\r\n";
		mLog += "MODEL:" + Build.MODEL + "\r\n";
		mLog += "MANUFACTURER:" + Build.MANUFACTURER + "\r\n";
		mLog += "BRAND:" + Build.BRAND + "\r\n";
		mLog += "DEVICE:" + Build.DEVICE + "\r\n";
		mLog += "CPU_ABI:" + Build.CPU_ABI + "\r\n";
		mLog += "CPU_ABI2:" + Build.CPU_ABI2 + "\r\n";
		mLog += "ID:" + Build.ID + "\r\n";
		mLog += "DISPLAY:" + Build.DISPLAY + "\r\n";
		mLog += "PRODUCT:" + Build.PRODUCT + "\r\n";

		Log.i(TAG, mLog);

		return mLog;
	}

}
