// Replacement for the programme's server, which can't be had here: a small working server on the
// JDK's HttpServer with Gson, holding everything in memory. It serves the routes that the app's
// ApiService calls, and one operator route (POST operator/orders/{server_id}) that stands in for
// the programme's agents, who set an order's status, prediction and rejection reason.
// Start it alone with the README's command (port as an argument, 8000 by default).
package org.solveza.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class ProgrammeServer(port: Int) {
    private class HttpError(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val users = mutableMapOf<String, JsonObject>()
    private val tokens = mutableMapOf<String, String>()
    private val producers = mutableMapOf<Pair<String, Long>, JsonObject>()
    private val orders = mutableMapOf<Pair<String, Long>, JsonObject>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    init {
        http.createContext("/") { exchange -> handle(exchange) }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            200 to route(exchange)
        } catch (e: HttpError) {
            e.code to mapOf("detail" to e.message)
        } catch (e: Exception) {
            400 to mapOf("detail" to (e.message ?: "bad request"))
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path.trim('/')
        val method = exchange.requestMethod
        val body = if (method == "POST") JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject else null
        return when {
            method == "GET" && path == "health" -> mapOf("status" to "ok", "service" to "solveza", "version" to "1.0")
            method == "POST" && path == "auth/login" -> login(body!!)
            method == "POST" && path == "auth/register" -> register(body!!)
            method == "POST" && path == "sync/push" -> push(authorize(exchange), body!!)
            method == "GET" && path == "sync/pull" -> pull(authorize(exchange), exchange.requestURI.query)
            method == "POST" && path.startsWith("operator/orders/") -> operate(path.substringAfterLast('/').toInt(), body!!)
            else -> throw HttpError(404, "not found")
        }
    }

    private fun login(body: JsonObject): Any {
        val user = users[body.string("username") ?: ""]
        if (user == null || user.string("password") != body.string("password")) {
            throw HttpError(401, "invalid credentials")
        }
        return tokenFor(user)
    }

    private fun register(body: JsonObject): Any {
        val username = body.string("username") ?: throw HttpError(400, "username required")
        if (username in users) throw HttpError(400, "username already registered")
        body.addProperty("id", users.size + 1)
        users[username] = body
        return tokenFor(body)
    }

    private fun tokenFor(user: JsonObject): Any {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.string("username")!!
        return mapOf("access_token" to token, "token_type" to "bearer", "user_id" to user["id"].asInt, "name" to user.string("name"))
    }

    private fun authorize(exchange: HttpExchange): String {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return token?.let { tokens[it] } ?: throw HttpError(401, "invalid token")
    }

    /** Stores the user's producers and orders under their device ids and gives each a server id. */
    private fun push(username: String, body: JsonObject): Any {
        val now = dateFormat.format(Date())
        fun store(items: String, deviceKey: String, into: MutableMap<Pair<String, Long>, JsonObject>) =
            body.getAsJsonArray(items).map { element ->
                val item = element.asJsonObject
                val key = username to item[deviceKey].asLong
                item.addProperty("server_id", into[key]?.get("server_id")?.asInt ?: (into.size + 1))
                item.addProperty("updated_at", now)
                into[key] = item
                mapOf("device_id" to key.second, "server_id" to item["server_id"].asInt)
            }
        return mapOf(
            "synced_producers" to store("producers", "device_producer_id", producers),
            "synced_orders" to store("orders", "device_order_id", orders),
            "errors" to emptyList<String>()
        )
    }

    /** The user's orders updated at or after last_sync (all of them without it). */
    private fun pull(username: String, query: String?): Any {
        val lastSync = query?.split('&')?.find { it.startsWith("last_sync=") }?.substringAfter('=')
        val changed = orders.filterKeys { it.first == username }.values
            .filter { lastSync == null || it.string("updated_at")!! >= lastSync }
        return mapOf("orders" to changed, "server_time" to dateFormat.format(Date()))
    }

    private fun operate(serverId: Int, body: JsonObject): Any {
        val order = orders.values.find { it["server_id"].asInt == serverId } ?: throw HttpError(404, "order not found")
        for (field in listOf("status", "prediction", "rejection_reason")) {
            body[field]?.let { order.add(field, it) }
        }
        order.addProperty("updated_at", dateFormat.format(Date()))
        return order
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8000
    ProgrammeServer(port).start()
    println("Programme server listening on port $port")
}
