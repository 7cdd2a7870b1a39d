/*
 * Stand-in for Google Play services' GoogleAuthUtil: the OAuth token of a device Google account
 * for a scope, as AccountManager holds it (null when it holds none). Blocks; not for the main
 * thread.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new IllegalArgumentException("no account");
        }
        try {
            return AccountManager.get(context).blockingGetAuthToken(new Account(accountName, "com.google"), scope, true);
        } catch (OperationCanceledException e) {
            throw new GoogleAuthException(e.getMessage());
        } catch (AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }
}
