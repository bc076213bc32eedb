package com.bralario.jiu

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralario.jiu.activity.FollowerActivity
import com.bralario.jiu.activity.PostsActivity
import com.bralario.jiu.fragment.GetLikesFragment
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL

class BuyTest : AppTest() {
    private var proxy: HttpServer? = null
    private val links = mutableListOf<String>()

    /** Puts a recorder of submitted order links in front of the stand-in, on the backend's port. */
    @Before
    fun recordOrders() {
        val port = server.port()
        server.stop()
        server = StandInServer.start(0, data())
        val to = server.port()
        proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex ->
                val body = ex.requestBody.readBytes()
                if (ex.requestURI.path.endsWith("order/submit"))
                    synchronized(links) { links += JsonParser.parseString(String(body)).asJsonObject["link"].asString }
                val c = URL("http://127.0.0.1:$to${ex.requestURI}").openConnection() as HttpURLConnection
                c.requestMethod = ex.requestMethod
                if (body.isNotEmpty()) c.apply { doOutput = true }.outputStream.write(body)
                val out = (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes()
                ex.sendResponseHeaders(c.responseCode, out.size.toLong())
                ex.responseBody.write(out)
                ex.close()
            }
            start()
        }
    }

    @After
    fun stopProxy() { proxy?.stop(0) }

    private fun alertText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun rows(parent: View) = (parent as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

    private fun texts(row: View, vararg ids: Int) = ids.map { row.findViewById<TextView>(it).text.toString() }

    /** Taps a package row's Buy, checks the question, confirms and waits for the answer. */
    private fun buy(row: View, question: String, answer: String) {
        row.findViewById<View>(R.id.button).performClick()
        assertEquals(question, alertText())
        confirm()
        waitFor(answer) { alertText() == answer }
    }

    @Test
    fun buysFollowersAndShowsRefusalWhenCoinsAreShort() {
        val main = launch(MainActivity::class.java)
        login(main)
        click(main, R.id.buyFollower)
        val buy = next(FollowerActivity::class.java)
        assertEquals(listOf("demo_account", "5", "3"), listOf(R.id.tvName, R.id.tvFollowers, R.id.tvFollowing).map { text(buy, it) })
        val goods = buy.findViewById<View>(R.id.goodsLayout)
        waitFor("balance and goods") { text(buy, R.id.coinText) == "50" && rows(goods).size == 2 }
        assertEquals(listOf(listOf("100", "30"), listOf("500", "120")), rows(goods).map { texts(it, R.id.coinText, R.id.textView3) })

        buy(rows(goods)[0], "are you sure buy 100 followers", "success! you can track order in my tab.")
        waitFor("the new balance") { text(buy, R.id.coinText) == "20" }
        assertEquals(listOf("https://www.instagram.com/demo_account/"), links)

        buy(rows(goods)[1], "are you sure buy 500 followers", "Not enough coins, please buy coins first")
        assertEquals("20", text(buy, R.id.coinText))
    }

    @Test
    fun buysLikesForAPhotoAndViewsForAVideoFromThePostGridAlsoWhenRecreated() {
        val main = launch(MainActivity::class.java)
        login(main)
        click(main, R.id.buyLikes)
        var posts = next(PostsActivity::class.java)
        fun cell(i: Int): View {
            val grid = posts.findViewById<RecyclerView>(R.id.mRecyclerView)
            waitFor("all feed pages") { grid.adapter!!.itemCount == 4 }
            grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
            return grid.findViewHolderForAdapterPosition(i)!!.itemView
        }
        assertEquals(listOf("120.00", "3", "3"), texts(cell(0), R.id.erText, R.id.textView8, R.id.textView9))
        assertEquals(listOf("60.00", "2", "1"), texts(cell(1), R.id.erText, R.id.textView8, R.id.textView9))

        fun packages(count: Int): List<View> {
            waitFor("the packages") { posts.findViewById<View?>(R.id.goodsLayout)?.let(::rows)?.size == count }
            assertTrue(visibleFragment(posts) is GetLikesFragment)
            return rows(posts.findViewById(R.id.goodsLayout))
        }
        fun open(i: Int, count: Int): List<View> {
            cell(i).performClick()
            return packages(count)
        }
        val likes = open(0, 3)
        assertEquals(listOf(listOf("50", "10"), listOf("200", "35"), listOf("1000", "150")),
            likes.map { texts(it, R.id.coinText, R.id.textView3) })
        buy(likes[0], "Are you sure to buy 50 likes?", "success! you can track order in my tab.")
        back(posts)

        open(1, 2)
        posts = controller(posts).recreate().get()
        val views = packages(2)
        assertEquals(listOf(listOf("100", "5"), listOf("1000", "40")), views.map { texts(it, R.id.coinText, R.id.textView3) })
        buy(views[0], "Are you sure to buy 100 views?", "success! you can track order in my tab.")
        assertEquals(listOf("https://www.instagram.com/p/Cdemo01/", "https://www.instagram.com/p/Cdemo02/"), links)
        back(posts)

        val again = open(1, 2)
        assertEquals(listOf<Throwable>(), crashesWhenAnsweredAfter {
            again[0].findViewById<View>(R.id.button).performClick()
            confirm()
            back(posts)
        })
        assertEquals(3, links.size)
    }

    private fun back(posts: FragmentActivity) {
        click(posts, R.id.btnBack)
        assertTrue(posts.supportFragmentManager.fragments.none { it is GetLikesFragment })
        assertFalse(posts.isFinishing)
    }
}
