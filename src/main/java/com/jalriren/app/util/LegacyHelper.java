package com.jalriren.app.util;

/**
 * 旧版兼容占位：AvatarListAdapter只创建它，不调用任何成员
 */
public class LegacyHelper {
}
