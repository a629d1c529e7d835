/*
 * Request options whose chainable calls return GlideRequestOptions, the type GlideRequestManager
 * stores as its default. Each override forwards to RequestOptions and casts the result, which is
 * this object or a copy of it; lock returns this directly. Once options are locked a setter
 * throws, unless autoClone was used, in which case setters work on a fresh copy.
 */
package com.jalriren.app.util;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

  @NonNull
  @Override
  public GlideRequestOptions lock() {
    // After lock, a setter throws IllegalStateException instead of changing these options; clone
    // gives an unlocked copy to change.
    super.lock();
    return this;
  }

  @Override
  @NonNull
  public GlideRequestOptions autoClone() {
    // Locks as well, but a later setter first copies these options and changes the copy, which is
    // still a GlideRequestOptions, so the casts hold.
    return (GlideRequestOptions) super.autoClone();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions placeholder(@DrawableRes int p) {
    return (GlideRequestOptions) super.placeholder(p);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions priority(@NonNull Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
    // Merges the settings made on the argument into this object; settings the argument never
    // touched are kept as they are here.
    return (GlideRequestOptions) super.apply(options);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions format(@NonNull DecodeFormat decodeFormat) {
    // Chooses the bitmap config, for example PREFER_RGB_565 asks for 2 bytes per pixel instead of
    // the 4 of ARGB_8888.
    return (GlideRequestOptions) super.format(decodeFormat);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions signature(@NonNull Key option) {
    return (GlideRequestOptions) super.signature(option);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transform) {
    return (GlideRequestOptions) super.transform(transform);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @CheckResult
  public GlideRequestOptions clone() {
    // Returns an unlocked copy whose class is still GlideRequestOptions, so the cast holds.
    return (GlideRequestOptions) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions skipMemoryCache(boolean skipCache) {
    // true bypasses the in-memory cache for loads using these options; disk caching is set
    // separately through diskCacheStrategy.
    return (GlideRequestOptions) super.skipMemoryCache(skipCache);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequestOptions error(@DrawableRes int errorRes) {
    // The drawable resource shown in place of the image when the load fails.
    return (GlideRequestOptions) super.error(errorRes);
  }

}
