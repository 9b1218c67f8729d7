/*
 * A progress dialog whose cancel button is shown and wired only when showCancelBtn is true and the
 * layout contains btnCancel.
 */
package net.tortevia.mint.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import net.tortevia.mint.R
import net.tortevia.mint.base.MintDialog

open class MintProgressDialog : MintDialog {

    val showCancelBtn: Boolean

    /**
     * showCancelBtn defaults to false, so the one-argument constructor leaves the cancel button
     * hidden.
     */
    constructor(context: Context, showCancelBtn: Boolean = false) : super(context, false) {
        this.showCancelBtn = showCancelBtn
    }

    override fun getLayout() = R.layout.mint_progress_dialog

    override fun init(bundle: Bundle?) {
        super.init(bundle)
        if (showCancelBtn && findViewById<View>(R.id.btnCancel) != null) {
            findViewById<View>(R.id.btnCancel).visibility = View.VISIBLE
            findViewById<View>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // caller is null-checked, so pressing the button does nothing while it is
                    // unset.
                    caller?.cancel()
                }

            })
        }
    }

}
