package com.bririra.mob.ads.provider;

import androidx.core.content.FileProvider;

/**
 * File provider through which the ad block hands downloaded apps to the installer; its class name
 * goes to the ad block.
 */
public class MobProvider extends FileProvider {
}
