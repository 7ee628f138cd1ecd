/*
 * Holds the C2D_MESSAGE permission name scoped to this subpackage as a constant.
 */
package com.callalin.sf.naver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.callalin.sf.naver.permission.C2D_MESSAGE";
    }
}
