/*
 * Extension overloads that load an image source into an ImageView through Glide and return the
 * same view so calls can be chained. All three shorter overloads forward to the first, which
 * builds placeholder and sizing options and attaches a listener that reports the outcome to the
 * success or error callback. It then adds an optional circle crop and a cross-fade, and starts the
 * load into the view.
 */
package net.tortevia.mint.extenstions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

fun ImageView.set(src: Any,
                  success: (v: ImageView) -> Unit = {},
                  error: (m: String?) -> Unit = {},
                  placeholder: Int?,
                  errorPlaceholder: Int?,
                  applyCircleTransform: Boolean = false,
                  width: Int? = null,
                  height: Int? = null): ImageView {
    val glide = Glide.with(context)
    val requestOption = RequestOptions().apply {
        placeholder?.run { placeholder(this) }
        errorPlaceholder?.run { error(this) }
        // A missing dimension falls back to the other one
        val wd = width ?: height
        val hd = height ?: width
        // Because each dimension falls back to the other, both are non-null whenever either is, so
        // the !! calls cannot throw; width 200 with no height gives override(200, 200).
        if (wd != null || hd != null)
            override(wd!!, hd!!)
    }

    // Registered before load() so the request builder created next starts from these options.
    glide.setDefaultRequestOptions(requestOption)

    val requestBuilder = glide.load(src)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean {
                    // A null exception still produces a message: null?.toString() yields the text
                    // "null", not a null value.
                    error.invoke(e?.message.toString())
                    // Returning false lets Glide continue its own handling and show the error
                    // placeholder on the view.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    success.invoke(this@set)
                    // Returning false lets Glide go on to set the drawable on the view.
                    return false
                }

            })
    if (applyCircleTransform)
        requestBuilder.apply(RequestOptions.circleCropTransform())
    // into(this) starts the request; the callbacks fire later, when it finishes.
    requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
            .into(this)

    return this
}

/**
 * A single resize value is passed as both width and height.
 */
fun ImageView.set(
        src: Any,
        success: (v: ImageView) -> Unit = {},
        error: (m: String?) -> Unit = {},
        placeholder: Int?,
        errorPlaceholder: Int?,
        applyCircleTransform: Boolean = false,
        resize: Int? = null
): ImageView {
    return set(src, success, error, placeholder, errorPlaceholder, applyCircleTransform, resize, resize)
}

/**
 * Placeholder comes second and every later parameter has a default, so a call can pass just a
 * source and a placeholder.
 */
fun ImageView.set(
        src: Any,
        placeholder: Int? = null,
        success: (v: ImageView) -> Unit = {},
        error: (m: String?) -> Unit = {},
        errorPlaceholder: Int? = null,
        applyCircleTransform: Boolean = false,
        width: Int? = null,
        height: Int? = null
): ImageView {
    return set(src, success, error, placeholder, errorPlaceholder, applyCircleTransform, width, height)
}

fun ImageView.set(
        src: Any,
        placeholder: Int? = null,
        success: (v: ImageView) -> Unit = {},
        error: (m: String?) -> Unit = {},
        errorPlaceholder: Int? = null,
        applyCircleTransform: Boolean = false,
        resize: Int? = null
): ImageView {
    return set(src, success, error, placeholder, errorPlaceholder, applyCircleTransform, resize, resize)
}
