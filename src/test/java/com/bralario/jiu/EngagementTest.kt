/*
 * Covers the engagement tab and the audience lists it opens in GhostActivity, using sample data
 * changed to start with 3 coins and check_status 2. Logging in makes the app store the audience in
 * LitePal, and loggedIn waits until all three tables hold their expected counts before any list is
 * opened. Lists are read in two ways: rows gives the names on screen in display order, and counts
 * gives the adapter's per-row xuhao values. The unlock test spends coins until it is short, then
 * sets check_status to 1 in preferences to reach the path without a confirm step.
 */
package com.bralario.jiu

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralario.jiu.activity.CommActivity
import com.bralario.jiu.activity.GhostActivity
import com.bralario.jiu.adapter.GhostAdapter
import com.bralario.jiu.bean.CommentUserBean
import com.bralario.jiu.bean.FollowersUserBean
import com.bralario.jiu.bean.LikesUserLiteBean
import com.bralario.jiu.util.SharePrefenceUtil
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import java.io.FileReader
import java.io.Reader
import java.io.StringReader

class EngagementTest : AppTest() {
    // Enough coins for one 2-coin unlock, and the unlock asks for coins (check_status 2).
    override fun data(): Reader {
        val json = JsonParser.parseReader(FileReader("stubs/standin/sample.json")).asJsonObject
        json.addProperty("startCoins", 3)
        json.getAsJsonObject("settings").addProperty("check_status", 2)
        return StringReader(json.toString())
    }

    private fun loggedIn(): MainActivity {
        val main = launch(MainActivity::class.java)
        login(main)
        waitFor("Insight's stored audience") {
            LitePal.findAll(FollowersUserBean::class.java).size == 5 &&
                LitePal.findAll(LikesUserLiteBean::class.java).size == 10 &&
                LitePal.findAll(CommentUserBean::class.java).size == 7
        }
        return main
    }

    private fun rows(a: Activity): List<String> {
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Reads the list's laid-out children rather than the adapter, so it returns the rows shown
        // on screen in display order.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    /**
     * Reads the adapter's data directly. This needs the adapter to be a GhostAdapter, and the cast
     * fails otherwise.
     */
    private fun counts(a: Activity) =
        (a.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as GhostAdapter).data.map { it.xuhao }

    private fun tile(main: MainActivity, id: Int): GhostActivity {
        click(main, id)
        return next(GhostActivity::class.java)
    }

    /**
     * Opens GhostActivity through its openActivity entry with a report type, skipping the tiles,
     * and returns the activity that was started.
     */
    private fun report(main: MainActivity, type: Int) =
        GhostActivity.openActivity(main, "Report", type).let { next(GhostActivity::class.java) }

    @Test
    fun tilesRankLikersAndListMissingAudience() {
        val main = loggedIn()
        tab(main, 1)
        val likes = tile(main, R.id.textView36)
        assertEquals("Most Likes to me", text(likes, R.id.title))
        // The likes tile lists likers from most to fewest likes, with counts 4, 3, 2 and 1.
        assertEquals(listOf("alice_w", "bob_k", "frank_t", "carol_m"), rows(likes))
        assertEquals(listOf(4, 3, 2, 1), counts(likes))
        // This tile is compared as a set, so its row order is not checked.
        assertEquals(setOf("frank_t"), rows(tile(main, R.id.textView39)).toSet())
        assertEquals(listOf("dave_p", "erin_s"), rows(tile(main, R.id.textView41)))
        assertEquals(listOf("carol_m", "dave_p", "erin_s"), rows(tile(main, R.id.textView42)))
    }

    @Test
    fun reportTypesMergeFilterOrderOrShowTheHint() {
        val main = loggedIn()
        assertEquals(listOf("alice_w", "bob_k", "frank_t"), rows(report(main, 2)))
        val both = report(main, 3)
        assertEquals(listOf("alice_w", "bob_k", "frank_t", "carol_m"), rows(both))
        // Type 3 shows the same four names as the likes tile, in the same order, but with the
        // larger counts 8, 5, 3 and 1.
        assertEquals(listOf(8, 5, 3, 1), counts(both))
        assertEquals(listOf("dave_p", "erin_s"), rows(report(main, 8)))
        // Types 10 and 11 list the same five names in opposite orders.
        assertEquals(listOf("erin_s", "dave_p", "carol_m", "bob_k", "alice_w"), rows(report(main, 10)))
        assertEquals(listOf("alice_w", "bob_k", "carol_m", "dave_p", "erin_s"), rows(report(main, 11)))
        // Type 5 finds no one, so the hint view shows and the list is hidden.
        val none = report(main, 5)
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.tvTishi).visibility)
        assertEquals(View.GONE, none.findViewById<View>(R.id.mRecyclerView).visibility)
    }

    @Test
    fun admirersCostTwoCoinsRefuseWhenShortAndOpenFreeOtherwise() {
        val main = loggedIn()
        // The starting balance is 3 from data(). One unlock costs 2 and leaves 1, so the second
        // try below is short of coins.
        waitFor("the balance") { text(main, R.id.textView2) == "3" }
        tab(main, 1)
        click(main, R.id.textView23)
        confirm()
        waitFor("the unlock") { shadowOf(app).peekNextStartedActivity() != null }
        val comm = next(CommActivity::class.java)
        waitFor("the admirers") { rows(comm).isNotEmpty() }
        assertEquals(setOf("frank_t"), rows(comm).toSet())
        waitFor("the new balance") { text(main, R.id.textView2) == "1" }

        click(main, R.id.textView23)
        confirm()
        // Nothing should open and there is no condition to wait on, so the test lets pending
        // answers arrive and then checks that no activity was started.
        letAnswersArrive()
        assertNull(shadowOf(app).peekNextStartedActivity())

        // With check_status 1 in preferences, the same tile opens CommActivity straight away; next
        // is called with no confirm in between.
        SharePrefenceUtil.saveData("check_status", 1)
        click(main, R.id.textView23)
        next(CommActivity::class.java)
    }

    @Test
    fun anUnlockAnsweredAfterThePageIsGoneOpensNothing() {
        val main = launch(MainActivity::class.java)
        login(main)
        tab(main, 1)
        // The page is destroyed before the unlock answer is delivered. The test expects that late
        // answer to raise no throwable and to start no activity.
        assertEquals(listOf<Throwable>(), crashesWhenAnsweredAfter {
            click(main, R.id.textView23)
            confirm()
            controller(main).pause().stop().destroy()
        })
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
