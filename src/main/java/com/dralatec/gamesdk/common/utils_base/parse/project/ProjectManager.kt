package com.dralatec.gamesdk.common.utils_base.parse.project

import com.dralatec.gamesdk.common.utils_base.parse.channel.Channel
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils

/**
 * Makes the project, and its channel, from the class names in the app's manifest meta-data
 * (the key given, and "channel").
 */
class ProjectManager private constructor() {

    companion object {
        private val manager = ProjectManager()

        @JvmStatic
        fun getInstance(): ProjectManager? = manager
    }

    /**
     * Null when the manifest names no project, or the named class can't be made.
     */
    fun getProject(key: String): Project? {
        return runCatching {
            val projectClass = ContextUtils.getMetaData(key) ?: return null
            val project = Class.forName(projectClass).getDeclaredConstructor().newInstance() as Project
            ContextUtils.getMetaData("channel")?.let {
                val channel = Class.forName(it).getDeclaredConstructor().newInstance() as Channel
                channel.initChannel(ContextUtils.context)
                project.channel = channel
            }
            project
        }.onFailure { LogUtils.d("getProject: $it") }.getOrNull()
    }
}
