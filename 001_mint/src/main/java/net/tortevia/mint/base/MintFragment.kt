/*
 * Base fragment that inflates getLayout into root without attaching it to the container, then
 * calls init once the view has been created.
 */
package net.tortevia.mint.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class MintFragment : Fragment() {

    internal lateinit var root: View

    final override fun onCreateView(inflater: LayoutInflater?,
                                    container: ViewGroup?,
                                    savedInstanceState: Bundle?): View? {
        // root is lateinit, so reading it before onCreateView has run throws.
        root = inflater?.inflate(getLayout(), container, false)!!
        return root
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(savedInstanceState)
    }

    open fun init(bundle: Bundle?) {}

    abstract fun getLayout(): Int

}
