package com.bririra.mob;

public class SdkInfo {
    public static final String sdkVersion = "2.3.2.0";
}
