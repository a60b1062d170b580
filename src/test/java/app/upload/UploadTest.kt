/*
 * Checks putFileToAliYun on an SdkH5Popup's bridge against StandInServer. Each case ends with the
 * page script getUploadStatus(true or false), read from the WebView shadow. uploadStatusAfter
 * first evaluates a pending marker script, then waits until something replaces it. The cases are a
 * stored upload, refused paths, a refused or unreachable server, and a missing file, which sends
 * no status at all.
 */
package app.upload

import android.app.Activity
import android.os.Looper
import app.idleUntil
import app.popup.SdkH5Popup
import java.io.File
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    /**
     * Each test instance gets its own server, and tearDown stops it.
     */
    private val server = StandInServer("0123456789abcdef")
    private lateinit var popup: SdkH5Popup
    private lateinit var file: File

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        popup = SdkH5Popup(activity)
        // The file lives in cacheDir and begins with the JPEG bytes 0xFF 0xD8.
        file = File(activity.cacheDir, "shot.jpg").apply { writeBytes(byteArrayOf(-1, -40, 1, 2, 3)) }
    }

    @After
    fun tearDown() = server.stop()

    private fun uploadStatusAfter(path: String, url: String): String {
        // The marker script lets a status from this call be told apart from an earlier one.
        popup.webView.evaluateJavascript("pending", null)
        popup.JsBridge().putFileToAliYun(path, url)
        // The upload finishes on another thread, so the looper is run until the marker is
        // replaced.
        idleUntil { shadowOf(popup.webView).lastEvaluatedJavascript != "pending" }
        return shadowOf(popup.webView).lastEvaluatedJavascript
    }

    @Test
    fun fileBytesArriveAtTheSignedUrlAsJpeg() {
        // The server records the upload under its path without the query, here /upload/a.jpg.
        assertEquals("javascript:getUploadStatus(true)", uploadStatusAfter(file.path, "${server.baseUrl}/upload/a.jpg?sig=1"))
        val upload = server.uploads.getValue("/upload/a.jpg")
        assertArrayEquals(file.readBytes(), upload.bytes)
        // The file is sent as image/jpeg, and its bytes arrive unchanged.
        assertEquals("image/jpeg", upload.contentType)
    }

    /**
     * A blank path and a file under filesDir are both refused. The refusal is posted to the main
     * looper, so nothing reaches the page until the looper idles.
     */
    @Test
    fun emptyPathOrAFileOutsideTheCacheFailsOnTheUiThread() {
        val outside = File(popup.context.filesDir, "notes.txt").apply { writeText("private") }
        for (path in listOf("", outside.path)) {
            popup.webView.evaluateJavascript("pending", null)
            // The WebView calls the bridge on its own thread.
            thread { popup.JsBridge().putFileToAliYun(path, "${server.baseUrl}/upload/a.jpg") }.join()
            // Still pending: the failure was posted, not run on the calling thread.
            assertEquals("pending", shadowOf(popup.webView).lastEvaluatedJavascript)
            shadowOf(Looper.getMainLooper()).idle()
            // Only after idling does the page get getUploadStatus(false).
            assertEquals("javascript:getUploadStatus(false)", shadowOf(popup.webView).lastEvaluatedJavascript)
        }
    }

    /**
     * A path the server does not accept and a stopped server both end in false.
     */
    @Test
    fun refusedOrUnreachableUploadFails() {
        assertEquals("javascript:getUploadStatus(false)", uploadStatusAfter(file.path, "${server.baseUrl}/elsewhere/a.jpg"))
        server.stop()
        assertEquals("javascript:getUploadStatus(false)", uploadStatusAfter(file.path, "${server.baseUrl}/upload/a.jpg"))
    }

    /**
     * A missing file sends no status script and uploads nothing. The sleep gives any background
     * work time to finish before the check.
     */
    @Test
    fun unreadableFileOnlyLogs() {
        popup.JsBridge().putFileToAliYun(File(file.parent, "missing.jpg").path, "${server.baseUrl}/upload/b.jpg")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(popup.webView).lastEvaluatedJavascript)
        assertEquals(emptySet<String>(), server.uploads.keys)
    }
}
