// Stand-in for the over-the-air translation server (the real one can't be had).
package stubs.translations

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest

/**
 * Serves GET /<distribution>/<environment>/<locale> from the Android strings XML
 * [root]/<distribution>/<environment>/<locale>.xml. The version is a digest of the file, sent as
 * ETag; a request whose If-None-Match names that version gets 304 Not Modified.
 */
class TranslationServer(private val root: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val file = File(root, exchange.requestURI.path.trim('/') + ".xml")
        if (exchange.requestMethod != "GET" || !file.isFile) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val body = file.readBytes()
        val version = MessageDigest.getInstance("SHA-1").digest(body).joinToString("") { "%02x".format(it) }
        if (exchange.requestHeaders.getFirst("If-None-Match") == "\"$version\"") {
            exchange.sendResponseHeaders(304, -1)
            return
        }
        exchange.responseHeaders.add("ETag", "\"$version\"")
        exchange.responseHeaders.add("Content-Type", "application/xml; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
