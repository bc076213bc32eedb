/*
 * Covers MainActivity's shell: four tabs, a start on Insight in the logged-out state, switching to
 * Coins, keeping that tab across recreation, and leaving on a second back press. After recreate
 * the looper is idled so the restored fragment and tab selection are in place before coinsShown
 * checks them.
 */
package com.bralario.jiu

import android.os.Looper
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.bralario.jiu.fragment.CoinsFragment
import com.bralario.jiu.fragment.InsightFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun startsLoggedOutOnInsightSwitchesTabsKeepsTheTabWhenRecreatedAndExitsOnSecondBack() {
        var main = launch(MainActivity::class.java)
        val tabs = main.findViewById<LinearLayout>(R.id.main_tabs)
        assertEquals(listOf("Insight", "Engagement", "Coins", "My"),
            (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.tab_name).text.toString() })
        assertTrue(visibleFragment(main) is InsightFragment)
        assertEquals("Login", text(main, R.id.tvName))

        tab(main, 2)
        fun coinsShown(a: MainActivity) {
            assertTrue(visibleFragment(a) is CoinsFragment)
            // Only the third tab's view may be marked selected.
            assertEquals(listOf(false, false, true, false),
                (0 until 4).map { a.findViewById<LinearLayout>(R.id.main_tabs).getChildAt(it).isSelected })
        }
        coinsShown(main)
        main = controller(main).recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        coinsShown(main)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press is consumed and only shows a snackbar. The activity finishes on the
        // second press.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        waitFor("the snackbar") { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Press the exit procedure again", text(main, com.google.android.material.R.id.snackbar_text))
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }
}
