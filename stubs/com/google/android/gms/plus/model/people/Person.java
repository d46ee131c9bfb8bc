/*
 * Holds an id and a three-part name, all fixed when constructed; each has-method on Name is true
 * exactly when that part is non-null.
 */
package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+'s person: an id and a name of up to three parts (see People).
 */
public class Person {

    private final String id;
    private final Name name;

    public Person(String id, Name name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public Name getName() {
        return name;
    }

    public static class Name {

        private final String givenName;
        private final String middleName;
        private final String familyName;

        public Name(String givenName, String middleName, String familyName) {
            this.givenName = givenName;
            this.middleName = middleName;
            this.familyName = familyName;
        }

        public boolean hasGivenName() {
            return givenName != null;
        }

        public String getGivenName() {
            return givenName;
        }

        public boolean hasMiddleName() {
            return middleName != null;
        }

        public String getMiddleName() {
            return middleName;
        }

        public boolean hasFamilyName() {
            return familyName != null;
        }

        public String getFamilyName() {
            return familyName;
        }
    }
}
