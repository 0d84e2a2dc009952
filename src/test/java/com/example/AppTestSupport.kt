package com.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.UserStats
import com.example.viewmodel.MainViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Closes the app's database and forgets it, as when the app's process ends. */
fun closeDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

/** Starts each test on a database of its own; ordered before the rule that launches the activity. */
class FreshDatabase : ExternalResource() {
    override fun before() = closeDatabase()
}

fun database(): AppDatabase = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())

/** The player's row as Room holds it. */
fun storedStats(): UserStats? = runBlocking { database().userStatsDao().getUserStats().first() }

/** Waits for a condition, running what the app's background work hands to the main looper meanwhile. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits until Room holds a row for which [check] is true. */
fun ComposeTestRule.waitForStats(check: (UserStats) -> Boolean) =
    waitFor { storedStats()?.let(check) == true }

/** Waits until the view model holds the stats that the start's daily check wrote. */
fun ComposeTestRule.waitForDailyCheck(viewModel: MainViewModel) =
    waitFor { viewModel.userStats.value?.lastResetDate?.isNotEmpty() == true }

/** The window as it is drawn on the screen (needs GraphicsMode NATIVE). */
fun screenshot(activity: Activity): Bitmap {
    val view = activity.window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

/** The colour drawn at a point of a node, the point given as fractions of the node's width and height. */
fun Bitmap.colorAt(node: SemanticsNode, fx: Float = 0.5f, fy: Float = 0.5f): Int =
    node.boundsInWindow.let { getPixel((it.left + it.width * fx).toInt(), (it.top + it.height * fy).toInt()) }

/** The view model that MainActivity made and shares with every screen. */
val AndroidComposeTestRule<*, MainActivity>.viewModel: MainViewModel
    get() = ViewModelProvider(activity)[MainViewModel::class.java]
