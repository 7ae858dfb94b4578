/*
 * Robolectric test that starts MainActivity on a 360×640 dp xhdpi screen with native graphics. It
 * waits for the login screen and checks the seeded admin, producer and order count, and that the
 * periodic sync work exists. It then prints the semantics tree and saves a screenshot.
 */
package org.solveza.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: README's start command runs this test alone; it prints the screen and saves a screenshot. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    /**
     * Its after() clears the database singleton once the test ends, so the next test opens the
     * file again.
     */
    @get:Rule
    val freshDatabase = FreshDatabase()

    /**
     * Launches MainActivity before the test body runs.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsSeedsSchedulesSyncAndShowsLogin() {
        // Waits up to 10 s for the login button text. It fails with a timeout if the text never
        // appears.
        compose.waitForText("Entrar")

        val db = app.database
        // runBlocking lets the test call the DAO from the test thread and wait for each result.
        runBlocking {
            assertTrue(db.userDao().getByUsername("admin")!!.isAdmin)
            assertEquals("Pedro Almeida Costa", db.producerDao().getByCpf("123.456.789-00")!!.name)
            // The seeded data is expected to contain exactly 5 orders.
            assertEquals(5, db.orderDao().count())
        }
        // get() blocks on the future; exactly one work item must be registered under this unique
        // name.
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("solveza_periodic_sync").get()
        assertEquals(1, periodic.size)

        // The printed semantics tree lets the test output show the screen's contents as text.
        println(compose.onRoot().printToString())
        val view = compose.activity.window.decorView
        // The bitmap is sized from the laid-out decor view. At xhdpi (2×), 360×640 dp gives
        // 720×1280 pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory. If the target directory does not exist,
        // outputStream throws FileNotFoundException.
        File("target/screenshot-login.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
