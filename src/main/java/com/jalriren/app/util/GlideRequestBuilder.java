package com.jalriren.app.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * As in GlideRequestOptions, every override narrows the return type for chaining. A cast that
 * meets a builder of another class throws ClassCastException.
 */
public class GlideRequestBuilder<TranscodeType> extends c.a.a.l<TranscodeType> implements Cloneable {
  /**
   * Package-private, so only code in this package, such as GlideRequestManager, can create one.
   */
  GlideRequestBuilder(@NonNull c.a.a.e glide, @NonNull c.a.a.m requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> E() {
    return (GlideRequestBuilder<TranscodeType>) super.E();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> F() {
    return (GlideRequestBuilder<TranscodeType>) super.F();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> G() {
    return (GlideRequestBuilder<TranscodeType>) super.G();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@DrawableRes int p) {
    return (GlideRequestBuilder<TranscodeType>) super.a(p);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@NonNull c.a.a.j priority) {
    return (GlideRequestBuilder<TranscodeType>) super.a(priority);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@NonNull c.a.a.s.a<?> options) {
    return (GlideRequestBuilder<TranscodeType>) super.a(options);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> a(@Nullable c.a.a.s.e<TranscodeType> requestListener) {
    // Returns this instead of casting super's result. The model and string setters below do the
    // same.
    super.a(requestListener);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.g option) {
    return (GlideRequestBuilder<TranscodeType>) super.a(option);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.l<Bitmap> transform) {
    return (GlideRequestBuilder<TranscodeType>) super.a(transform);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.n.j diskCacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.load.p.c.j strategy) {
    return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> a(@NonNull Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> a(@Nullable Object model) {
    super.a(model);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> a(@Nullable String string) {
    super.a(string);
    return this;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> a(boolean skipCache) {
    return (GlideRequestBuilder<TranscodeType>) super.a(skipCache);
  }

  @NonNull
  @CheckResult
  public GlideRequestBuilder<TranscodeType> asBitmap() {
    // The cast keeps TranscodeType as it is. The type argument is erased at run time, so it is not
    // checked here; asDrawable behaves the same way.
    return (GlideRequestBuilder<TranscodeType>) super.b();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> b(@DrawableRes int errorRes) {
    return (GlideRequestBuilder<TranscodeType>) super.b(errorRes);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> b(boolean fallbackEnabled) {
    return (GlideRequestBuilder<TranscodeType>) super.b(fallbackEnabled);
  }

  @NonNull
  @CheckResult
  public GlideRequestBuilder<TranscodeType> asDrawable() {
    return (GlideRequestBuilder<TranscodeType>) super.c();
  }

  @CheckResult
  @Override
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }
}
