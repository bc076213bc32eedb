package com.bralario.jiu

import android.content.Intent
import android.os.Looper
import com.bralario.jiu.bean.CommentUserBean
import com.bralario.jiu.bean.FollowersUserBean
import com.bralario.jiu.bean.LikesUserLiteBean
import com.bralario.jiu.event.LoginEvent
import com.bralario.jiu.util.SharePrefenceUtil
import com.google.gson.JsonParser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.StringReader
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class InsightTest : AppTest() {
    /**
     * The six per-post averages in screen order: likes overall, for photos and for videos, then
     * comments in the same three ways.
     */
    private val perPost = listOf(R.id.tvPerLikes, R.id.tvPerLikesPhoto, R.id.tvPerLikesVideo,
        R.id.tvPerComments, R.id.tvPerCommentsPhoto, R.id.tvPerCommentsVideo)

    @Test
    fun loadsProfileFeedAndAudienceAfterLoginAndLogsNoBodies() {
        val logged = mutableListOf<String>()
        val log = object : Handler() {
            // publish can be called from network threads, so the list is guarded by its own lock,
            // which is also taken when the list is read at the end.
            override fun publish(record: LogRecord) { synchronized(logged) { logged += record.message } }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger("OkGo").addHandler(log)
        val main = launch(MainActivity::class.java)
        login(main)
        // Two totals are used as the sign that the feed has loaded; after that, all thirteen
        // labels are read at once.
        waitFor("the feed totals") { text(main, R.id.tvLikesTotal) == "10" && text(main, R.id.tvPost) == "4" }
        assertEquals(listOf("5", "3", "4", "2", "2", "10", "7", "2", "3", "2", "1", "2", "1"),
            (listOf(R.id.tvFollowers, R.id.tvFollowing, R.id.tvPost, R.id.tvPhoto, R.id.tvVideo,
                R.id.tvLikesTotal, R.id.tvCommentsTotal) + perPost).map { text(main, it) })
        waitFor("the stored audience") {
            LitePal.findAll(FollowersUserBean::class.java).size == 5 &&
                LitePal.findAll(LikesUserLiteBean::class.java).size == 10 &&
                LitePal.findAll(CommentUserBean::class.java).size == 7
        }
        // The handler is removed before the assertion so it stops collecting messages.
        Logger.getLogger("OkGo").removeHandler(log)
        assertEquals(listOf<String>(), synchronized(logged) { logged.filter { "demo_account" in it } })
    }

    @Test
    fun aLaterLoginEventCountsAfreshAndFindsLostFollowers() {
        val main = launch(MainActivity::class.java)
        login(main)
        waitFor("the first load") { text(main, R.id.tvLikesTotal) == "10" && LitePal.findAll(FollowersUserBean::class.java).size == 5 }
        val json = JsonParser.parseReader(data()).asJsonObject
        // Drops the fifth follower of the first user and adds one more liker to the first media
        // item. The reload should therefore show 4 followers, 11 likes and 1 lost.
        json["users"].asJsonArray[0].asJsonObject["followers"].asJsonArray.remove(4)
        json["media"].asJsonArray[0].asJsonObject["likers"].asJsonArray.add(1004)
        val port = server.port()
        server.stop()
        // The new server uses the same port because the running app already points at it.
        server = StandInServer.start(port, StringReader(json.toString()))
        EventBus.getDefault().post(LoginEvent())
        // Polls for the labels to change, since the old values stay on screen until the reload
        // lands.
        waitFor("the reload") { text(main, R.id.tvLikesTotal) != "10" && text(main, R.id.tvLost) != "0" }
        assertEquals(listOf("4", "11", "1"), listOf(R.id.tvFollowers, R.id.tvLikesTotal, R.id.tvLost).map { text(main, it) })
        // The stored followers drop to 4 as well.
        assertEquals(4, LitePal.findAll(FollowersUserBean::class.java).size)
    }

    @Test
    fun aBalanceThatIsNotANumberLeavesTheCoinLabelsAlone() {
        val main = launch(MainActivity::class.java)
        tab(main, 2)
        val before = listOf(R.id.textView2, R.id.textView45).map { text(main, it) }
        // Sends the package-scoped "my" broadcast with the text "null" as the coin value. After
        // idling, both coin labels must be unchanged.
        app.sendBroadcast(Intent("my").putExtra("coins", "null").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, listOf(R.id.textView2, R.id.textView45).map { text(main, it) })
    }

    @Test
    fun averagesCoverNoPostsPhotosOnlyVideosOnlyAndBoth() {
        // Saved totals are 9 likes and 5 comments, with 7 photo likes, 2 video likes, 4 photo
        // comments and 3 video comments.
        mapOf("login" to true, "likes" to 9, "comments" to 5, "photoLikes" to 7, "videoLikes" to 2,
            "photoComments" to 4, "videoComments" to 3).forEach { (k, v) -> SharePrefenceUtil.saveData(k, v) }
        fun averages(photo: Int, video: Int): List<String> {
            SharePrefenceUtil.saveData("photo", photo)
            SharePrefenceUtil.saveData("video", video)
            val main = launch(MainActivity::class.java)
            return perPost.map { text(main, it) }
        }
        // Each expected value is a total divided by the post, photo or video count with the
        // remainder dropped, or 0 when that count is 0. For 2 photos and 1 video this gives 9/3=3,
        // 7/2=3, 2/1=2, 5/3=1, 4/2=2 and 3/1=3.
        assertEquals(listOf("0", "0", "0", "0", "0", "0"), averages(0, 0))
        assertEquals(listOf("4", "3", "0", "2", "2", "0"), averages(2, 0))
        assertEquals(listOf("4", "0", "1", "2", "0", "1"), averages(0, 2))
        assertEquals(listOf("3", "3", "2", "1", "2", "3"), averages(2, 1))
    }
}
