/*
 * Keeps a weak reference to the most recently resumed activity, so SDK code can find a current
 * activity without keeping it alive. Resuming an activity sets the reference. Destroying that same
 * activity clears it, while destroying any other activity leaves it.
 */
package com.dralatec.gamesdk.common.utils_ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Tracks the resumed activity; registered once per application by InitManager.
 */
class ActivityLifecycle private constructor() : Application.ActivityLifecycleCallbacks {

    private var top: WeakReference<Activity>? = null

    companion object {
        val instance: ActivityLifecycle by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityLifecycle() }
    }

    /**
     * The tracked top activity, or the given one while none is tracked.
     */
    fun getTopActivity(activity: Activity?): Activity? = top?.get() ?: activity

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // An identity check. For example, resuming B and then destroying A keeps B tracked.
        if (top?.get() === activity) top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
