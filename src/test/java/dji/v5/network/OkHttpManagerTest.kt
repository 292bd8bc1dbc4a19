/*
 * Checks that a client built by OkHttpManager retries a failing request and reports download
 * progress, against a JDK HTTP server on a free local port whose handler counts attempts.
 * Listeners are looked up by Call, so the test registers one under the very Call it then executes.
 */
package dji.v5.network

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class OkHttpManagerTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val attempts = AtomicInteger()
    private val body = ByteArray(64 * 1024) { it.toByte() }

    init {
        // the first two attempts fail, the third gets the body
        server.createContext("/file") { exchange ->
            if (attempts.incrementAndGet() <= 2) {
                // A length of -1 sends no body, so each failure is an empty 503.
                exchange.sendResponseHeaders(503, -1)
            } else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun retriesThenReportsProgressUpToTheBodyLength() {
        val listeners = HashMap<Call, ProgressResponseBody.InnerProgressListener>()
        val client = OkHttpManager.getInstance().setRetryTimes(2).setProgressListener(listeners).setTimeout(5_000).newClient()
        val call = client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/file").build())
        val seen = mutableListOf<Pair<Long, Long>>()
        listeners[call] = ProgressResponseBody.InnerProgressListener { read, total -> seen += read to total }

        val bytes = call.execute().use { it.body!!.bytes() }

        // Two retries after the first try give three attempts, the third being the one that gets
        // 200.
        assertEquals(3, attempts.get())
        assertEquals(body.size, bytes.size)
        // The last report pairs bytes read with total length, both 65536 once the whole body is
        // read.
        assertEquals(body.size.toLong() to body.size.toLong(), seen.last())
    }
}
