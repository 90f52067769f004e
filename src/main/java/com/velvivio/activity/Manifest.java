package com.velvivio.activity;

/**
 * Holds the name of a custom permission under the com.velvivio prefix.
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.velvivio.permission.C2D_MESSAGE";
    }
}
