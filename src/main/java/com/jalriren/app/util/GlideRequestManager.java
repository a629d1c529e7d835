package com.jalriren.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlideRequestManager extends c.a.a.m {
  public GlideRequestManager(@NonNull c.a.a.e glide, @NonNull com.bumptech.glide.manager.h lifecycle, @NonNull com.bumptech.glide.manager.l treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
    // Builders created here are GlideRequestBuilder instances. The casts in loadString, b and c
    // throw ClassCastException if super hands back any other builder.
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }

  @NonNull
  @CheckResult
  public GlideRequestBuilder<Drawable> loadString(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.a(string);
  }

  @Override
  protected void a(@NonNull c.a.a.s.f options) {
    // Options of another class are applied onto a fresh GlideRequestOptions, so super always
    // receives this subclass.
    options = options instanceof GlideRequestOptions ? options : new GlideRequestOptions().a(options);
    super.a(options);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Bitmap> b() {
    return (GlideRequestBuilder<Bitmap>) super.b();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> c() {
    return (GlideRequestBuilder<Drawable>) super.c();
  }
}
