/*
 * Checks the account requests against StandInServer, which encrypts its replies with the same key
 * that appKey holds. Each test points serverUrl at the server and calls send, which waits until a
 * callback arrives. It then asserts which callback ran and what bean it carried: decrypted JSON
 * for known paths, the raw body for a 404, and a defeat when the server is stopped.
 */
package app.account.request

import app.common.network.UploadCallbacks
import app.common.util.GameAppConfig
import app.idleUntil
import com.hy.trading.base.network.bean.ResponseBean
import com.xqhy.cloudphone.util.CloudPhoneUrlConstant
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AccountRequestTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own server, and
     * tearDown stops it.
     */
    private val server = StandInServer("0123456789abcdef")

    @Before
    fun setUp() {
        // Must match the key the server encrypts with, or decryption fails and the answer becomes
        // a defeat.
        GameAppConfig.appKey = "0123456789abcdef"
        CloudPhoneUrlConstant.Urls.serverUrl = server.baseUrl
    }

    @After
    fun tearDown() = server.stop()

    /** Sends [request] and returns "success" or "defeat" with the bean it handed over. */
    private fun send(request: DecryptingRequest, params: Map<String, Any?>): Pair<String, ResponseBean> {
        var result: Pair<String, ResponseBean>? = null
        request.sendRequest(params, object : UploadCallbacks.UploadCallback<ResponseBean>() {
            override fun onRequestSuccess(data: ResponseBean?) { result = "success" to data!! }
            override fun onRequestDefeat(data: ResponseBean) { result = "defeat" to data }
        })
        // The callback arrives through the main looper after a pool thread finishes, so the looper
        // is run until a result lands.
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun eachRequestReachesItsPathAndGetsItsAnswerDecrypted() {
        val requests = listOf(SdkLoginRequest(), OutGameLoginRequest(), OnlineTimeCheckRequest(),
            OnlineTimePeriodCheckRequest(), GameDataCollectRequest())
        for (request in requests) {
            // The server echoes the request: msg holds the path the request used, and data holds
            // the params sent.
            val (outcome, bean) = send(request, mapOf("userId" to "u1", "minutes" to 30))
            assertEquals("success", outcome)
            assertEquals(200, bean.code)
            assertEquals(request.setUrl(), bean.msg)
            // data is a JSONObject because the decrypted text is parsed, not kept as a string.
            val data = bean.data as JSONObject
            assertEquals("u1", data.getString("userId"))
            assertEquals(30, data.getInt("minutes"))
        }
    }

    @Test
    fun otherCodeIsDefeatAndNotDecrypted() {
        // An anonymous request whose path the server does not know, so the reply is a 404.
        val unknown = object : DecryptingRequest() {
            override fun setBaseUrl() = server.baseUrl
            override fun setUrl() = "/account/unknown"
        }
        val (outcome, bean) = send(unknown, mapOf("a" to 1))
        assertEquals("defeat", outcome)
        assertEquals(404, bean.code)
        // The 404 body reaches the caller unparsed and undecrypted: it is the request JSON echoed
        // back.
        assertEquals("""{"a":1}""", bean.data)
    }

    @Test
    fun unreachableServerIsDefeat() {
        // With nothing listening, the connection throws, which gives code -1 and a defeat.
        server.stop()
        assertEquals("defeat", send(SdkLoginRequest(), emptyMap()).first)
    }

    @Test
    fun decryptedDataIsTypedAndLiteralsPassThrough() {
        val request = SdkLoginRequest()
        fun answer(data: String) = JSONObject().put("code", 200).put("data", data).toString()
        // Wraps an encrypted payload in a reply, runs decryptResponseSource on it and reads data
        // back from the result.
        fun decrypted(plain: String) = JSONObject(request.decryptResponseSource(answer(server.encrypt(plain)))).get("data")
        // Decrypted text that parses as JSON keeps its type: a Boolean, an array, and a quoted
        // string become true, a JSONArray and abc.
        assertEquals(true, decrypted("true"))
        assertEquals(2, (decrypted("[1,2]") as JSONArray).getInt(1))
        assertEquals("abc", decrypted("\"abc\""))
        // Text that is not valid JSON, such as a"b, comes back as a plain string.
        assertEquals("a\"b", decrypted("a\"b"))
        // These data values are not encrypted, and the whole reply comes back exactly as sent.
        for (literal in listOf("", "true", "false", "[]", "{}")) {
            assertEquals(answer(literal), request.decryptResponseSource(answer(literal)))
        }
    }
}
