/*
 * Wraps Retrofit's asynchronous enqueue in lambda-based helpers at three levels: a typed
 * pass-through, a raw variant that reads the body as a string, and a data variant layered on the
 * raw one. enqueueRaw drives the ApiCall's progress dialog, recording the call on it as caller and
 * showing it before the request goes out. enqueueData supplies only a success lambda that does the
 * JSON work and forwards failure and cancel unchanged. As a result, parse and interceptor errors
 * end in the same failures callback as transport errors.
 */
package net.tortevia.mint.extenstions

import net.tortevia.mint.api.ApiCall
import net.tortevia.mint.api.MintJSONParser
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapts Retrofit's Callback to two lambdas. A null throwable or null response is dropped, so
 * neither lambda runs in that case.
 */
fun <T> Call<T>.enqueue(
    success: (Response<T>) -> Unit,
    failure: (Throwable) -> Unit
) {
    enqueue(object : Callback<T> {
        override fun onFailure(
            call: Call<T>?,
            t: Throwable?
        ) {
            t?.apply(failure)
        }

        override fun onResponse(
            call: Call<T>?,
            response: Response<T>?
        ) {
            response?.apply(success)
        }
    })
}

/**
 * Hands the whole body over as one String. failure and cancel default to no-ops, so callers may
 * pass only success and api, and showLoader false leaves the dialog untouched on both the request
 * and the reply side.
 */
fun Call<ResponseBody>.enqueueRaw(
    success: (String) -> Unit,
    failure: (Throwable?, String) -> Unit = {_,_->},
    cancel: () -> Unit = {},
    api: ApiCall,
    showLoader: Boolean = true
) {
    if (showLoader) {
        api.progressDialog?.apply {
            // The dialog keeps this call as its caller; the cancel-button test shows that clicking
            // the dialog's cancel ends the call on the cancel path.
            this.caller = this@enqueueRaw
            this.show()
        }
    }
    enqueue(object : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>?,
            response: Response<ResponseBody>?
        ) {
            // The loader is dismissed before any callback runs, on both the response and failure
            // paths.
            if (showLoader) {
                api.progressDialog?.dismiss()
            }
            // Retrofit leaves body() null for non-2xx responses, so those reach failure with a
            // null throwable and the HTTP status message. The body is read once as a string.
            response?.apply {
                if (this.body() != null) {
                    this.body()!!.string().apply(success)
                } else {
                    this.message().apply { failure(null, this) }
                }
            } ?: kotlin.run {
                failure(null, "Unknown error")
            }
        }

        override fun onFailure(
            call: Call<ResponseBody>?,
            throwable: Throwable?
        ) {
            if (showLoader) {
                api.progressDialog?.dismiss()
            }
            // A cancelled call goes only to cancel, never to failure.
            if (call!!.isCanceled) {
                cancel()
            } else {
                // The message is the throwable's toString, i.e. its class name followed by any
                // detail message.
                failure(throwable, throwable!!.toString())
            }
        }

    })
}

fun <T> Call<ResponseBody>.enqueueData(
    parser: MintJSONParser<T>,
    success: (T) -> Unit,
    failures: (Throwable?, String) -> Unit = {_,_->},
    cancel: () -> Unit = {},
    api: ApiCall,
    showLoader: Boolean = true
) {
    enqueueRaw(
        {
            // Everything from building the JSONObject to parser.parse sits in this one try. A
            // non-JSON body therefore reaches failures as a JSONException, and a true status
            // without data reaches it as a NullPointerException, with toString standing in when
            // the message is null.
            try {
                val jsonObject = JSONObject(it)
                // With an interceptor, the parser runs only when the bound result's status is
                // true. Otherwise the result's message goes to failures and success never runs.
                if (api.responseInterceptor != null) {
                    val result = api.responseInterceptor!!.bind(jsonObject)
                    if (result.status) {
                        parser.parse(result.data!!).apply(success)
                    } else {
                        result.message.apply { failures(null, this) }
                    }
                } else {
                    parser.parse(jsonObject).apply(success)
                }
            } catch (e: Exception) {
                failures(e, e.message ?: e.toString())
            }
        },
        { t, e -> failures(t, e) },
        { cancel() },
        api,
        showLoader
    )
}
