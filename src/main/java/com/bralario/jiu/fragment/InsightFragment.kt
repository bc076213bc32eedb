/*
 * Shows the signed-in account's profile and post statistics on an insights screen and refreshes
 * them in the background. When logged in, initData starts requests for the profile, every page of
 * the media feed and every page of the follower list. Each of these writes its results into
 * SharePrefenceUtil and then posts a message to handler, whose handleMessage redraws the whole
 * screen from those stored values through updateUI. Post likers and commenters, and a snapshot of
 * followers, are saved through LitePal, and the previous follower snapshot is compared with the
 * new one to count lost followers. A receiver for the "my" action shows the coin balance that
 * sendRecevier broadcasts, and a LoginEvent reruns the whole refresh.
 */
package com.bralario.jiu.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import com.bralario.jiu.R
import com.bralario.jiu.activity.FollowerActivity
import com.bralario.jiu.activity.LoginActivity
import com.bralario.jiu.activity.OrderActivity
import com.bralario.jiu.activity.PostsActivity
import com.bralario.jiu.base.BaseFragment
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.CommentUserBean
import com.bralario.jiu.bean.CommentsUserEntity
import com.bralario.jiu.bean.FollowersUserBean
import com.bralario.jiu.bean.Followersbean
import com.bralario.jiu.bean.GetFollowBean
import com.bralario.jiu.bean.GetRateBean
import com.bralario.jiu.bean.LikesUserBean
import com.bralario.jiu.bean.LikesUserLiteBean
import com.bralario.jiu.bean.Postbean
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.databinding.FragmentInsightBinding
import com.bralario.jiu.event.LoginEvent
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.receiver.UserReceiver
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.request.RateRequest
import com.bralario.jiu.util.Constant
import com.bralario.jiu.util.GlideManager
import com.bralario.jiu.util.NumberUtil
import com.bralario.jiu.util.SharePrefenceUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.util.concurrent.Future
import org.litepal.LitePal
import org.litepal.extension.findAll

/**
 * The fields below are running state shared by several doAsync tasks; paged requests add to them
 * page after page, and only the first page of each walk resets them.
 */
