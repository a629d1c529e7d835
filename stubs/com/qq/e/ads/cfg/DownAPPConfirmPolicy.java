// Stand-in for the GDT (Tencent) ad SDK's DownAPPConfirmPolicy: whether app downloads are confirmed.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy { Default, NOConfirm }
