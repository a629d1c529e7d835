/*
 * Ad width and height, passed to the SDK's ADSize on create.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress;

public interface IAdSize {


    int getWidth();

    int getHeight();
}
