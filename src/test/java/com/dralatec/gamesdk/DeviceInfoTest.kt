/*
 * Checks how SDKAPI.getDeviceInfo combines ANDROID_ID with an OAID from IdsManager or the DeviceID
 * library, and how IdsManager.onSupport answers queued lookup callbacks. Before each test the
 * IdsManager singleton is cleared by reflection, the library OAID is emptied and ANDROID_ID is set
 * to aid1, so every test starts from a fresh manager. Tests that need the SDK call initSdk from
 * SdkTestBase first.
 */
package com.dralatec.gamesdk

import android.os.Looper
import android.provider.Settings
import com.bun.miitmdid.interfaces.IdSupplier
import com.bun.miitmdid.utilsforrequestpermission.PermissionTransparentActivity
import com.dralatec.gamesdk.api.SDKAPI
import com.dralatec.gamesdk.common.utils_base.bean.DeviceInfo
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.base.IdsManager
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class DeviceInfoTest : SdkTestBase() {
    @Before
    fun resetOaid() {
        // Nulling the private static field manager makes the next getInstance build a new manager;
        // renaming that field breaks every test here.
        IdsManager::class.java.getDeclaredField("manager").apply { isAccessible = true }.set(null, null)
        DeviceID.setDeviceOaid(null)
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "aid1")
    }

    private fun ids() = IdsManager.getInstance(activity.application)

    private var thread: Thread? = null

    private fun info(): DeviceInfo? {
        var r: DeviceInfo? = null
        SDKAPI.instance.getDeviceInfo(activity) { thread = Thread.currentThread(); r = it }
        // idleUntil must return without failing when no callback comes, since the before-init case
        // expects null.
        idleUntil { r != null }
        return r
    }

    @Test
    fun deviceInfoHasAndroidIdAndLibraryOaidOnMainThread() {
        initSdk()
        DeviceID.setDeviceOaid("oa-1")
        assertEquals(DeviceInfo("aid1", "oa-1"), info())
        assertEquals(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun missingOrZeroOaidFallsBackAndNoProjectNoCallback() {
        // Before initSdk the device-info callback never runs.
        assertNull(info())
        initSdk()
        // With no OAID known the answer still arrives, carrying aid1.
        assertEquals(DeviceInfo("aid1", ""), info())
        ids().putOAID("0000-0000-00")
        DeviceID.setDeviceOaid("dev-9")
        // With the value stored just above, the answer takes the library's OAID instead.
        assertEquals("dev-9", info()?.oaid)
    }

    @Test
    fun injectedOaidIsUsedAndKept() {
        initSdk()
        ids().init()
        ids().putOAID("ext-1")
        assertEquals("ext-1", info()?.oaid)
        resetOaid()
        // A new manager sees ext-1 after init, so putOAID keeps the value beyond the cleared
        // singleton.
        assertEquals("ext-1", ids().apply { init() }.oaid)
    }

    private fun supplier(sup: Boolean, lim: Boolean, ask: Boolean, oaid: String) = object : IdSupplier {
        override fun isSupported() = sup
        override fun isLimited() = lim
        override fun isSupportRequestOAIDPermission() = ask
        override fun getOAID() = oaid
    }

    /** A callback queued as if a lookup were running. */
    private fun waiting() = mutableListOf<String>().also { g ->
        (IdsManager::class.java.getDeclaredField("oaidFlag").apply { isAccessible = true }.get(ids()) as AtomicBoolean).set(true)
        // Records each callback as code:message:oaid, ignoring the fourth argument.
        ids().getIds { c, msg, o, _ -> g.add("$c:$msg:$o") }
    }

    @Test
    fun onSupportResults() {
        initSdk()
        // Each failing supplier must reach the queued callback exactly once with code -1; e.g. a
        // supported but limited supplier with OAID x still reports oaid_is_null, so a limited OAID
        // is not delivered.
        listOf(
            supplier(true, false, false, "") to "-1:oaid_is_null:",
            supplier(true, true, false, "x") to "-1:oaid_is_null(supported|limited|not support request permission):",
            supplier(false, true, true, "x") to "-1:oaid_is_null(not support|limited|support request permission):",
            null to "-1:supplier_is_null:"
        ).forEach { (s, want) ->
            val got = waiting()
            ids().onSupport(s)
            assertEquals(listOf(want), got)
        }
        ids().init()
        val a = waiting()
        val b = waiting()
        ids().onSupport(supplier(true, false, false, "good-1"))
        // After the success emptied the queue, a null supplier adds nothing to a or b.
        ids().onSupport(null)
        assertEquals(listOf("0:success:good-1"), a)
        assertEquals(a, b)
        resetOaid()
        // good-1 survives a reset once init runs, so a successful lookup is stored.
        assertEquals("good-1", ids().apply { init() }.oaid)
        resetOaid()
        val m = waiting()
        // Without init on the fresh manager the success still reaches the waiting callback.
        ids().onSupport(supplier(true, false, false, "mem-1"))
        assertEquals(listOf("0:success:mem-1"), m)
    }

    @Test
    fun askingAgainStartsAnotherLookupAndPermissionWatch() {
        initSdk()
        val again = mutableListOf<String>()
        // The inner getIds runs inside the first lookup's callback and must start a new lookup
        // rather than be dropped; in this environment that lookup ends with load so fail.
        ids().getIds { _, _, _, _ -> ids().getIds { c, msg, _, _ -> again += "$c:$msg" } }
        assertEquals(listOf("-1:load so fail"), again)
        repeat(2) {
            assertEquals(listOf("-1:request OAID permission deny:"), waiting().also { ids().onSupport(supplier(true, true, true, "")) })
            Robolectric.buildActivity(PermissionTransparentActivity::class.java).setup().destroy()
        }
        // One onActivityDestroyed log per round shows the permission-activity watch is set up
        // again for every lookup.
        assertEquals(2, ShadowLog.getLogsForTag("IdsManager").count { it.msg.startsWith("onActivityDestroyed") })
    }
}
