// Stand-in for the SDK's account server and the signed-URL file store, for runs and tests on this
// machine: an HTTP server on 127.0.0.1 at a free port.
// - POST to one of the five account paths answers code 200 with the request's own JSON, encrypted
//   the way the real server does (Base64 of AES/ECB/PKCS5Padding keyed with the app key), as "data";
//   any other path answers code 404 with the data left as it is.
// - PUT to a path under /upload/ stores the bytes and their content type and answers 200; GET there
//   gives them back. Any other PUT answers 404.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class StandInServer(private val appKey: String) {

    class Upload(val contentType: String?, val bytes: ByteArray)

    val uploads = ConcurrentHashMap<String, Upload>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        start()
    }

    val baseUrl = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    fun encrypt(text: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(appKey.toByteArray(), "AES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        when {
            exchange.requestMethod == "POST" -> {
                val known = path in ACCOUNT_PATHS
                val data = if (known) encrypt(String(body)) else String(body)
                val answer = JSONObject().put("code", if (known) 200 else 404).put("msg", path).put("data", data)
                reply(exchange, 200, answer.toString().toByteArray())
            }
            !path.startsWith("/upload/") -> reply(exchange, 404, ByteArray(0))
            exchange.requestMethod == "PUT" -> {
                uploads[path] = Upload(exchange.requestHeaders.getFirst("Content-Type"), body)
                reply(exchange, 200, ByteArray(0))
            }
            else -> uploads[path]?.let { reply(exchange, 200, it.bytes) } ?: reply(exchange, 404, ByteArray(0))
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        val ACCOUNT_PATHS = setOf(
            "/account/pb/api/sdk/user/S1000/sdkLogin",
            "/account/pb/api/sdk/user/S1000/outGameLogin",
            "/account/df/api/sdk/user/S1000/onlineTimeCheck",
            "/account/df/api/sdk/user/S1000/onlineTimeCheckForPeriod",
            "/account/df/api/sdk/user/S1000/gameData/collect"
        )
    }
}
