/*
 * Read-only title and description of an express ad's bound data.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress;

public interface IAdBean {

    String getDesc();
    String getTitle();
}
