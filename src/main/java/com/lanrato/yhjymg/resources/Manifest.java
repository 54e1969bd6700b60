/*
 * Keeps the C2D_MESSAGE permission name as a nested string constant.
 */
package com.lanrato.yhjymg.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanrato.yhjymg.permission.C2D_MESSAGE";
    }
}
