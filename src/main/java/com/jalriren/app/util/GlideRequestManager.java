/*
 * A Glide RequestManager whose builders and stored default options are this package's subclasses.
 * as is the one place builders are created, so the typed overrides of load, asBitmap and
 * asDrawable return GlideRequestBuilder. setRequestOptions converts any plain options before
 * storing them, keeping the option type consistent with GlideRequestOptions. GlideUtils holds one
 * instance for the whole process.
 */
package com.jalriren.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
  public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Builders created here are GlideRequestBuilder instances. The casts in load, asBitmap and
    // asDrawable throw ClassCastException if super hands back any other builder.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable String string) {
    // Yields a Drawable builder; a caller that wants a Bitmap calls asBitmap first and then load
    // on that builder.
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions options) {
    // Example: a plain RequestOptions from a caller is copied into a new GlideRequestOptions
    // through apply, so the stored options are always the subclass; options that already are one
    // are stored as given.
    options = options instanceof GlideRequestOptions ? options : new GlideRequestOptions().apply(options);
    super.setRequestOptions(options);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Bitmap> asBitmap() {
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }
}
