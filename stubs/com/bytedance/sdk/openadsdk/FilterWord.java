// Stand-in for the Toutiao (Pangle) ad SDK's FilterWord: a "not interested" reason.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    public String getName() {
        return "";
    }
}
