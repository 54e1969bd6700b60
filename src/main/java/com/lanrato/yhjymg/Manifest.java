/*
 * Declares the C2D_MESSAGE permission name inside a nested permission class.
 */
package com.lanrato.yhjymg;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanrato.yhjymg.permission.C2D_MESSAGE";
    }
}
