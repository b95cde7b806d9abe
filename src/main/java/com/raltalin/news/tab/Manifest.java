/*
 * Holds the app's custom permission name in a nested permission class.
 */
package com.raltalin.news.tab;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltalin.news.tab.permission.C2D_MESSAGE";
    }
}
