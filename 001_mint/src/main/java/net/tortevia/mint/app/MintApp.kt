/*
 * Application subclass whose onCreate only calls the superclass implementation.
 */
package net.tortevia.mint.app

import android.app.Application

class MintApp : Application() {

    override fun onCreate() {
        super.onCreate()
    }

}
