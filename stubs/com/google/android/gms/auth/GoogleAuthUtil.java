/*
 * Stand-in for Google Play services' GoogleAuthUtil: the OAuth token of a device Google account
 * for a scope, as AccountManager holds it, else the token the account was added with (kept under
 * the type "com.google"); null when it holds none. Blocks; not for the main thread.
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
            Account account = new Account(accountName, "com.google");
            String token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
            return token != null ? token : AccountManager.get(context).blockingGetAuthToken(account, account.type, true);
        } catch (OperationCanceledException e) {
            throw new GoogleAuthException(e.getMessage());
        } catch (AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }
}
