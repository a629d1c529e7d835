/*
 * Extends IBlock with a lifecycle, an inner proxy lookup and a protocol interface name map.
 * onCreate takes a context, the block's class loader and the previous implementation package name,
 * and onDestroy ends it.
 */
package com.bririra.mob.protocol;

import android.content.Context;

import java.util.Map;

public interface InnerBlock extends IBlock {
    boolean onCreate(Context context, ClassLoader blockClassLoader, String previousImplPkgName,
                     Map param, Object... mobValues);

    void onDestroy();

    Object getInnerBlockProxy(String clsName, Map params, Object... mobValues);

    void setInnerProtocolInterfaceMap(Map<String, String> maps);
}
