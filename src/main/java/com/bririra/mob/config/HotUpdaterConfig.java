package com.bririra.mob.config;

/**
 * Names the news block updater uses on the device: its files directory, its preferences file and
 * the checker flag handed to the block.
 */
public class HotUpdaterConfig {
    private static final HotUpdaterConfig INSTANCE = new HotUpdaterConfig();

    public static HotUpdaterConfig getInstance() {
        return INSTANCE;
    }

    public String getBlockName() {
        return "feeds_block";
    }

    public String getHotUpdaterInfoName() {
        return "feeds_hot_updater";
    }

    public String getPrefix() {
        return "feeds";
    }
}
