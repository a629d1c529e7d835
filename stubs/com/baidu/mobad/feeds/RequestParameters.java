// Stand-in for the Baidu mob ads SDK's RequestParameters: a feed ad request (kept nowhere).
package com.baidu.mobad.feeds;

public class RequestParameters {
    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) { return this; }
        public Builder setWidth(int width) { return this; }
        public Builder setHeight(int height) { return this; }
        public RequestParameters build() { return new RequestParameters(); }
    }
}
