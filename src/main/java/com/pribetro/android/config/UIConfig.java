/*
 * Holds integer fragment index constants for the user interface, in a class that cannot be
 * instantiated from outside because its only constructor is private.
 */
package com.pribetro.android.config;

/**
 * UI Configuration class - store constants, related to user interface
 * 
 */
public class UIConfig {

    // Fragment indices
    public static final int FRAGMENT_SPLASH = 1;

    /**
     * Values repeat across constants (splash, main and camera all equal 1), so a value alone does
     * not tell which fragment it names.
     */
    public static final int FRAGMENT_MAIN = 1;

    public static final int FRAGMENT_CAMERA = 1;

    public static final int FRAGMENT_CAPTURED_PHOTO = 2;

    public static final int FRAGMENT_TITLEBAR = 2;

    public static final int FRAGMENT_IMAGE = 3;

    public static final int FRAGMENT_TABS = 3;

    public static final int FRAGMENT_MISSIONS = 4;

    public static final int FRAGMENT_NEW_IDEAS = 5;

    public static final int FRAGMENT_SNAP_IT = 6;

    public static final int FRAGMENT_LEADERS = 7;

    public static final int FRAGMENT_ME = 8;

    // Private constructor
    private UIConfig() {
    }

}
