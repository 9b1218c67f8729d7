/*
 * Base activity that fixes the creation order: onCreate calls setup, which runs beforeInit, sets
 * the layout from getLayout, then calls init.
 */
package net.tortevia.mint.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class MintActivity : AppCompatActivity() {

    /**
     * Final, so subclasses hook in through setup or its steps instead.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup(savedInstanceState)
    }

    open fun setup(bundle: Bundle?) {
        beforeInit(bundle)
        setContentView(getLayout())
        init(bundle)
    }

    open fun beforeInit(bundle: Bundle?) {}

    open fun init(bundle: Bundle?) {}

    abstract fun getLayout(): Int

}
