/*
 * Launches the app the way a launcher does, with Robolectric's native graphics so a real bitmap
 * can be drawn. The steps run in a fixed order: wait for stats, wait for the reward text, print
 * every text node, then write the PNG. The empty compose rule starts no activity itself; it only
 * attaches to the one the scenario launches.
 */
package com.example

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Starts the app as Android starts a launcher activity, prints the home screen's texts and saves its picture. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the !! then fails the run.
        val scenario = ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        rule.waitForStats { true }
        rule.waitForText("Claim Daily Reward")
        // The unmerged tree keeps texts that a merged parent, such as a button, would fold
        // together, and flatMap flattens nodes that hold several texts.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        val picture = File("target/home.png")
        // onActivity runs on the main thread, and PNG is lossless, so the quality value 100 has no
        // effect.
        scenario.onActivity { screenshot(it).compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream()) }
        println("Saved ${picture.absolutePath}")
    }
}
