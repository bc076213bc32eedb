/*
 * Tests the coin reward for rating on the My tab, which depends on how long the user stays away
 * and on check_status. It builds MainActivity itself and keeps the controller in host, so rate can
 * pause, stop, restart and resume it, and closeHost destroys it after each test.
 */
package com.bralario.jiu

import android.os.Looper
import android.view.View
import com.bralario.jiu.util.SharePrefenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.io.StringReader
import java.time.Duration

// Instrumented so that MyFragment's System.currentTimeMillis() follows the test clock.
@Config(instrumentedPackages = ["com.bralario.jiu.fragment"])
class MyTest : AppTest() {
    @get:Rule val test = TestName()
    private var host: ActivityController<MainActivity>? = null

    /**
     * Test methods whose names start with status2 get check_status 2; all others keep 1.
     */
    override fun data() = StringReader(File("stubs/standin/sample.json").readText()
        .replace("\"check_status\": 1", "\"check_status\": " + if (test.methodName.startsWith("status2")) 2 else 1))

    @After
    fun closeHost() { host?.run { pause().stop().destroy() } }

    private fun my(): View {
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = host!!.get()
        login(main)
        tab(main, 3)
        return visibleFragment(main).requireView()
    }

    /** Rates, stays away in the store for [seconds] and comes back to the fragment. */
    private fun rate(v: View, seconds: Long) {
        v.findViewById<View>(R.id.btnRate).performClick()
        assertEquals("market://details?id=com.bralario.jiu", shadowOf(app).nextStartedActivity.dataString)
        host!!.pause().stop()
        // Advances the looper clock by the time spent away, before the activity is restarted and
        // resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        host!!.restart().resume()
        // A real sleep and then an idle let the reward's answer reach the balance label.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rateRewardIsGivenOnceAndOnlyAfterFiveSecondsAway() {
        val v = my()
        // The +10 label shows before rating. Four seconds away gives nothing, five seconds turns
        // 50 into 60 and saves isRate, and a third rate adds nothing more.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.textView59).visibility)
        assertEquals("+10 coin", v.text(R.id.textView59))
        waitFor("the balance") { v.text(R.id.textView45) == "50" }
        rate(v, 4)
        assertEquals("50", v.text(R.id.textView45))
        rate(v, 5)
        waitFor("the reward") { v.text(R.id.textView45) == "60" }
        assertTrue(SharePrefenceUtil.getBooleanValue("isRate"))
        rate(v, 5)
        assertEquals("60", v.text(R.id.textView45))
    }

    @Test
    fun status2GivesNoRateReward() {
        val v = my()
        // With check_status 2 the reward label is hidden, and even five seconds away leaves the
        // balance at 50.
        assertEquals(View.GONE, v.findViewById<View>(R.id.textView59).visibility)
        waitFor("the balance") { v.text(R.id.textView45) == "50" }
        rate(v, 5)
        assertEquals("50", v.text(R.id.textView45))
    }
}