class InsightFragment : BaseFragment<FragmentInsightBinding>() {
    /**
     * getUserInfo fills these four from the profile response and copies them into preferences;
     * updateUI reads the preferences, not these fields.
     */
    private var avatar: String? = null
    private var following: String? = null
    private var follower: String? = null
    private var userName: String? = null
    /**
     * Posts with media_type 1 go to photos and every other type goes to videos; their sizes are
     * saved as "photo" and "video".
     */
    private val photos = ArrayList<Postbean.ItemsBean>()
    private val videos = ArrayList<Postbean.ItemsBean>()
    /**
     * Collects follower pages in getFollower until the last page, after which insertFollowers
     * saves them.
     */
    private val followers = ArrayList<FollowersUserBean>()
    /**
     * The table contents read just before insertFollowers replaces them; lostFollowers walks this
     * earlier snapshot.
     */
    private var followersList: List<FollowersUserBean> = ArrayList()
    /**
     * Sums over every page of one getPost walk; they are saved to preferences only after the last
     * page.
     */
    private var likes: Int = 0
    private var likesPhotos: Int = 0
    private var likesVideos: Int = 0
    private var comments: Int = 0
    private var commentsPhotos: Int = 0
    private var commentsVideos: Int = 0
    private var followersNumber: Int = 0
    /**
     * Incremented once for each earlier follower that is absent from the new table, then saved as
     * "lost".
     */
    private var lostFollowersNumber: Int = 0
    /**
     * insertFollowers appends every follower it saves to this list.
     */
    private val list = ArrayList<FollowersUserBean>()
    /**
     * EventBus and the receiver are both registered here and both released in onDestroy, so this
     * must run once per view before any event or broadcast can arrive.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        val intentFilter = IntentFilter()
        // The receiver hears only the "my" action; on API 33 and above it is registered as not
        // exported, and sendRecevier addresses its broadcast to this app's package.
        intentFilter.addAction("my")
        userInfoReceiver = UserReceiver()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(userInfoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(userInfoReceiver, intentFilter)
        }
        userInfoReceiver?.setUserListener(object : UserReceiver.UserInfo {
            override fun setText(str: String) {
                // The value comes from the "coins" extra that sendRecevier builds with toString().
                // Text that is not a whole number, such as "null" for an empty answer, is ignored.
                mBindView.textView2.text = NumberUtil.formatString2(str.toIntOrNull() ?: return)
            }
        })
        // Tapping the avatar or the name opens login only when logged out; when logged in these
        // taps do nothing.
        mBindView.circleImageView.setOnClickListener {
            if (!SharePrefenceUtil.getBooleanValue("login")) {
                requireActivity().startActivity<LoginActivity>()
            }
        }
        mBindView.tvName.setOnClickListener {
            if (!SharePrefenceUtil.getBooleanValue("login")) {
                requireActivity().startActivity<LoginActivity>()
            }
        }
        // The coin text opens OrderActivity with type 1 when logged in, otherwise the login
        // screen.
        mBindView.textView2.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                requireActivity().startActivity<OrderActivity>("type" to 1)
            } else {
                requireActivity().startActivity<LoginActivity>()
            }
        }
        // Every message redraws the screen from preferences, whatever its what value; the when has
        // no branches, so 11 and 123 lead to the same result. The handler uses the looper of the
        // thread running initData, so background tasks can post to it and updateUI runs there.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                updateUI()
                when (msg.what) {

                }
            }
        }

        // The prompt appears each time initData runs while the flag is set. Yes opens the stored
        // URL with the username appended, so a URL "X" becomes "X?name=" followed by the username.
        if (SharePrefenceUtil.getBooleanValue("systemNotifyOpen")) {
            requireActivity().alert("We have better app to improve fans. Old users send a lot of gold coins. Would you like to download the experience?") {
                positiveButton(android.R.string.yes) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val url = SharePrefenceUtil.getStringValue("systemNotify")
                    intent.data = Uri.parse(url+"?name="+SharePrefenceUtil.getStringValue("username"))
                    startActivity(intent)
                }
                negativeButton(android.R.string.no) { }
            }.show()
        }
        // A check_status of exactly 2 shows noBuyLayout and hides buyLayout; any other value shows
        // buyLayout instead.
        if (SharePrefenceUtil.getIntValue("check_status") == 2) {
            mBindView.noBuyLayout.visibility = View.VISIBLE
            mBindView.buyLayout.visibility = View.GONE
        } else {
            mBindView.buyLayout.visibility = View.VISIBLE
            mBindView.noBuyLayout.visibility = View.GONE
        }
        // These requests run independently of one another, so the order in which they finish and
        // redraw the screen is not fixed.
        if (SharePrefenceUtil.getBooleanValue("login")) {
            getIsRate()
            getUserInfo()
            getPost("")
            getFollower("")
            sendRecevier()
        }

        // Both buy buttons open their screens only when logged in and fall back to the login
        // screen otherwise.
        mBindView.buyFollower.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                requireActivity().startActivity<FollowerActivity>()
            } else {
                requireActivity().startActivity<LoginActivity>()
            }
        }
        mBindView.buyLikes.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                requireActivity().startActivity<PostsActivity>()
            } else {
                requireActivity().startActivity<LoginActivity>()
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_insight
    }

    /**
     * Runs on a background thread and fetches the profile for the stored user_pk.
     */
    private fun getUserInfo() = doAsync {
        var url = StringBuilder()
        url.append("https://i.instagram.com/api/v1/users/")
        url.append(SharePrefenceUtil.getStringValue("user_pk"))
        url.append("/info")
        try {
            val response = OkGo.get<String>(url.toString()).headers(
                "User-Agent",
                Constant.USER_AGENT
            ).execute()
            // Nothing is saved unless the HTTP code is 200 and the body status is "ok". Any other
            // code closes the unread response.
            if (response.code() == 200) {
                // A null body throws here, and the catch below only prints the stack trace.
                var string = response.body()!!.string()
                var res = JSONObject(string)
                // All four values are read before any is saved, so a missing key throws a
                // JSONException and nothing is stored.
                if (res.has("status") && "ok" == res.getString("status")) {
                    userName = res.getJSONObject("user").getString("username")
                    follower = res.getJSONObject("user").getString("follower_count")
                    following = res.getJSONObject("user").getString("following_count")
                    avatar = res.getJSONObject("user").getString("profile_pic_url")
                    SharePrefenceUtil.saveData("username", userName)
                    SharePrefenceUtil.saveData("avatar", avatar)
                    SharePrefenceUtil.saveData("followers", follower)
                    SharePrefenceUtil.saveData("following", following)
                    // Message 11 triggers a redraw; handler is assigned in initData before this
                    // request starts, and a null handler would make these calls do nothing.
                    val message = handler?.obtainMessage()
                    message?.what = 11
                    message?.sendToTarget()
                }
            } else {
                response.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Walks the user's feed page by page, summing likes and comments per media type
    private fun getPost(maxId: String): Future<Unit> = doAsync {
        // The URL always carries max_id, empty on the first page, for example
        // "/feed/user/123/?&max_id=" and then the previous page's next_max_id.
        var url = StringBuilder()
        url.append("https://i.instagram.com/api/v1/feed/user/")
        url.append(SharePrefenceUtil.getStringValue("user_pk"))
        url.append("/?&max_id=")
        url.append(maxId)
        try {
            val response = OkGo.get<String>(url.toString()).headers(
                "User-Agent",
                Constant.USER_AGENT
            ).execute()
            // The body is read before the code is checked. A non-200 code or any status other than
            // "ok" ends the walk, leaving the saved totals and the screen as they were.
            var string = response.body()!!.string()
            if (response.code() == 200 && "ok" == JSONObject(string).getString("status")) {
                var postbean = Gson().fromJson(string, Postbean::class.java)
                // Only the first page, with an empty maxId, clears the stored likers and commenters,
                // the media lists and the totals. Later pages append to them.
                if (TextUtils.isEmpty(maxId)) {
                    LitePal.deleteAll(CommentUserBean::class.java)
                    LitePal.deleteAll(LikesUserLiteBean::class.java)
                    videos.clear()
                    photos.clear()
                    likes = 0
                    likesPhotos = 0
                    likesVideos = 0
                    comments = 0
                    commentsPhotos = 0
                    commentsVideos = 0
                }
                // Each post starts its own comment and liker fetches as separate tasks, which do
                // not hold up the summing. For example, a photo with 10 likes and 2 comments plus
                // a video with 5 likes and 1 comment give likes 15, comments 3, likesPhotos 10 and
                // likesVideos 5.
                for (bean in postbean.items!!) {
                    getComment(bean.pk.toString(), "")
                    getLikes(bean.pk.toString())
                    likes += bean.like_count
                    comments += bean.comment_count
                    if (bean.media_type == 1) {
                        photos.add(bean)
                        likesPhotos += bean.like_count
                        commentsPhotos += bean.comment_count
                    } else {
                        likesVideos += bean.like_count
                        commentsVideos += bean.comment_count
                        videos.add(bean)
                    }
                }
                // The next page runs as a new doAsync task that adds to the same fields; only a
                // page with no next_max_id saves the totals and sends message 123.
                if (!TextUtils.isEmpty(postbean.next_max_id)) {
                    getPost(postbean.next_max_id!!)
                } else {
                    SharePrefenceUtil.saveData("likes", likes)
                    SharePrefenceUtil.saveData("comments", comments)
                    SharePrefenceUtil.saveData("photoLikes", likesPhotos)
                    SharePrefenceUtil.saveData("photoComments", commentsPhotos)
                    SharePrefenceUtil.saveData("videoLikes", likesVideos)
                    SharePrefenceUtil.saveData("videoComments", commentsVideos)
                    SharePrefenceUtil.saveData("photo", photos.size)
                    SharePrefenceUtil.saveData("video", videos.size)
                    val message = handler?.obtainMessage()
                    message?.what = 123
                    message?.sendToTarget()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches one page of comments for a post and recurses through later pages by max_id.
     */
    private fun getComment(mediaId: String, maxId: String): Future<Unit> = doAsync {
        try {
            var url = StringBuilder()
            url.append("https://i.instagram.com/api/v1/media/")
            url.append(mediaId)
            url.append("/comments/")
            // The first request omits the max_id query; later pages add it.
            if (maxId != "") {
                url.append("?max_id=")
                url.append(maxId)
            }
            val response = OkGo.get<String>(url.toString()).headers(
                "User-Agent",
                Constant.USER_AGENT
            ).execute()
            var string = response.body()!!.string()
            if (response.code() == 200) {
                var bean = Gson().fromJson(string, CommentsUserEntity::class.java)
                // The next page is requested before this page is stored, so pages are saved in
                // whatever order their tasks finish.
                if (!TextUtils.isEmpty(bean.next_max_id)) {
                    getComment(mediaId, bean.next_max_id)
                }
                insertCommentUser(bean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves the user of each comment through LitePal in its own background task; a response with
     * no comments list saves nothing.
     */
    private fun insertCommentUser(commentsUserBean: CommentsUserEntity) = doAsync {
        if (commentsUserBean.comments != null) {
            val iterator = commentsUserBean.comments!!.iterator()
            while (iterator.hasNext()) {
                val comment = iterator.next()
                val user = comment.user
                user!!.save()
            }
        }
    }

    /**
     * Requests the likers of one post once, with no max_id paging, and passes a 200 response to
     * insertLikesUser.
     */
    private fun getLikes(mediaId: String) = doAsync {
        try {
            var url = StringBuilder()
            url.append("https://i.instagram.com/api/v1/media/")
            url.append(mediaId)
            url.append("/likers")
            val response = OkGo.get<String>(url.toString()).headers(
                "User-Agent",
                Constant.USER_AGENT
            ).execute()

            var string = response.body()!!.string()
            if (response.code() == 200) {
                var bean = Gson().fromJson(string, LikesUserBean::class.java)
                insertLikesUser(bean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves every liker in the response in its own background task; a null users list saves
     * nothing.
     */
    private fun insertLikesUser(likesUserBean: LikesUserBean) = doAsync {
        if (likesUserBean.users != null) {
            val iterator = likesUserBean.users!!.iterator()
            while (iterator.hasNext()) {
                val likesUser = iterator.next()
                likesUser.save()
            }
        }
    }

    /**
     * Walks the follower list page by page for the stored user_pk, using the same max_id scheme as
     * getPost.
     */
    private fun getFollower(maxId: String): Future<Unit> = doAsync {
        var url = StringBuilder()
        url.append("https://i.instagram.com/api/v1/friendships/")
        url.append(SharePrefenceUtil.getStringValue("user_pk"))
        url.append("/followers/?&max_id=")
        url.append(maxId)
        try {
            val response = OkGo.get<String>(url.toString()).headers(
                "User-Agent",
                Constant.USER_AGENT
            ).execute()
            var string = response.body()!!.string()
            if (response.code() == 200 && "ok" == JSONObject(string).getString("status")) {
                var followersbean = Gson().fromJson(string, Followersbean::class.java)
                // The first page, with an empty maxId, starts the collection afresh.
                if (TextUtils.isEmpty(maxId)) {
                    followers.clear()
                }
                for (bean in followersbean.users!!) {
                    followers.add(bean)
                }

                // Paging continues only while isBig_list is true and a next_max_id is given;
                // otherwise insertFollowers runs once for the whole collection.
                if (followersbean.isBig_list && !TextUtils.isEmpty(followersbean.next_max_id)) {
                    getFollower(followersbean.next_max_id!!)
                } else {
                    insertFollowers()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Assigned in initData; until then, every handler?. call in the tasks does nothing.
     */
    private var handler: Handler? = null

    /**
     * Reads the stored followers and replaces them with the new ones. lostFollowers compares this
     * earlier snapshot against the table after the save.
     */
    private fun insertFollowers() = doAsync {
        followersList = LitePal.findAll<FollowersUserBean>()
        // The old rows are read into followersList first and then deleted, so the table holds only
        // the new followers before lostFollowers compares against it.
        LitePal.deleteAll(FollowersUserBean::class.java)
        val iterator = followers.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            list.add(bean)
            bean.save()
        }

        // Message 11 redraws the counts before lostFollowers runs on this same background thread,
        // which then sends another 11.
        val message = handler?.obtainMessage()
        message?.what = 11
        message?.sendToTarget()
        lostFollowers()
    }

    /**
     * Looks up each follower from the earlier snapshot by pk in the new table; each one not found
     * is counted and saved again. For example, an old set {1, 2, 3} and a new set {2, 3, 4} find
     * pk 1 missing and add 1 to the count.
     */
    private fun lostFollowers() {
        for (bean in followersList) {
            val where = LitePal.where("pk = ?", bean.pk.toString())
            val list = where.find(FollowersUserBean::class.java)
            if (list.isEmpty()) {
                lostFollowersNumber++
                bean.save()
            }
        }
        SharePrefenceUtil.saveData("lost", lostFollowersNumber)
        val message = handler?.obtainMessage()
        message?.what = 11
        message?.sendToTarget()
    }

    /**
     * Draws only from preferences, so after onResume it shows the last saved values even before a
     * refresh finishes.
     */
    private fun updateUI() {
        if (SharePrefenceUtil.getBooleanValue("login")) {
            mBindView.tvName.visibility = View.VISIBLE
            mBindView.tvName.text = SharePrefenceUtil.getStringValue("username")
            mBindView.tvFollowers.text = SharePrefenceUtil.getStringValue("followers")
            mBindView.tvFollowing.text = SharePrefenceUtil.getStringValue("following")
            mBindView.tvLost.text = "" + SharePrefenceUtil.getIntValue("lost")
            activity?.let {
                GlideManager.loadHeadImage(
                    it,
                    SharePrefenceUtil.getStringValue("avatar"),
                    mBindView.circleImageView,
                    GlideManager.getHeadOptions()
                )
            }

            // The post count is photo plus video; the averages below use integer division, which
            // drops any remainder.
            mBindView.tvPost.text = "" + (SharePrefenceUtil.getIntValue("photo")+ SharePrefenceUtil.getIntValue("video"))
            mBindView.tvPhoto.text = "" + SharePrefenceUtil.getIntValue("photo")
            mBindView.tvVideo.text = "" + SharePrefenceUtil.getIntValue("video")
            mBindView.tvLikesTotal.text = "" + SharePrefenceUtil.getIntValue("likes")
            mBindView.tvCommentsTotal.text = "" + SharePrefenceUtil.getIntValue("comments")

            // Four branches cover which of photo and video are zero, so no divisor below is zero.
            // The all-zero branch writes 0 to every average.
            if (SharePrefenceUtil.getIntValue("photo") == 0
                && SharePrefenceUtil.getIntValue("video") == 0
            ) {
                mBindView.tvPerLikes.text = "0"
                mBindView.tvPerLikesPhoto.text = "0"
                mBindView.tvPerLikesVideo.text = "0"
                mBindView.tvPerComments.text = "0"
                mBindView.tvPerCommentsPhoto.text = "0"
                mBindView.tvPerCommentsVideo.text = "0"

            } else if (SharePrefenceUtil.getIntValue("photo") != 0
                && SharePrefenceUtil.getIntValue("video") == 0
            ) {
                // With photos only, the overall and photo averages are set and the video averages
                // keep their earlier text. For example, 31 likes over 3 photos give 10 for both.
                var perLikes = SharePrefenceUtil.getIntValue("likes")/
                        (SharePrefenceUtil.getIntValue("photo") + SharePrefenceUtil.getIntValue("video"))
                mBindView.tvPerLikes.text = "" + perLikes
                perLikes = SharePrefenceUtil.getIntValue("photoLikes")/
                        (SharePrefenceUtil.getIntValue("photo") )
                mBindView.tvPerLikesPhoto.text = "" + perLikes

                var comment = SharePrefenceUtil.getIntValue("comments")/
                        (SharePrefenceUtil.getIntValue("photo") + SharePrefenceUtil.getIntValue("video"))
                mBindView.tvPerComments.text = "" + comment
                comment = SharePrefenceUtil.getIntValue("photoComments")/
                        (SharePrefenceUtil.getIntValue("photo") )
                mBindView.tvPerCommentsPhoto.text = "" + comment

            } else if (SharePrefenceUtil.getIntValue("photo") == 0
                && SharePrefenceUtil.getIntValue("video") != 0
            ) {
                // With videos only, the overall and video averages are set and the photo averages
                // keep their earlier text.
                var perLikes = SharePrefenceUtil.getIntValue("likes")/
                        (SharePrefenceUtil.getIntValue("photo") + SharePrefenceUtil.getIntValue("video"))
                mBindView.tvPerLikes.text = "" + perLikes
                perLikes = SharePrefenceUtil.getIntValue("videoLikes")/
                        (SharePrefenceUtil.getIntValue("video") )
                mBindView.tvPerLikesVideo.text = "" + perLikes


                var comment = SharePrefenceUtil.getIntValue("comments")/
                        (SharePrefenceUtil.getIntValue("photo") + SharePrefenceUtil.getIntValue("video"))
                mBindView.tvPerComments.text = "" + comment
                comment = SharePrefenceUtil.getIntValue("videoComments")/
                        (SharePrefenceUtil.getIntValue("video") )
                mBindView.tvPerCommentsVideo.text = "" + comment

            } else if (SharePrefenceUtil.getIntValue("photo") != 0
                && SharePrefenceUtil.getIntValue("video") != 0
            ) {
                // For example, 2 photos and 3 videos with 50 likes, of which 20 are on photos and
                // 30 on videos, give 50/5 = 10 overall, 20/2 = 10 per photo and 30/3 = 10 per
                // video.
                var perLikes = SharePrefenceUtil.getIntValue("likes")/
                        (SharePrefenceUtil.getIntValue("photo") + SharePrefenceUtil.getIntValue("video"))
                mBindView.tvPerLikes.text = "" + perLikes
                perLikes = SharePrefenceUtil.getIntValue("photoLikes")/
                        (SharePrefenceUtil.getIntValue("photo") )
                mBindView.tvPerLikesPhoto.text = "" + perLikes
                perLikes = SharePrefenceUtil.getIntValue("videoLikes")/
                        (SharePrefenceUtil.getIntValue("video") )
                mBindView.tvPerLikesVideo.text = "" + perLikes


                var comment = SharePrefenceUtil.getIntValue("comments")/
                        (SharePrefenceUtil.getIntValue("photo") + SharePrefenceUtil.getIntValue("video"))
                mBindView.tvPerComments.text = "" + comment
                comment = SharePrefenceUtil.getIntValue("photoComments")/
                        (SharePrefenceUtil.getIntValue("photo") )
                mBindView.tvPerCommentsPhoto.text = "" + comment
                comment = SharePrefenceUtil.getIntValue("videoComments")/
                        (SharePrefenceUtil.getIntValue("video") )
                mBindView.tvPerCommentsVideo.text = "" + comment

            }

        }else{
            // Logged out, every field shows a placeholder; tvAdd is set only here.
            mBindView.tvName.text = "Login"
            mBindView.tvFollowers.text = "0"
            mBindView.tvFollowing.text = "0"
            mBindView.tvAdd.text = "0"
            mBindView.tvLost.text = "0"
            // Requires the fragment to be attached, because activity is forced non-null.
            GlideManager.loadImage(
                activity!!,R.mipmap.ic_launcher,
                mBindView.circleImageView,
                GlideManager.getHeadOptions()
            )

                        mBindView.tvPost.text = "0"
                        mBindView.tvPhoto.text = "0"
                        mBindView.tvVideo.text = "0"
                        mBindView.tvLikesTotal.setText("0")
                        mBindView.tvCommentsTotal.setText("0")
                        mBindView.tvPerLikes.setText("0")
                        mBindView.tvPerLikesPhoto.setText("0")
                        mBindView.tvPerLikesVideo.setText("0")
                        mBindView.tvPerComments.setText("0")
                        mBindView.tvPerCommentsPhoto.setText("0")
                        mBindView.tvPerCommentsVideo.setText("0")
        }
    }

    /**
     * Redraws from stored values each time the fragment becomes visible again.
     */
    override fun onResume() {
        super.onResume()
        updateUI()
    }

    /**
     * Undoes both registrations made in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        activity?.unregisterReceiver(userInfoReceiver)
    }

    private var userInfoReceiver: UserReceiver? = null
    /**
     * Asks the server for the stored username's account and broadcasts the amount as text under
     * "coins"; the receiver set up in initData shows it on textView2.
     */
    private fun sendRecevier() {
        val orderRequest = OrderRequest()
        orderRequest.username = SharePrefenceUtil.getStringValue("username")
        RetrofitManager.getUserInfo(object :
            BaseObserver<UserInfoBean>() {
            override fun onSuccess(
                t: UserInfoBean?,
                msg: String?
            ) {
                val intent = Intent()
                intent.action = "my"
                intent.putExtra("coins", t?.amount.toString())
                // With no attached activity, no broadcast is sent.
                activity?.let {
                    intent.setPackage(it.packageName)
                    it.sendBroadcast(intent)
                }
            }

            // Failures are ignored and the coin text keeps its last value.
            override fun onFailed(error: String?, errorCode: Int?) {
            }
        }, orderRequest.requestBody())
    }


    /**
     * Sends the stored username as both username and idfa and saves the returned isRate; a failure
     * leaves the stored value unchanged.
     */
    private fun getIsRate() {

        val request = RateRequest()
        request.username = SharePrefenceUtil.getStringValue("username")
        request.idfa = SharePrefenceUtil.getStringValue("username")
        RetrofitManager.isRate(object : BaseObserver<GetRateBean>() {
            override fun onSuccess(
                t: GetRateBean?,
                msg: String?
            ) {
                SharePrefenceUtil.saveData("isRate", t?.isRate)
            }
            override fun onFailed(error: String?, errorCode: Int?) {
            }
        }, request.requestBody())
    }

    /**
     * Called only from onEvent; saves the response's isAward under "isFollow", and a failure
     * leaves it unchanged.
     */
    private fun getIsFollow() {
        val request = RateRequest()
        request.username = SharePrefenceUtil.getStringValue("username")
        RetrofitManager.isFollow(object : BaseObserver<GetFollowBean>() {
            override fun onSuccess(
                t: GetFollowBean?,
                msg: String?
            ) {
                SharePrefenceUtil.saveData("isFollow", t?.isAward)
            }

            override fun onFailed(error: String?, errorCode: Int?) {
            }
        }, request.requestBody())
    }

    /**
     * Runs on the main thread for each LoginEvent and repeats the refresh from initData, adding
     * getIsFollow; getPost("") also clears photos and videos on its first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {
        getIsRate()
        getIsFollow()
        getUserInfo()
        photos.clear()
        videos.clear()
        getPost("")
        getFollower("")
        sendRecevier()
    }
}
