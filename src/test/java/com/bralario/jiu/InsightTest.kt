package com.bralario.jiu

import com.bralario.jiu.bean.CommentUserBean
import com.bralario.jiu.bean.FollowersUserBean
import com.bralario.jiu.bean.LikesUserLiteBean
import com.bralario.jiu.util.SharePrefenceUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.litepal.LitePal

class InsightTest : AppTest() {
    private val perPost = listOf(R.id.tvPerLikes, R.id.tvPerLikesPhoto, R.id.tvPerLikesVideo,
        R.id.tvPerComments, R.id.tvPerCommentsPhoto, R.id.tvPerCommentsVideo)

    @Test
    fun loadsProfileFeedAndAudienceAfterLogin() {
        val main = launch(MainActivity::class.java)
        login(main)
        waitFor("the feed totals") { text(main, R.id.tvLikesTotal) == "10" }
        assertEquals(listOf("5", "3", "4", "2", "2", "10", "7", "2", "3", "2", "1", "2", "1"),
            (listOf(R.id.tvFollowers, R.id.tvFollowing, R.id.tvPost, R.id.tvPhoto, R.id.tvVideo,
                R.id.tvLikesTotal, R.id.tvCommentsTotal) + perPost).map { text(main, it) })
        waitFor("the stored audience") {
            LitePal.findAll(FollowersUserBean::class.java).size == 5 &&
                LitePal.findAll(LikesUserLiteBean::class.java).size == 10 &&
                LitePal.findAll(CommentUserBean::class.java).size == 7
        }
    }

    @Test
    fun averagesCoverNoPostsPhotosOnlyVideosOnlyAndBoth() {
        mapOf("login" to true, "likes" to 9, "comments" to 5, "photoLikes" to 7, "videoLikes" to 2,
            "photoComments" to 4, "videoComments" to 3).forEach { (k, v) -> SharePrefenceUtil.saveData(k, v) }
        fun averages(photo: Int, video: Int): List<String> {
            SharePrefenceUtil.saveData("photo", photo)
            SharePrefenceUtil.saveData("video", video)
            val main = launch(MainActivity::class.java)
            return perPost.map { text(main, it) }
        }
        assertEquals(listOf("0", "0", "0", "0", "0", "0"), averages(0, 0))
        assertEquals(listOf("4", "3", "0", "2", "2", "0"), averages(2, 0))
        assertEquals(listOf("4", "0", "1", "2", "0", "1"), averages(0, 2))
        assertEquals(listOf("3", "3", "2", "1", "2", "3"), averages(2, 1))
    }
}
