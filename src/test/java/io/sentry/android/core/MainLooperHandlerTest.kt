/*
 * Robolectric tests of MainLooperHandler running posted work on the main looper, handling web
 * messages that start and finish sessions in a zzfkg, and returning a Topics lookup as a future
 * whose failure is read from get.
 */
package io.sentry.android.core

import android.os.Looper
import android.util.Log
import com.google.android.gms.internal.ads.zzfkg
import com.google.android.gms.internal.ads.zzgyy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainLooperHandlerTest {
    @Test
    fun postRunsWorkOnMainLooper() {
        var ranOnMain = false
        MainLooperHandler().post { ranOnMain = Looper.myLooper() == Looper.getMainLooper() }
        // Posted work waits in the main looper's queue until idle runs every due task; without
        // this call ranOnMain stays false.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ranOnMain)
    }

    @Test
    fun webMessagesStartAndFinishAdSessions() {
        val sessions = zzfkg()
        val listener = MainLooperHandler().apply { handler = zzgyy(sessions) }
        // The web view's side: a message with a string payload and no ports, and a reply proxy.
        fun message(data: String) = InvocationHandler { _, method, _ ->
            if (method.name == "getPorts") arrayOf<InvocationHandler>() else data
        }
        // Runs the Callable passed as the first argument and returns its result, whatever method
        // is called on it.
        val replyProxy = InvocationHandler { _, _, args -> (args[0] as Callable<*>).call() }
        fun post(data: String) = listener.onPostMessage(null, message(data), null, true, replyProxy)

        post("""{"method":"startSession","data":{"adSessionId":"s1"}}""")
        val session = sessions.zzd["s1"]!!
        assertFalse(session.isFinished)

        post("""{"method":"finishSession","data":{"adSessionId":"s1"}}""")
        assertTrue(session.isFinished)
        assertTrue(sessions.zzd.isEmpty())

        // A start without adSessionId must store nothing; ShadowLog keeps every android.util.Log
        // entry, so the last one has to be an error.
        post("""{"method":"startSession","data":{}}""")
        assertTrue(sessions.zzd.isEmpty())
        assertEquals(Log.ERROR, ShadowLog.getLogs().last().type)
    }

    @Test
    fun topicsFailureComesBackInFuture() {
        val future = MainLooperHandler(RuntimeEnvironment.getApplication()).zza(true)
        // If get returns normally, failure is null and the check below fails; a TimeoutException
        // after one second escapes the catch and fails the test as an error.
        val failure = try {
            future.get(1, TimeUnit.SECONDS)
            null
        } catch (e: ExecutionException) {
            e.cause
        }
        assertTrue(failure is IllegalStateException)
    }
}
