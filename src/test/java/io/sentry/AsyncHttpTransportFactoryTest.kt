/*
 * Sends a real Sentry event to a local HTTP server and checks that it arrives at the envelope
 * endpoint of the DSN's project. It also checks that AsyncHttpTransportFactory.zza returns working
 * SHA-256 digests, with and without a given provider.
 */
package io.sentry

import com.google.android.gms.internal.ads.zzgvi
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.Security
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

class AsyncHttpTransportFactoryTest {
    @Test
    fun sentryEventReachesServerThroughTransport() {
        val received = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            // A gzip body is inflated so that the message text can be searched.
            val text = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") {
                GZIPInputStream(body.inputStream()).readBytes()
            } else {
                body
            }
            received.add(exchange.requestURI.path + "\n" + String(text))
            // Status 200 with length -1 sends no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            // The DSN's last path segment, 42, is the project id, and it shows up in the request
            // path as /api/42/envelope/.
            Sentry.init { options ->
                options.dsn = "http://key@127.0.0.1:${server.address.port}/42"
            }
            // Sentry made this project's factory, since it started without one.
            assertTrue(Sentry.getCurrentScopes().options.transportFactory is zzgvi)
            Sentry.captureMessage("reader opened")
            Sentry.flush(5000)
            val request = received.poll(5, TimeUnit.SECONDS)!!
            assertTrue(request.startsWith("/api/42/envelope/"))
            assertTrue(request.contains("reader opened"))
        } finally {
            // In finally, so that a failed check leaves neither Sentry nor the server running.
            Sentry.close()
            server.stop(0)
        }
    }

    @Test
    fun makesDigestWithAndWithoutProvider() {
        val factory = AsyncHttpTransportFactory()
        val expected = MessageDigest.getInstance("SHA-256").digest("issue".toByteArray())
        val provider = Security.getProviders("MessageDigest.SHA-256").first()
        // The null provider and the given provider must both produce the same SHA-256 as
        // MessageDigest.getInstance.
        for (digest in listOf(factory.zza("SHA-256", null), factory.zza("SHA-256", provider))) {
            assertArrayEquals(expected, (digest as MessageDigest).digest("issue".toByteArray()))
        }
        assertEquals(provider, (factory.zza("SHA-256", provider) as MessageDigest).provider)
    }
}
