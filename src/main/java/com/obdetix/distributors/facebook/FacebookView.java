/*
 * Routes login and share requests to popup screens and logs app signature hashes. login runs
 * one-time setup, guarded by a static flag, before opening the login popup; share checks the
 * caller's map and copies the needed fields as strings into a serializable map for the share
 * popup; printKeyHash only writes to the log.
 */
package com.obdetix.distributors.facebook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obdetix.log.KLog;
import com.obdetix.sdk.Session;
import com.obdetix.ui.PopupActivity;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;

public class FacebookView {
	private static final String TAG = FacebookView.class.getSimpleName();
	/**
	 * Set by init so later login calls skip setup.
	 */
	private static boolean isInit = false;


	private static void init(){
		KLog.debug(TAG, "init", "Init Facebook SDK.");
		isInit = true;
	}

	public static void login(){
		if(!isInit)
			init();
		PopupActivity.show(6002, null);
	}

	public static void printKeyHash(){
		try {
			// If the fixed package is not installed, the catch below only logs it.
			PackageInfo info = Session.getCurrentContext().getPackageManager().getPackageInfo("com.kingsoftPass.sdk.sample",PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// Each signature gets its own SHA digest and Base64 log line.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("KeyHash:", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("KeyHash:", e.toString());
		}
	}
	
	/**
	 * An "image" share needs imageUrl, and a "link" share needs shareLink. If the required field
	 * is missing or empty, the method logs and returns without showing anything.
	 */
	public static void share(HashMap<String, Object> cpInfo){
		HashMap<String,Serializable> data = new HashMap<String, Serializable>();
		boolean isSetting = false;
		
		// A missing key and a null value both become "" here and land in this error branch.
		if(TextUtils.isEmpty(Objects.toString(cpInfo.get("shareType"), ""))){
			Log.e("Share", "Share Tpye not setting.");
		}else{
			
			// Exact, case-sensitive match: "Image" fits neither type and reaches the not-found
			// log.
			if(cpInfo.get("shareType").equals("image")){
				
				if(TextUtils.isEmpty(Objects.toString(cpInfo.get("imageUrl"), ""))){
					Log.e("Share", "Image Url not setting.");
					return;
				}else{
					// Stored as a string so every value in the map is Serializable.
					data.put("imageUrl", String.valueOf(cpInfo.get("imageUrl")));
					isSetting = true;
				}

			}
			
			if(cpInfo.get("shareType").equals("link")){
								
				if(TextUtils.isEmpty(Objects.toString(cpInfo.get("shareLink"), ""))){
					Log.e("Share", "Share Link not setting.");
					return;
				}else{
					data.put("shareLink", String.valueOf(cpInfo.get("shareLink")));
					// Optional fields default to "" rather than being left out.
					data.put("shareName", Objects.toString(cpInfo.get("shareName"), ""));
					data.put("shareDescription", Objects.toString(cpInfo.get("shareDescription"), ""));
					isSetting = true;
				}

			}
			
			if(!isSetting){
				Log.e("Share", "Not found Share Tpye \"" + cpInfo.get("shareType") + "\",Please check.");
			}else{
				PopupActivity.show(6003, data);
			}
		}
	}

}
