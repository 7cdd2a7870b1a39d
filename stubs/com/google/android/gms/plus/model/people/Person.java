/*
 * Stand-in for Google Play services' Person (Google+ profile).
 */
package com.google.android.gms.plus.model.people;

public class Person {

    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The profile image's URL; the stand-in has none. */
    public String getImage() {
        return null;
    }
}
