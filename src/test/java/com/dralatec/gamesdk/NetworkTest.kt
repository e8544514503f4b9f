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
import org.robolectric.shadows.ShadowNetworkCapabilities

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
        settings.backupRoot = server.base()
        val retried = util.requestUrl("http://127.0.0.1:1", "r", "http://127.0.0.1:1/h5/customer", activity)
        assertEquals(200, retried.code)
        assertTrue(server.requests().last().startsWith("/h5/customer"))
        val failed = util.requestHttp("http://127.0.0.1:1/h5/x", activity)
        assertEquals(-1, failed.code)
        assertNull(failed.body)
    }

    @Test
    fun selfCertificateModeWithoutCertificateFails() {
        setUp()
        settings.sslMode = 1
        assertEquals(-1, util.requestHttps(null, null, "https://127.0.0.1:1/x", activity, "sdk").code)
    }

    @Test
    fun networkTypeFollowsTheActiveNetworksTransport() {
        setUp()
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        fun use(transport: Int, internet: Boolean) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(transport)
                if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
        use(NetworkCapabilities.TRANSPORT_WIFI, true)
        assertEquals(listOf(true, ConnectivityManager.TYPE_WIFI, true),
            listOf(util.isNetworkConnected(activity), util.getNetworkType(activity), util.hasSupportedNetwork(activity)))
        use(NetworkCapabilities.TRANSPORT_CELLULAR, true)
        assertEquals(listOf(true, ConnectivityManager.TYPE_MOBILE, false),
            listOf(util.isNetworkConnected(activity), util.getNetworkType(activity), util.hasSupportedNetwork(activity)))
        use(NetworkCapabilities.TRANSPORT_WIFI, false)
        assertEquals(false, util.isNetworkConnected(activity))
        assertEquals(ConnectivityManager.TYPE_NONE, util.getNetworkType(null))
    }
}
