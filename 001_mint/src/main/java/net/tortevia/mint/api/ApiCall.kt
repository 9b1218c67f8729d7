/*
 * Builds a Retrofit instance for baseUrl with an OkHttp client and Gson conversion, and can add
 * HTTP logging at logLevel. Call build before getClient, because request is lateinit and is
 * assigned only there. When a context is present, build also creates a default progress dialog,
 * but only if none was assigned before.
 */
package net.tortevia.mint.api

import android.content.Context

import net.tortevia.mint.base.MintDialog
import net.tortevia.mint.ui.dialogs.MintProgressDialog

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class ApiCall (val context: Context?,
                    val baseUrl: String, val showDefaultDialogCancelBtn: Boolean = false) {

    var responseInterceptor: MintJSONResponseInterceptor?   = null

    lateinit var request: Retrofit

    var progressDialog: MintDialog?                         = null

    var logLevel:       HttpLoggingInterceptor.Level        = HttpLoggingInterceptor.Level.NONE


    fun build(enableLog: Boolean=false) {

        val okHttpClientBuilder = OkHttpClient.Builder()

        // Set logLevel before calling build, because the interceptor copies the value once; with
        // the default NONE, turning logging on still prints nothing.
        if (enableLog) {
            val logging = HttpLoggingInterceptor()
            logging.level = logLevel
            okHttpClientBuilder.addInterceptor(logging)
        }

        request = Retrofit.Builder()
                .baseUrl( baseUrl )
                .client( okHttpClientBuilder.build() )
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        if ( context != null ) {

            if (progressDialog == null) {
                progressDialog = MintProgressDialog(context, showDefaultDialogCancelBtn)
            }
        }

    }

    fun<T> getClient(t: Class<T>): T = request.create(t)


}
