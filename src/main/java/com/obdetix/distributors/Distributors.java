/*
 * Abstract base for distributor integrations: each subclass supplies pay, login, logout and init,
 * while pay listeners added through addPayListener build up in a per-instance list that subclasses
 * can reach.
 */
package com.obdetix.distributors;

import com.obdetix.pay.PayRequest;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Distributors {
	static String TAG = "Distributors";
	protected ArrayList<PayListener> payListeners = new ArrayList<PayListener>();
	
	abstract public void pay(ArrayList<PayRequest> payRequest);
	abstract public void login();
	abstract public void logout();
	abstract public Distributors init(HashMap<String, Object> dInfo);
	/**
	 * Listeners are appended in call order with no duplicate or null check.
	 */
	final public void addPayListener(PayListener l) {payListeners.add(l);}
	
	static public abstract class PayListener {
		abstract public void onSuccess();
		abstract public void onUserCanceled(String payload);
		abstract public void onUncaughtMessage(String payload, String msg, HashMap<String, Object> e);
	}
}
