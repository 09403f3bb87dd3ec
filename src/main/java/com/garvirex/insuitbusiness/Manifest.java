/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.garvirex.insuitbusiness;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garvirex.insuitbusiness.permission.C2D_MESSAGE";
    }
}
