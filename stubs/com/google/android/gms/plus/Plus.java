/*
 * Stand-in for Google Play services' Plus: the signed-in account's name and profile.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

    public static final Api API = new Api("plus");

    public static final AccountApi AccountApi = new AccountApi();

    public static final PeopleApi PeopleApi = new PeopleApi();

    public static class AccountApi {
        /**
         * Does nothing here; the SDK clears the account chosen as default.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public String getAccountName(GoogleApiClient client) {
            return client.getAccount() == null ? null : client.getAccount().name;
        }
    }

    public static class PeopleApi {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.getAccount() == null ? null : new Person(client.getAccount().name);
        }
    }
}
