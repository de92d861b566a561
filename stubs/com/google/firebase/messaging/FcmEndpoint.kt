// Stand-in for FCM's legacy send endpoint (Google's server, not reachable here): an HTTP server on
// loopback. start(context) sets the "fcm.api" system property that Constants.FCM_API reads (call it
// before Constants is first read; later starts reuse that port) and returns the URL. It answers
// like the legacy API (401 without "Authorization: key=...", 400 without "to", else 200
// {"message_id": N}), keeps every request in `requests`, and hands a message for "/topics/X", X a
// topic this device subscribed to, to the app's messaging service as Play services would:
// startService(action com.google.firebase.MESSAGING_EVENT, this package, data as string extras),
// posted to the main looper. stop() ends it.
package com.google.firebase.messaging

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

object FcmEndpoint {
    private const val LOCAL = "http://127.0.0.1:"

    /** A received request: its headers (names case-insensitive) and its JSON body (null if not JSON). */
    class Request(val headers: Map<String, String>, val body: JSONObject?)

    val requests: MutableList<Request> = CopyOnWriteArrayList()
    private val nextId = AtomicLong(1)
    private var server: HttpServer? = null

    fun start(context: Context): String {
        stop()
        val app = context.applicationContext
        val previous = System.getProperty("fcm.api")
        val port = if (previous != null && previous.startsWith(LOCAL)) URL(previous).port else 0
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/fcm/send") { exchange ->
            val (status, text) = handle(app, exchange)
            val bytes = text.toByteArray()
            exchange.responseHeaders.add("Content-Type", if (status == 200) "application/json" else "text/plain")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        s.start()
        server = s
        val url = "$LOCAL${s.address.port}/fcm/send"
        System.setProperty("fcm.api", url)
        return url
    }

    fun stop() {
        server?.stop(0)
        server = null
        requests.clear()
    }

    private fun handle(context: Context, exchange: HttpExchange): Pair<Int, String> {
        val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        exchange.requestHeaders.forEach { (name, values) -> headers[name] = values.joinToString(",") }
        val body = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrNull()
        requests.add(Request(headers, body))
        if (headers["Authorization"]?.startsWith("key=") != true) return 401 to "Unauthorized"
        val to = body?.optString("to").orEmpty()
        if (to.isEmpty()) return 400 to "Missing \"to\""
        if (to.startsWith("/topics/") && to.removePrefix("/topics/") in FirebaseMessaging.getInstance().topics) {
            val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
            val data = body?.optJSONObject("data")
            data?.keys()?.forEach { key -> intent.putExtra(key, data.getString(key)) }
            Handler(Looper.getMainLooper()).post { context.startService(intent) }
        }
        return 200 to JSONObject().put("message_id", nextId.getAndIncrement()).toString()
    }
}
