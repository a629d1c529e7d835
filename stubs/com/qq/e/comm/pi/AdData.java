// Stand-in for the GDT (Tencent) ad SDK's AdData: what an express ad shows.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();
    String getDesc();
    int getAdPatternType();
}
