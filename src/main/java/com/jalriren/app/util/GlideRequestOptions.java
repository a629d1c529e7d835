package com.jalriren.app.util;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

/**
 * Each override only narrows the return type to GlideRequestOptions so chained calls keep this
 * type. The casts assume super returns an instance of this class; any other class throws
 * ClassCastException.
 */
public final class GlideRequestOptions extends c.a.a.s.f implements Cloneable {

  @NonNull
  @Override
  public GlideRequestOptions D() {
    // Returns this, not super's result, so the caller always gets this same instance back.
    super.D();
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions E() {
    return (GlideRequestOptions) super.E();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions F() {
    return (GlideRequestOptions) super.F();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions G() {
    return (GlideRequestOptions) super.G();
  }

  @Override
  @NonNull
  public GlideRequestOptions a() {
    return (GlideRequestOptions) super.a();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequestOptions) super.a(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions a(@DrawableRes int p) {
    return (GlideRequestOptions) super.a(p);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions a(int width, int height) {
    return (GlideRequestOptions) super.a(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions a(@NonNull c.a.a.j priority) {
    return (GlideRequestOptions) super.a(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions a(@NonNull c.a.a.s.a<?> options) {
    return (GlideRequestOptions) super.a(options);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions a(@NonNull com.bumptech.glide.load.b decodeFormat) {
    return (GlideRequestOptions) super.a(decodeFormat);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions a(@NonNull com.bumptech.glide.load.g option) {
    return (GlideRequestOptions) super.a(option);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequestOptions a(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
    return (GlideRequestOptions) super.a(option, value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions a(@NonNull com.bumptech.glide.load.l<Bitmap> transform) {
    return (GlideRequestOptions) super.a(transform);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions a(@NonNull com.bumptech.glide.load.n.j diskCacheStrategy) {
    return (GlideRequestOptions) super.a(diskCacheStrategy);
  }

  @Override
  @CheckResult
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions a(@NonNull com.bumptech.glide.load.p.c.j strategy) {
    return (GlideRequestOptions) super.a(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions a(@NonNull Class<?> resourceClass) {
    return (GlideRequestOptions) super.a(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions a(boolean skipCache) {
    return (GlideRequestOptions) super.a(skipCache);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions b(@DrawableRes int errorRes) {
    return (GlideRequestOptions) super.b(errorRes);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions b(boolean fallbackEnabled) {
    return (GlideRequestOptions) super.b(fallbackEnabled);
  }
}
