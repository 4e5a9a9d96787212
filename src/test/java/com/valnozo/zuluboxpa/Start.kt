package com.valnozo.zuluboxpa

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ApiStub

/**
 * The app's start here, outside the test run: `mvn -B test -Dtest=Start` starts the stand-in API,
 * points the app at it and launches the manifest's launcher activity under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        System.setProperty("zulubox.api", ApiStub.url)
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launcher).setup().get()
        println("Showing ${activity.javaClass.simpleName} (${activity.title}), API at ${ApiStub.url}")
    }
}
