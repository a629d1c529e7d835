/*
 * A Glide request builder whose chainable calls return this subclass, so a chain started from
 * GlideRequestManager keeps the GlideRequestBuilder type through every step. Each override
 * forwards to RequestBuilder and casts the result. The cast holds because the base methods return
 * this builder or a copy of it, and a copy keeps its runtime class. listener and load instead
 * return this after the call. The constructor is package-private, and GlideRequestManager.as
 * creates the builders.
 */
package com.jalriren.app.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * transcodeClass fixes the type each load ends as, for example Bitmap for a builder made by
   * asBitmap or Drawable for one made by load.
   */
  GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // The multiplier, 0.0 to 1.0, scales the target size: 0.5 on a 200 by 100 target loads a 100
    // by 50 image.
    return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int p) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(p);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> override(int width, int height) {
    // A fixed pixel size that replaces the size Glide would otherwise take from the target view.
    return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(options);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
    // Returns this rather than a cast super result; listener replaces any listener set earlier on
    // this builder.
    super.listener(requestListener);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> signature(@NonNull Key option) {
    return (GlideRequestBuilder<TranscodeType>) super.signature(option);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transform) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transform);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
    // Stores the model on this builder and returns it, so chaining after load keeps the subclass
    // type without a cast.
    super.load(model);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
    super.load(string);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipCache) {
    // true skips the in-memory cache for this request only; disk caching still follows
    // diskCacheStrategy.
    return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipCache);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> error(@DrawableRes int errorRes) {
    return (GlideRequestBuilder<TranscodeType>) super.error(errorRes);
  }

  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> clone() {
    // The copy keeps the runtime class, so the cast holds, and it can be changed without affecting
    // this builder.
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }
}
