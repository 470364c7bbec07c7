/*
 * Checks app start-up and the network stack against a local HTTP server started once per class.
 * Every path gets the same JSON reply, each exchange is queued in seen for inspection, and
 * gt.server points at the server until the class finishes.
 */
package com.dratavia.commonservice.network

import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.func.api.MainApiService
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.router.NavRouter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InfraTest {
    companion object {
        val seen = LinkedBlockingQueue<HttpExchange>()
        lateinit var server: HttpServer

        @BeforeClass @JvmStatic fun up() {
            val lo = InetAddress.getLoopbackAddress()
            // Port 0 lets the system choose a free port, which is read back below for gt.server.
            server = HttpServer.create(InetSocketAddress(lo, 0), 0)
            server.createContext("/") { x ->
                val b = """{"code":200,"message":"ok","data":{"title":"Gate"}}""".toByteArray()
                x.sendResponseHeaders(200, b.size.toLong())
                x.responseBody.use { it.write(b) }
                // Queued only after the reply is written, so a polled exchange is already
                // complete.
                seen.add(x)
            }
            server.start()
            System.setProperty("gt.server", "http://${lo.hostAddress}:${server.address.port}/")
        }

        @AfterClass @JvmStatic fun down() {
            server.stop(0)
            System.clearProperty("gt.server")
        }
    }

    // The manifest's FakeApp.onCreate has run GtFutureLife.initApplication before the test.
    @Test fun appStart() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, GtFutureLife.default)
        assertSame(app, GtFutureLife.getInstance(app.packageName))
        UserInfoHelper.putString("k", "v")
        assertEquals("v", UserInfoHelper.getString("k"))
        // There is no assertion here: the test fails if toUri throws, as it does when no
        // RouterEngine has been set on the shared router.
        NavRouter.getInstance().withString("k", "v").toUri(app, "/gt/none")
    }

    @Test fun requestCarriesHeaders() {
        GTNetworkManager.getInstance().addHeader("access-token", "tok-1")
        // build drops the null value for n, so only a=b joins the query after the method's own
        // intent and townId.
        val r = GTNetworkManager.getInstance().create(MainApiService::class.java)
            .getAiPath("open", "1", RequestParamsBuilder().putString("a", "b").putString("n", null).build()).blockingFirst()
        // Waits up to 10 s for the server thread; if no request arrives, the !! fails the test.
        val x = seen.poll(10, TimeUnit.SECONDS)!!
        assertEquals("/ai/path?intent=open&townId=1&a=b", x.requestURI.toString())
        assertEquals("tok-1", x.requestHeaders.getFirst("access-token"))
        assertEquals("application/x-www-form-urlencoded", x.requestHeaders.getFirst("Content-Type"))
        assertEquals("Gate", r.data.title)
    }
}
