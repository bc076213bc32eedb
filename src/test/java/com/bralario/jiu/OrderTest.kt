package com.bralario.jiu

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralario.jiu.activity.FollowerActivity
import com.bralario.jiu.activity.LoginActivity
import com.bralario.jiu.activity.OrderActivity
import com.bralario.jiu.fragment.OrderCoinsFragment
import com.bralario.jiu.fragment.OrderServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL

class OrderTest : AppTest() {
    // Enough coins for a hundred and one orders.
    override fun data() = StringReader(File("stubs/standin/sample.json").readText().replace("\"startCoins\": 50", "\"startCoins\": 5000"))

    /** Waits for the visible list to hold one row and returns the texts of ids in it. */
    private fun row(order: OrderActivity, vararg ids: Int): List<String> {
        lateinit var list: RecyclerView
        // The list is fetched inside the wait, so a list that appears only after the fragment
        // loads is still found.
        waitFor("a row") {
            list = order.findViewById(R.id.mRecyclerView)
            list.adapter?.itemCount == 1
        }
        // Measuring and laying out the list makes it create view holders, so the holder at
        // position 0 can be found. An adapter count of 1 alone does not bind it.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        return ids.map { item.findViewById<TextView>(it).text.toString() }
    }

    /**
     * Matches a yyyy-MM-dd HH:mm:ss stamp by shape only.
     */
    private val time = Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")

    @Test
    fun listsServiceOrdersAndCoinRecordsUnderTwoTabs() {
        val main = launch(MainActivity::class.java)
        login(main)
        click(main, R.id.buyFollower)
        val buy = next(FollowerActivity::class.java)
        waitFor("the goods") { buy.findViewById<LinearLayout>(R.id.goodsLayout).childCount == 2 }
        // Buys the first of the two goods, which the rows below show as 100 followers costing 30
        // coins.
        buy.findViewById<LinearLayout>(R.id.goodsLayout).getChildAt(0).findViewById<View>(R.id.button).performClick()
        confirm()
        waitFor("the order") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("success") }

        tab(main, 3)
        click(main, R.id.btnOrder)
        val orders = next(OrderActivity::class.java)
        // Opened from the My tab, OrderActivity starts on the service tab, and its single row must
        // hold four fixed texts and a time stamp.
        assertTrue(visibleFragment(orders) is OrderServiceFragment)
        val service = row(orders, R.id.textView19, R.id.textView21, R.id.textView26, R.id.textView28, R.id.textView29)
        assertEquals(listOf("100 followers", "30", "pending", "followers"), service.take(4))
        assertTrue(service[4].matches(time))
        click(orders, R.id.tabCoins)
        assertTrue(visibleFragment(orders) is OrderCoinsFragment)
        assertTrue(orders.findViewById<View>(R.id.tabCoins).isSelected)
        val coins = row(orders, R.id.textView30, R.id.textView34, R.id.textView32)
        // The same order appears as a coin record with the amount negated to -30.
        assertEquals(listOf("100 followers", "-30"), coins.take(2))
        assertTrue(coins[2].matches(time))

        tab(main, 0)
        click(main, R.id.textView2)
        val records = next(OrderActivity::class.java)
        // Opened from Insight's balance, OrderActivity starts on the coin records instead.
        // tabService switches back and moves the selection with it.
        assertTrue(visibleFragment(records) is OrderCoinsFragment)
        assertEquals(listOf("100 followers", "-30"), row(records, R.id.textView30, R.id.textView34))
        click(records, R.id.tabService)
        assertTrue(visibleFragment(records) is OrderServiceFragment)
        assertEquals(listOf(true, false), listOf(R.id.tabService, R.id.tabCoins).map { records.findViewById<View>(it).isSelected })
        assertEquals(listOf("100 followers"), row(records, R.id.textView19))
    }

    @Test
    fun coinRecordsLoadTheNextPageAtTheEndOfAFullOne() {
        val main = launch(MainActivity::class.java)
        login(main)
        // Writing a body makes each request a POST, and reading the response makes each order
        // finish before the next is sent.
        repeat(101) {
            (URL("http://127.0.0.1:${server.port()}/api/order/submit").openConnection() as HttpURLConnection).run {
                doOutput = true
                outputStream.write("{\"username\":\"demo_account\",\"goodsId\":\"201\"}".toByteArray())
                inputStream.readBytes()
            }
        }
        click(main, R.id.textView2)
        val list = next(OrderActivity::class.java).findViewById<RecyclerView>(R.id.mRecyclerView)
        // The first page holds 100 of the 101 records. Scrolling to its last row and laying out
        // lets the list request the next page, which brings the count to 101.
        waitFor("the first page") { list.adapter?.itemCount == 100 }
        list.scrollToPosition(99)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        waitFor("the second page") { list.adapter?.itemCount == 101 }
    }

    @Test
    fun sendsALoggedOutUserToLoginInsteadOfShopsAndRecords() {
        val main = launch(MainActivity::class.java)
        fun opensLogin(a: Activity, id: Int) {
            click(a, id)
            // nextStartedActivity removes the intent it returns, so each click is checked against
            // the activity it started itself.
            assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        listOf(R.id.buyFollower, R.id.buyLikes, R.id.textView2).forEach { opensLogin(main, it) }
        tab(main, 3)
        opensLogin(main, R.id.btnOrder)
    }
}
