// Stand-in for the app's backend (API gateway and platform web hosts): HTTPS on 127.0.0.1:443 (-Dstandin.address), answers computed from data.json.
package stubs.backend

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours

/** One request as received; header names are lower case. */
data class Recorded(val method: String, val path: String, val query: String, val headers: Map<String, List<String>>, val body: String)

class BackendStandIn private constructor(private val platforms: List<JsonObject>) : Closeable {

    companion object {
        const val DIR = "stubs/server/backend"
        const val DOMAIN = "standin.test"
        const val PASSWORD = "standin"
        const val COOKIE = "CBSESSID"
        private const val ACCESS_TTL = 900L
        private const val REFRESH_TTL = 30L * 24 * 3600

        private var running: BackendStandIn? = null

        /**
         * Data and key store are read from [DIR], relative to the working directory (the project root).
         * One runs at a time: a start closes the one still running, and waits while another process holds the port.
         */
        fun start(): BackendStandIn {
            running?.close()
            val data = Json.parseToJsonElement(File(DIR, "data.json").readText()).jsonObject
            val standIn = BackendStandIn(data.getValue("platforms").jsonArray.map { it.jsonObject })
            val keyStore = KeyStore.getInstance("PKCS12").apply { File(DIR, "standin.p12").inputStream().use { load(it, PASSWORD.toCharArray()) } }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
            val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
            val address = InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443)
            standIn.server = (1..120).firstNotNullOf { runCatching { HttpsServer.create(address, 0) }.onFailure { Thread.sleep(500) }.getOrNull() }.apply {
                httpsConfigurator = HttpsConfigurator(ssl)
                executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
                createContext("/") { standIn.handle(it) }
                start()
            }
            running = standIn
            return standIn
        }
    }

    private lateinit var server: HttpsServer
    private val apiHost = "api.$DOMAIN"
    val apiUrl = "https://$apiHost"
    val platformDomain = DOMAIN
    private val recorded = CopyOnWriteArrayList<Recorded>()
    val requests: List<Recorded> get() = recorded.toList()
    fun clearRequests() = recorded.clear()

    /** Lifetime of the web cookies issued from now on; under an hour the app takes them as due for renewal, negative as expired. */
    @Volatile var cookieLifetime: Duration = 8.hours

    /** Every access token issued so far is refused from now on (401), as if it had expired. */
    fun expireAccessTokens() = minAccessSeq.set(accessSeq.get() + 1)

    /** The next POST /api/token/refresh is refused with 401. */
    fun refuseNextRefresh() = refuseRefresh.set(true)

    /** Every web cookie issued so far is expired on the server: platform pages and the consent POST no longer take it. */
    fun expireCookies() = webSessions.replaceAll { _, s -> s.copy(expires = 0) }

    override fun close() = server.stop(0)

    private data class WebSession(val user: String, val platformId: Int, val sid: String, val expires: Long)
    private class Reply(val status: Int, val type: String = "application/json; charset=utf-8", val body: ByteArray = ByteArray(0), val headers: Map<String, String> = emptyMap())

    private val key = SecretKeySpec(UUID.randomUUID().toString().toByteArray(), "HmacSHA256")
    private val sessions = ConcurrentHashMap<String, String>() // sid -> id of its current refresh token
    private val webSessions = ConcurrentHashMap<String, WebSession>() // cookie value -> session
    private val consents = ConcurrentHashMap.newKeySet<String>()
    private val accessSeq = AtomicLong()
    private val minAccessSeq = AtomicLong()
    private val refuseRefresh = AtomicBoolean()

    private fun JsonObject.s(name: String) = (this[name] as? JsonPrimitive)?.content
    private fun JsonObject.url() = "${s("sub")}.$DOMAIN"
    private fun platformByUrl(url: String?) = platforms.firstOrNull { it.url() == url?.trim()?.removePrefix("https://")?.trimEnd('/')?.lowercase() }
    private fun platformById(id: Int) = platforms.first { it.getValue("id").jsonPrimitive.int == id }
    private fun now() = Instant.now().epochSecond

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery ?: ""
        recorded += Recorded(ex.requestMethod, path, query, ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.toList() }, body)
        val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
        val reply = try {
            if (host == apiHost) api(ex.requestMethod, path, query, ex.requestHeaders, body)
            else platforms.firstOrNull { it.url() == host }?.let { web(it, ex.requestMethod, path, ex.requestHeaders, body) }
                ?: Reply(404, body = error("unknown host $host"))
        } catch (e: Exception) {
            Reply(400, body = error(e.toString()))
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        ex.close()
    }

    private fun json(element: JsonElement, status: Int = 200) = Reply(status, body = element.toString().toByteArray())
    private fun error(message: String) = buildJsonObject { put("error", message) }.toString().toByteArray()
    private fun unauthorized(message: String) = Reply(401, body = error(message), headers = mapOf("WWW-Authenticate" to "Bearer error=\"invalid_token\""))

    private fun api(method: String, path: String, query: String, headers: Headers, body: String): Reply {
        fun bodyJson() = Json.parseToJsonElement(body).jsonObject
        fun platformOfBody() = platformByUrl(bodyJson().s("platform_url"))
        fun bearer(block: (JsonObject) -> Reply): Reply =
            verify(headers.getFirst("Authorization")?.removePrefix("Bearer "), "access")?.let(block) ?: unauthorized("invalid or expired access token")
        return when ("$method $path") {
            "GET /api/platform/find" -> find(form(query)["term"].orEmpty())
            "POST /api/login" -> login(bodyJson())
            "POST /api/token/refresh" -> refresh(bodyJson().s("refresh_token"))
            "POST /api/web-cookie" -> bearer { webCookie(it, bodyJson().s("refresh_token")) }
            "POST /api/token/invalidate" -> bearer {
                verify(bodyJson().s("refresh_token"), "refresh")?.let { r -> sessions.remove(r.s("sid")) }
                Reply(204)
            }
            "GET /api/platform/categories" -> bearer { c -> json(categories(platformById(c.getValue("pid").jsonPrimitive.int)["categories"])) }
            "POST /api/platform/info" -> platformOfBody()?.let { json(info(it)) }
            "POST /api/platform/design" -> platformOfBody()?.let { json(design(it)) }
            "POST /api/platform/texts" -> platformOfBody()?.let { json(it.getValue("texts")) }
            "POST /api/platform/teaser-brands" -> platformOfBody()?.let { p ->
                json(JsonArray(p.getValue("brands").jsonArray.map { b ->
                    buildJsonObject { put("public_logo_url", asset("brand-${slug(b.jsonPrimitive.content)}")); put("label", b.jsonPrimitive.content) }
                }))
            }
            else -> if (method == "GET" && path.startsWith("/assets/") && path.endsWith(".png") && assetNames().contains(path)) png(path) else null
        } ?: Reply(404, body = error("not found"))
    }

    private fun find(term: String): Reply {
        val t = term.trim().lowercase()
        val hits = if (t.isEmpty()) emptyList() else platforms.filter { p -> listOf(p.s("name"), p.s("short_name"), p.url()).any { it!!.lowercase().contains(t) } }
        return json(JsonArray(hits.sortedBy { it.url() != t }.map { p ->
            buildJsonObject {
                put("id", p.getValue("id")); put("platform_url", p.url()); put("name", p.getValue("name")); put("shortName", p.getValue("short_name"))
                put("showDisclaimer", p.getValue("disclaimer")); put("languages", p.getValue("languages"))
            }
        }))
    }

    private fun login(request: JsonObject): Reply {
        val platform = platformByUrl(request.s("platform_url")) ?: return Reply(404, body = error("unknown platform"))
        val user = request.s("username").orEmpty().trim().lowercase()
        if (!checkPassword(platform, user, request.s("password"))) return Reply(401, body = error("invalid credentials"))
        return json(issue(user, platform.getValue("id").jsonPrimitive.int, UUID.randomUUID().toString()))
    }

    private fun checkPassword(p: JsonObject, user: String, password: String?) =
        p.getValue("users").jsonObject.s(user)?.let { it == password } == true

    /** Issues an access and a refresh token for session [sid]; the refresh token replaces the session's previous one. */
    private fun issue(user: String, platformId: Int, sid: String): JsonObject {
        val now = now()
        val refreshId = UUID.randomUUID().toString()
        sessions[sid] = refreshId
        fun claims(typ: String, jti: String, ttl: Long) = buildJsonObject {
            put("sub", user); put("pid", platformId); put("sid", sid); put("typ", typ); put("jti", jti); put("iat", now); put("exp", now + ttl)
        }
        return buildJsonObject {
            put("token", jwt(claims("access", accessSeq.incrementAndGet().toString(), ACCESS_TTL)))
            put("refresh_token", jwt(claims("refresh", refreshId, REFRESH_TTL)))
        }
    }

    private fun refresh(refreshToken: String?): Reply {
        val claims = verify(refreshToken, "refresh")
        if (refuseRefresh.getAndSet(false) || claims == null) return unauthorized("invalid refresh token")
        return json(issue(claims.s("sub")!!, claims.getValue("pid").jsonPrimitive.int, claims.s("sid")!!))
    }

    private fun webCookie(access: JsonObject, refreshToken: String?): Reply {
        val refresh = verify(refreshToken, "refresh")
        if (refresh == null || refresh.s("sid") != access.s("sid")) return Reply(403, body = error("refresh token does not match the session"))
        val platform = platformById(access.getValue("pid").jsonPrimitive.int)
        val value = UUID.randomUUID().toString().replace("-", "")
        val expires = System.currentTimeMillis() + cookieLifetime.inWholeMilliseconds
        webSessions[value] = WebSession(access.s("sub")!!, platform.getValue("id").jsonPrimitive.int, access.s("sid")!!, expires)
        return json(buildJsonObject { put("Set-Cookie", setCookie(value, expires, platform.url())) })
    }

    private fun setCookie(value: String, expires: Long, host: String): String {
        val date = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(Instant.ofEpochMilli(expires).atOffset(ZoneOffset.UTC))
        return "$COOKIE=$value; Expires=$date; Domain=$host; Path=/; Secure; HttpOnly"
    }

    private fun jwt(claims: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val signed = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + enc.encodeToString(claims.toString().toByteArray())
        return signed + "." + enc.encodeToString(hmac(signed))
    }

    private fun hmac(text: String) = Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(text.toByteArray())

    /** The token's claims when its signature, type and expiry hold and its session is live (and, for a refresh token, it is the session's current one). */
    private fun verify(token: String?, typ: String): JsonObject? {
        val parts = token?.trim()?.split('.')?.takeIf { it.size == 3 } ?: return null
        val signature = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(hmac("${parts[0]}.${parts[1]}"), signature)) return null
        val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        val current = sessions[claims.s("sid") ?: return null] ?: return null
        val ok = claims.s("typ") == typ && claims.getValue("exp").jsonPrimitive.long > now() &&
            if (typ == "refresh") claims.s("jti") == current else claims.s("jti")!!.toLong() >= minAccessSeq.get()
        return claims.takeIf { ok }
    }

    private fun categories(list: JsonElement?): JsonArray = JsonArray(list?.jsonArray.orEmpty().map { c ->
        val o = c.jsonObject
        buildJsonObject {
            put("id", o.getValue("id")); put("name", o["name"] ?: JsonPrimitive(null as String?)); put("name_tracking", o.s("name")?.let { slug(it) })
            put("sub_categories", categories(o["sub"])); put("uri", "/category/${o.s("id")}"); put("offers_count", o.getValue("count"))
        }
    })

    private fun info(p: JsonObject) = buildJsonObject {
        put("id", p.getValue("id")); put("name", p.getValue("name")); put("short_name", p.getValue("short_name"))
        put("language", p.getValue("language")); put("country", "it")
        put("domain_address", buildJsonObject { put("subdomain", p.s("sub")); put("domain", DOMAIN.substringBefore('.')); put("tld", DOMAIN.substringAfter('.')) })
        put("languages", p.getValue("languages")); put("show_disclaimer", p.getValue("disclaimer"))
    }

    private fun design(p: JsonObject): JsonObject {
        val colors = p.getValue("colors").jsonObject
        return buildJsonObject {
            put("id", p.getValue("id"))
            put("design", buildJsonObject {
                put("css", ":root{--cta:${colors.s("cta")};--header:${colors.s("header")}}")
                put("headerAsset", asset("${p.s("sub")}-header"))
                put("headerMobile", buildJsonObject { put("logoAsset", asset("${p.s("sub")}-logo")); put("backgroundAsset", null as String?); put("backgroundColor", colors.s("header")) })
                put("colors", buildJsonObject {
                    put("general", buildJsonArray { (1..4).forEach { i -> add(buildJsonObject { put("id", "nrCbg3_$i"); put("value", colors.s("nrCbg3_$i")) }) } })
                    put("cta", colors.s("cta"))
                })
            })
        }
    }

    private fun slug(name: String) = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
    private fun asset(name: String) = "$apiUrl/assets/$name.png"
    private fun assetNames() = platforms.flatMap { p -> listOf("${p.s("sub")}-header", "${p.s("sub")}-logo") + p.getValue("brands").jsonArray.map { "brand-" + slug(it.jsonPrimitive.content) } }
        .map { "/assets/$it.png" }

    /** A 16x16 PNG in a colour taken from its name. */
    private fun png(name: String): Reply {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) image.setRGB(x, y, name.hashCode() and 0xFFFFFF)
        return Reply(200, "image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }

    private fun form(text: String) = text.split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    // Platform web host: sign-in pages (SAML platforms redirect /login to their identity provider), consent, and plain pages.
    private fun web(p: JsonObject, method: String, path: String, headers: Headers, body: String): Reply {
        val platformId = p.getValue("id").jsonPrimitive.int
        val saml = p.getValue("saml").jsonPrimitive.boolean
        val cookie = headers["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter('=')
        val session = cookie?.let { webSessions[it] }?.takeIf {
            it.platformId == platformId && it.expires > System.currentTimeMillis() && sessions.containsKey(it.sid)
        }
        val signInPath = if (saml) "/saml/sso" else "/login"
        fun redirect(to: String, setCookie: String? = null) = Reply(302, "text/html", headers = listOfNotNull("Location" to to, setCookie?.let { "Set-Cookie" to it }).toMap())
        fun page(title: String, content: String) = Reply(200, "text/html; charset=utf-8",
            "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>${p.s("name")}</h1><h2>$title</h2>$content</body></html>".toByteArray())
        return when {
            method == "GET" && path == "/login" && saml -> redirect("https://${p.url()}/saml/sso")
            method == "GET" && path == signInPath -> page("Sign in",
                "<form method=\"post\" action=\"$signInPath\"><input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>")
            method == "POST" && path == signInPath -> {
                val fields = form(body)
                val user = fields["username"].orEmpty().trim().lowercase()
                if (!checkPassword(p, user, fields["password"])) return page("Sign in failed", "<a href=\"$signInPath\">Try again</a>")
                val sid = UUID.randomUUID().toString().also { sessions[it] = "" }
                val value = UUID.randomUUID().toString().replace("-", "")
                val expires = System.currentTimeMillis() + cookieLifetime.inWholeMilliseconds
                webSessions[value] = WebSession(user, platformId, sid, expires)
                redirect("/home", setCookie(value, expires, p.url()))
            }
            path == "/logout" -> {
                cookie?.let { webSessions.remove(it) }
                redirect("/login", "$COOKIE=; Max-Age=0; Domain=${p.url()}; Path=/; Secure")
            }
            method == "POST" && path == "/" -> when {
                session == null -> Reply(403, "text/html")
                form(body)["disclaimerAccept"] != "1" -> Reply(400, "text/html")
                else -> { consents += "$platformId:${session.user}"; redirect("/home") }
            }
            path == "/registration" || path.startsWith("/meta/") -> page(path.substringAfterLast('/'), "<a href=\"/login\">Sign in</a>")
            session == null -> redirect("/login")
            p.getValue("disclaimer").jsonPrimitive.boolean && "$platformId:${session.user}" !in consents -> page("Disclaimer",
                "<form method=\"post\" action=\"/\"><input type=\"hidden\" name=\"disclaimerAccept\" value=\"1\"><button>Accept</button></form>" +
                    "<button onclick=\"window.app && app.loginStatusChanged(null, null)\">Decline</button>")
            else -> page(path, "<p>${session.user}</p><nav><a href=\"/home\">Home</a> <a href=\"/search\">Search</a> <a href=\"/logout\">Logout</a></nav>" +
                "<script>window.app && app.loginStatusChanged(\"${Integer.toHexString(session.user.hashCode())}\", \"$cookie\")</script>")
        }
    }
}

/** Starts the stand-in from the project root and serves until the process is stopped. */
fun main() {
    val standIn = BackendStandIn.start()
    println("apiUrl=${standIn.apiUrl}")
    println("platformDomain=${standIn.platformDomain}")
    Thread.currentThread().join()
}
