/*
 * Shows a list of users built from three LitePal tables (likers, commenters and followers), chosen
 * by the integer "type" passed in the launching intent. initData connects the RecyclerView to
 * listData and, based on type, calls one or two query helpers. For the counting types it then
 * folds the raw entries into one row per username, ranked by how often that name appears. The
 * helpers share the list, names and listData fields and only append to them, so they rely on
 * initData clearing those fields first. The adapter is refreshed once at the end, and an empty
 * result swaps the list for the tvTishi hint.
 */
package com.bralario.jiu.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralario.jiu.R
import com.bralario.jiu.adapter.GhostAdapter
import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.bean.CommentUserBean
import com.bralario.jiu.bean.FollowersUserBean
import com.bralario.jiu.bean.GhostBean
import com.bralario.jiu.bean.LikesUserLiteBean
import com.bralario.jiu.databinding.ActivityGhostBinding
import com.gyf.immersionbar.ImmersionBar

import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

import org.litepal.LitePal

class GhostActivity : BaseActivity<ActivityGhostBinding>(), View.OnClickListener {

    private var adapter: GhostAdapter? = null
    private var type = 0
    /**
     * Raw per-entry users gathered by the like and comment queries; when rows are merged by name
     * it serves only as a lookup for avatar and pk.
     */
    private val list = ArrayList<GhostBean>()
    /**
     * One username per queried entry, with repeats kept so Collections.frequency can count how
     * often each user appears.
     */
    private val names = ArrayList<String>()
    /**
     * Backing list handed to GhostAdapter; it is filled and cleared in place because the adapter
     * holds this exact instance.
     */
    private val listData = ArrayList<GhostBean>()
    override fun getLayout(): Int {
        return R.layout.activity_ghost
    }




