/*
 * Declares the app's custom permission name as a string constant.
 */
package com.talrira.makemore;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.talrira.makemore.permission.C2D_MESSAGE";
    }
}
