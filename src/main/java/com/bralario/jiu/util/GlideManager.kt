/*
 * Wraps Glide image loading in a singleton that keeps shared RequestOptions and offers a load
 * helper for each kind of image. Callers get an options object from getOptions or getHeadOptions
 * and pass it to a loader. Each options object is created on first use and then reused, so all
 * callers share one instance. Regular loads cross-fade and cache on disk, avatar loads skip
 * animation, and invite images skip the disk cache.
 */
package com.bralario.jiu.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bralario.jiu.R

object GlideManager {
    private var options: RequestOptions? = null
    private var headOptions: RequestOptions? = null
    private var goodsOptions: RequestOptions? = null
    private var smallOptions: RequestOptions? = null

    fun getOptions(): RequestOptions {
        if (options == null) {
            options = RequestOptions()
        }
        return options!!
    }

    fun getHeadOptions(): RequestOptions {
        if (headOptions == null) {
            // Avatars show the round launcher icon while loading and on error, and are
            // center-cropped to fill the view.
            headOptions = RequestOptions().placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).centerCrop()
        }
        return headOptions!!
    }

    fun loadImage(context: Context, url: String?, imageView: ImageView, options: RequestOptions) {
        Glide.with(context)
            .load(url?.trim())
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
    }

    /**
     * This overload loads a resource id; it caches on disk like the String version but has no
     * cross-fade.
     */
    fun loadImage(context: Context, url: Int?, imageView: ImageView, options: RequestOptions) {
        Glide.with(context).load(url)
            .apply(options)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
    }

    fun loadHeadImage(context: Context, url: String?, imageView: ImageView, options: RequestOptions) {
        Glide.with(context)
            .load(url)
            .apply(options)
            .dontAnimate()
            .into(imageView)
    }

    fun loadHeadImage(context: Context, url: Int?, imageView: ImageView, options: RequestOptions) {
        Glide.with(context)
            .load(url)
            .apply(options)
            .dontAnimate()
            .into(imageView)
    }

    /**
     * DiskCacheStrategy.NONE keeps nothing on disk, so a later load cannot reuse a disk copy,
     * unlike loadImage.
     */
    fun loadInviteImage(context: Context, url: String?, imageView: ImageView, options: RequestOptions) {
        Glide.with(context)
            .load(url?.trim())
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
    }
}
