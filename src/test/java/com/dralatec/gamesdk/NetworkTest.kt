/*
 * Tests NetworkUtil against the local test server and unreachable addresses. setUp registers this
 * test's AppSettings under GlobalSettings and the util under NetworkUtil, then runs init; BaseUtil
 * reads the backup root through the GlobalSettings name. The tests cover GET results, the retry on
 * the backup root, the single https retry after a cleartext refusal, the self-certificate
 * fallback, and network type from Robolectric's ConnectivityManager shadow.
 */
package com.dralatec.gamesdk

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.galtenor.lbsdk.network.NetworkUtil
import com.galtenor.lbsdk.settings.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.IOException
import java.net.ConnectException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.UnknownServiceException

class NetworkTest : SdkTestBase() {
    private val settings = AppSettings()
    private val util = NetworkUtil()

    private fun setUp() {
        settings.register("GlobalSettings", activity)
        util.register("NetworkUtil", activity)
        util.init()
    }

    @Test
    fun getReadsBodyAndRetriesOnTheBackupRoot() {
        setUp()
        val ok = util.requestHttp(server.base() + "/h5/user_center", activity)
        assertEquals(200, ok.code)
        assertTrue(ok.body, ok.body.contains("html"))
        // A 404 keeps its status code but gives a null body.
        val missing = util.requestHttp(server.base() + "/nothing", activity)
        assertEquals(404, missing.code)
        assertNull(missing.body)
        // Set after init and still used by the next request, so the backup root is read per
        // request.
        settings.backupRoot = server.base()
        val retried = util.requestUrl("http://127.0.0.1:1", null, "http://127.0.0.1:1/h5/customer", activity)
        assertEquals(200, retried.code)
        assertTrue(server.requests().last().startsWith("/h5/customer"))
        val failed = util.requestHttp("http://127.0.0.1:1/h5/x", activity)
        // A refused connection through requestHttp ends as code -1 with null body.
        assertEquals(-1, failed.code)
        assertNull(failed.body)
    }

    @Test
    fun cleartextRefusalIsRetriedOnceOverHttpsOnTheSecureHost() {
        setUp()
        val asked = mutableListOf<String>()
        val old = ProxySelector.getDefault()
        // Refuses plain http the way Android's network security policy does.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                asked.add(uri.toString())
                // https is refused too, with ConnectException, so the retry also fails and the
                // result is -1.
                throw if (uri.scheme == "http") UnknownServiceException("CLEARTEXT communication to ${uri.host} not permitted")
                else ConnectException("unreachable")
            }

            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        try {
            assertEquals(-1, util.requestHttp("http://api.mainhost.example/v1", activity).code)
        } finally {
            // Restores the default selector so later tests use real proxy selection.
            ProxySelector.setDefault(old)
        }
        // Exactly one retry, with https and the secure host, the path kept.
        assertEquals(listOf("http://api.mainhost.example/v1", "https://api.securehost.example/v1"), asked)
    }

    @Test
    fun selfCertificateModeWithoutCertificateFallsBackToTheBackupRoot() {
        setUp()
        settings.sslMode = 1
        settings.backupRoot = "https://127.0.0.1:2"
        // Without a bundled certificate both the first root and the backup root fail with Self
        // Certificate Error, each logged with its url= line, and the result is -1.
        assertEquals(-1, util.requestHttps("https://127.0.0.1:1", null, "https://127.0.0.1:1/x", activity, "sdk").code)
        val logs = ShadowLog.getLogsForTag("NetworkUtil")
        assertEquals(listOf("url=https://127.0.0.1:1/x", "url=https://127.0.0.1:2/x"),
            logs.map { it.msg }.filter { it.startsWith("url=") })
        assertEquals(2, logs.count { it.msg.contains("Self Certificate Error") })
    }

    @Test
    fun networkTypeFollowsTheActiveNetworksTransport() {
        setUp()
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        // Replaces the active network's capabilities with one transport and, if asked, the
        // internet capability.
        fun use(transport: Int, internet: Boolean) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(transport)
                if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
        use(NetworkCapabilities.TRANSPORT_WIFI, true)
        assertEquals(listOf(true, ConnectivityManager.TYPE_WIFI, true),
            listOf(util.isNetworkConnected(activity), util.getNetworkType(activity), util.hasSupportedNetwork(activity)))
        use(NetworkCapabilities.TRANSPORT_CELLULAR, true)
        // Cellular counts as connected but not as a supported network.
        assertEquals(listOf(true, ConnectivityManager.TYPE_MOBILE, false),
            listOf(util.isNetworkConnected(activity), util.getNetworkType(activity), util.hasSupportedNetwork(activity)))
        // Without the internet capability even wifi is not connected.
        use(NetworkCapabilities.TRANSPORT_WIFI, false)
        assertEquals(false, util.isNetworkConnected(activity))
        // A null context gives TYPE_NONE.
        assertEquals(ConnectivityManager.TYPE_NONE, util.getNetworkType(null))
    }
}
