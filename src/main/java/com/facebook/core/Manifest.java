/*
 * Holds the C2D_MESSAGE permission name as a nested string constant.
 */
package com.facebook.core;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanrato.yhjymg.permission.C2D_MESSAGE";
    }
}
