/*
 * Exercises the Retrofit extension helpers end to end against a local MockWebServer inside a
 * Robolectric activity. Each test queues canned responses and fires calls through a service built
 * by ApiCall. It then pumps the main looper until the shared results list reaches a given size.
 * The api() helper installs an interceptor that reads ok, msg and data from a JSON envelope, so
 * bodies sent through it use that shape.
 */
package net.tortevia.mint

import android.view.View
import net.tortevia.mint.api.ApiCall
import net.tortevia.mint.api.MintJSONParser
import net.tortevia.mint.api.MintJSONResponseInterceptor
import net.tortevia.mint.api.MintReturnResponse
import net.tortevia.mint.extenstions.enqueue
import net.tortevia.mint.extenstions.enqueueData
import net.tortevia.mint.extenstions.enqueueRaw
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.GET
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ApiCallTest {

    data class Item(val name: String)

    interface Service {
        @GET("raw") fun raw(): Call<ResponseBody>
        @GET("item") fun item(): Call<Item>
    }

    private val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    private val server = MockWebServer().apply { start() }
    /**
     * Synchronized because the callbacks append to it while awaitResults keeps polling its size.
     */
    private val results: MutableList<Any?> = Collections.synchronizedList(mutableListOf())
    private val nameParser = object : MintJSONParser<String> { override fun parse(data: JSONObject) = data.getString("name") }

    @After
    fun tearDown() = server.shutdown()

    private fun api(cancelButton: Boolean = false) = ApiCall(activity, server.url("/").toString(), cancelButton).apply {
        responseInterceptor = object : MintJSONResponseInterceptor {
            // ok is required, since getBoolean throws when it is absent. msg and data use the opt
            // getters, so a missing msg becomes an empty string and a missing data becomes null.
            override fun bind(body: JSONObject) = MintReturnResponse(body.getBoolean("ok"), body.optString("msg"), body.optJSONObject("data"))
        }
        build()
    }

    private fun awaitResults(count: Int) = idleMainUntil { results.size >= count }

    private fun respond(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Test
    fun rawParsedAndTypedCalls() {
        val api = ApiCall(activity, server.url("/").toString()).apply { logLevel = HttpLoggingInterceptor.Level.BODY; build(true) }
        assertEquals(HttpLoggingInterceptor.Level.BODY, ((api.request.callFactory() as OkHttpClient).interceptors().single() as HttpLoggingInterceptor).level)
        val service = api.getClient(Service::class.java)
        respond("hello")
        val call = service.raw()
        call.enqueueRaw({ results += it }, api = api)
        // The loader is up synchronously, before any reply, with this exact call as its caller,
        // and is hidden once the first callback has been pumped.
        assertSame(call, api.progressDialog!!.caller)
        assertTrue(api.progressDialog!!.isShowing)
        awaitResults(1)
        assertFalse(api.progressDialog!!.isShowing)

        respond("""{"ok":true,"data":{"name":"mint"}}""")
        // Uses the interceptor-equipped ApiCall from api(), so the parser receives the data object
        // and yields its name, mint.
        service.raw().enqueueData(nameParser, { results += it }, api = api(), showLoader = false)
        awaitResults(2)
        respond("""{"name":"typed"}""")
        service.item().enqueue({ results += it.body() }, { results += it })
        awaitResults(3)
        assertEquals(listOf("hello", "mint", Item("typed")), results)
        assertEquals("/raw", server.takeRequest().path)
    }

    @Test
    fun failuresReachTheFailureCallback() {
        val api = api()
        val service = api.getClient(Service::class.java)
        // A 404 with its own reason phrase. body() is null, so enqueueRaw passes a null throwable
        // and the phrase Missing.
        server.enqueue(MockResponse().setStatus("HTTP/1.1 404 Missing"))
        service.raw().enqueueRaw({ results += "ok:$it" }, { t, m -> results.add(listOf(t, m)) }, api = api)
        awaitResults(1)
        respond("""{"ok":false,"msg":"denied"}""")
        service.raw().enqueueData(nameParser, { results += "ok:$it" }, { t, m -> results.add(listOf(t, m)) }, api = api)
        awaitResults(2)
        respond("not json")
        service.raw().enqueueData(nameParser, { results += "ok:$it" }, { t, m -> results += t is JSONException && m.isNotEmpty() }, api = api)
        awaitResults(3)
        respond("""{"ok":true}""")
        // ok true with no data leaves data null, so the unwrap throws. Its message is null, so the
        // string passed on is the bare class name.
        service.raw().enqueueData(nameParser, { results += "ok:$it" }, { t, m -> results.add(listOf(t?.javaClass, m)) }, api = api)
        awaitResults(4)
        assertEquals(listOf(listOf(null, "Missing"), listOf(null, "denied"), true, listOf(NullPointerException::class.java, "java.lang.NullPointerException")), results)
    }

    @Test
    fun cancelButtonCancelsTheRunningCall() {
        val api = api(cancelButton = true)
        // NO_RESPONSE keeps the request pending, so the cancel click lands while the call is still
        // in flight.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        api.getClient(Service::class.java).raw().enqueueRaw({ results += "ok" }, { _, _ -> results += "failure" }, { results += "cancel" }, api)
        api.progressDialog!!.findViewById<View>(R.id.btnCancel).performClick()
        awaitResults(1)
        assertEquals(listOf("cancel"), results)
        assertFalse(api.progressDialog!!.isShowing)
    }
}
