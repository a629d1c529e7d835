/*
 * Supplies a theme mode and the feed item colors, all as strings.
 */
package com.bririra.mob.emp;

/**
 * 主题配置
 */
public interface IThemeConfig {
    String getThemeMode();
    String getItemDivideLineColor();
    String getItemDescColor();
    String getItemTitleColor();
    String getItemBackGroundColor();
}
