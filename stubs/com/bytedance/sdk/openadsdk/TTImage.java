// Stand-in for the Toutiao (Pangle) ad SDK's TTImage: an ad image (none has a URL here).
package com.bytedance.sdk.openadsdk;

public class TTImage {
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public String getImageUrl() { return null; }
}
