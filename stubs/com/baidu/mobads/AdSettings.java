// Stand-in for the Baidu mob ads SDK's AdSettings: SDK-wide settings (kept nowhere).
package com.baidu.mobads;

public class AdSettings {
    public static void setSupportHttps(boolean support) {
    }
}
