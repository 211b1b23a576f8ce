package com.skyunion.android.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/** Image loading into views through Glide. */
public class GlideUtils {
    private GlideUtils() {
    }

    private static boolean usable(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return true;
    }

    /**
     * Loads a model into the view: a resource id, a path, a File, a Bitmap, a Drawable, image
     * bytes or a URI/URL string.
     */
    public static void loadImage(Context context, Object model, ImageView view) {
        if (view == null) return;
        Context ctx = context != null ? context : view.getContext();
        if (!usable(ctx)) return;
        Glide.with(ctx).load(model).into(view);
    }

    /** Loads a file path or URL into the view. */
    public static void loadImage(String path, ImageView view) {
        if (view == null) return;
        loadImage(view.getContext(), toModel(path), view);
    }

    public static void load(Context context, String path, ImageView view) {
        loadImage(context, toModel(path), view);
    }

    public static void loadBitmap(Bitmap bitmap, ImageView view) {
        if (view == null) return;
        loadImage(view.getContext(), bitmap, view);
    }

    /** Loads a path center-cropped (grid cells). */
    public static void displayImage(String path, ImageView view) {
        if (view == null || !usable(view.getContext())) return;
        Glide.with(view.getContext()).load(toModel(path)).apply(RequestOptions.centerCropTransform()).into(view);
    }

    /** Loads a small, center-cropped thumbnail of a path. */
    public static void loadThumbnail(String path, ImageView view) {
        if (view == null || !usable(view.getContext())) return;
        Glide.with(view.getContext()).load(toModel(path))
                .apply(RequestOptions.centerCropTransform().override(240, 240))
                .thumbnail(0.25f)
                .into(view);
    }

    private static Object toModel(String path) {
        if (path == null) return null;
        if (path.startsWith("/")) return new File(path);
        return path;
    }
}
