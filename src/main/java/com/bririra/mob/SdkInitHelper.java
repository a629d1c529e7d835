package com.bririra.mob;

/**
 * Whether the news SDK was initialised in this process (PriInIt's process check).
 */
public class SdkInitHelper {
    private static volatile boolean sInitialized;

    public static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }
}
