/*
 * Image descriptor: a nullable URL plus a width and height.
 */
package com.bririra.mob.emp.deeplink;

import androidx.annotation.Nullable;

public interface IImage {
    @Nullable
    String getUrl();

    int getWidth();

    int getHeight();
}
