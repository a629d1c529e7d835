// Stand-in for the GDT (Tencent) ad SDK's BrowserType: where a clicked ad opens.
package com.qq.e.ads.cfg;

public enum BrowserType { Inner, Sys }
