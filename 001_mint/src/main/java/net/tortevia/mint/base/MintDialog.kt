/*
 * Base dialog that, when makeFullscreen is true, drops the title, clears the background and
 * stretches the window to fill the screen before running setup (beforeInit, layout, init). show
 * applies the cancel flags from isCancelable and isCancelOnTouchOutside, both false unless
 * overridden. caller can hold a Retrofit call for subclasses.
 */
package net.tortevia.mint.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import okhttp3.ResponseBody
import retrofit2.Call

abstract class MintDialog(context: Context, val makeFullscreen: Boolean = true) : Dialog(context) {

    var caller: Call<ResponseBody>? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (makeFullscreen)
            initDialog()
        setup(savedInstanceState)
    }

    override fun show() {
        super.show()
        // Set after super.show, so the overridden values are applied on every show.
        setCancelable(isCancelable())
        setCanceledOnTouchOutside(isCancelOnTouchOutside())
    }

    private fun initDialog() {
        // requestWindowFeature must come before setContentView, which is why initDialog runs ahead
        // of setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(getLayout())
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.CENTER
        window!!.attributes = params
    }

    open fun setup(bundle: Bundle?) {
        beforeInit(bundle)
        setContentView(getLayout())
        init(bundle)
    }

    open fun beforeInit(bundle: Bundle?) {}

    open fun init(bundle: Bundle?) {}

    abstract fun getLayout(): Int

    open fun isCancelable(): Boolean = false

    open fun isCancelOnTouchOutside(): Boolean = false

}