    override fun initData() {
        ImmersionBar.with(this).transparentStatusBar()
            .titleBar(R.id.toolbarLayout)//解决状态栏和布局重叠问题
            .statusBarDarkFont(true, 0.2f)
            .init()
        mBindView.btnBack.setOnClickListener { finish() }
        mBindView.title.text = intent.getStringExtra("title")

        val manager = LinearLayoutManager(activity)
        manager.orientation = RecyclerView.VERTICAL
        mBindView.mRecyclerView.layoutManager = manager
        adapter = GhostAdapter(listData)
        mBindView.mRecyclerView.adapter = adapter
        // Start each load from empty lists, since every query helper appends rather than replaces.
        list.clear()
        listData.clear()
        names.clear()
        // A missing extra falls back to 1 (likers); a type with no branch below, such as 5, leaves
        // listData empty and the hint is shown.
        type = intent.getIntExtra("type", 1)
        when (type) {
            1 -> queryLikesUser()
            7 -> noComments()
            2 -> queryCommentUser()
            3 -> {
                queryLikesUser()
                queryCommentUser()
            }
            4 -> nofollowers()
            6 -> noLikes()
            8 -> NoCommentsAndLikes()
            9 -> queryCommentUser()
            10 -> followersDesc()
            11->followersAsc()
        }
        //找到多次点赞或评论的用户
        if (type == 1 || type == 2 || type == 3 || type == 8 || type == 9) {
            // Only the like and comment queries fill names, so each distinct username becomes one
            // row whose xuhao is its count: names [a, b, a] gives a with 2 and b with 1. For type
            // 8 names stays empty, so this loop adds nothing and listData keeps the rows from
            // NoCommentsAndLikes.
            val set: Set<String> = HashSet(names)
            for (s in set) {
                val bean = GhostBean()
                bean.name = s
                // When one name has several entries, the avatar and pk of the last match in list
                // are kept.
                for (bean1 in list) {
                    if (bean1.name == s) {
                        bean.avatar = bean1.avatar
                        bean.pk = bean1.pk
                    }
                }
                bean.xuhao = Collections.frequency(names, s)
                if (type == 8 && Collections.frequency(names, s) < 4) {
                    listData.add(bean)
                    continue
                }
                if (type == 9 && Collections.frequency(names, s) < 3) {
                    listData.add(bean)
                    continue
                }
                listData.add(bean)
            }
            // Descending by count, so a row with xuhao 5 comes before one with 2.
            listData.sortWith { o1, o2 -> o2.xuhao - o1.xuhao }
        }
        // A single refresh after all helpers have run, since none of them notify the adapter
        // themselves.
        adapter!!.notifyDataSetChanged()
        if (listData.size == 0) {
            mBindView.tvTishi.visibility = View.VISIBLE
            mBindView.mRecyclerView.visibility = View.GONE
        } else {
            mBindView.tvTishi.visibility = View.GONE
            mBindView.mRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Adds each like row that survives the HashSet to list and its username to names; which rows
     * count as duplicates follows LikesUserLiteBean's equals and hashCode.
     */
    private fun queryLikesUser() {
        val list2 = LitePal.findAll(LikesUserLiteBean::class.java)
        //去掉重复的用户
        val set: Set<LikesUserLiteBean> = HashSet(list2)
        for (bean in set) {
            names.add(bean.username!!)
            val bean1 = GhostBean()
            bean1.pk = bean.pk
            bean1.name = bean.username
            bean1.avatar = bean.profile_pic_url
            list.add(bean1)
        }
    }

    /**
     * Same as queryLikesUser for the comment table; type 3 calls both, so a user who liked and
     * also commented is counted once from each table.
     */
    private fun queryCommentUser() {
        val list2 = LitePal.findAll(CommentUserBean::class.java)
        //去掉重复的用户
        val set: Set<CommentUserBean> = HashSet(list2)
        for (bean in set) {
            names.add(bean.username!!)
            val bean1 = GhostBean()
            bean1.pk = bean.pk
            bean1.name = bean.username
            bean1.avatar = bean.profile_pic_url
            list.add(bean1)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    /**
     * Followers with no like row sharing their pk, each added straight to listData with xuhao 1;
     * used for type 6 and as the first step of type 8.
     */
    private fun noLikes() {
        for (bean in LitePal.findAll(FollowersUserBean::class.java)) {
            val list = LitePal.where("pk = ?", bean.pk.toString())
                .find(LikesUserLiteBean::class.java)
            if (list.isEmpty()) {
                val bean1 = GhostBean()
                bean1.pk = bean.pk
                bean1.avatar = bean.profile_pic_url
                bean1.name = bean.username
                bean1.xuhao = 1
                listData.add(bean1)
            }
        }
    }

    /**
     * Same as noLikes but checks the comment table; used for type 7.
     */
    private fun noComments() {
        for (bean in LitePal.findAll(FollowersUserBean::class.java)) {
            val list = LitePal.where("pk = ?", bean.pk.toString())
                .find(CommentUserBean::class.java)
            if (list.isEmpty()) {
                val bean1 = GhostBean()
                bean1.pk = bean.pk
                bean1.avatar = bean.profile_pic_url
                bean1.name = bean.username
                bean1.xuhao = 1
                listData.add(bean1)
            }
        }
    }

    /**
     * Likers and commenters whose pk has no follower row. The HashSet pass merges entries as far
     * as GhostBean equality allows before the per-pk follower lookup; names is filled too but type
     * 4 never reads it.
     */
    private fun nofollowers() {
        queryLikesUser()
        queryCommentUser()
        val set: Set<GhostBean> = HashSet(list)
        list.clear()
        list.addAll(set)
        for (l in list) {
            val list2 = LitePal.where("pk = ?", l.pk.toString())
                .find(FollowersUserBean::class.java)
            if (list2.isEmpty()) {
                val bean1 = GhostBean()
                bean1.pk = l.pk
                bean1.avatar = l.avatar
                bean1.name = l.name
                bean1.xuhao = 1
                listData.add(bean1)
            }
        }
    }
    /**
     * Inserting at index 0 reverses findAll's order, so rows A, B, C display as C, B, A, while
     * followersAsc keeps A, B, C.
     */
    private fun followersDesc() {
        for (bean in LitePal.findAll(FollowersUserBean::class.java)) {
            val bean1 = GhostBean()
            bean1.pk = bean.pk
            bean1.avatar =bean.profile_pic_url
            bean1.name = bean.username
            bean1.xuhao = 1
            listData.add(0,bean1)
        }
    }
    private fun followersAsc() {
        for (bean in LitePal.findAll(FollowersUserBean::class.java)) {
            val bean1 = GhostBean()
            bean1.pk = bean.pk
            bean1.avatar = bean.profile_pic_url
            bean1.name = bean.username
            bean1.xuhao = 1
            listData.add( bean1)
        }
    }

    /**
     * Reuses noLikes to fill listData with followers who never liked, then keeps only those with
     * no comment row either; the filtered copy replaces the contents of listData in place so the
     * adapter's reference stays valid.
     */
    private fun NoCommentsAndLikes() {
        val noCollower = ArrayList<GhostBean>()
        noLikes()
        for (bean in listData) {
            val list = LitePal.where("pk = ?", bean.pk.toString())
                .find(CommentUserBean::class.java)
            if (list.isEmpty()) {
                noCollower.add(bean)
            }
        }
        listData.clear()
        listData.addAll(noCollower)
    }



    companion object {

        /**
         * Starter that passes the toolbar title and the mode number that initData reads.
         */
        fun openActivity(context: Context, title: String, type: Int) {
            val intent = Intent(context, GhostActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
