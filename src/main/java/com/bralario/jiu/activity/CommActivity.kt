/*
 * Shows users found in the stored like and comment records who have no row in the followers table.
 * initData styles the status bar, sets the back button and title, and creates a Handler. It then
 * gives the RecyclerView an adapter over commUserList and calls getData. getData queries LitePal
 * on a background thread, builds GhostBean rows, and sends them through the Handler. The Handler's
 * handleMessage appends the rows to commUserList and notifies the adapter.
 */
package com.bralario.jiu.activity

import android.os.Handler
import android.os.Message

import androidx.recyclerview.widget.LinearLayoutManager

import com.bralario.jiu.R
import com.bralario.jiu.adapter.GhostAdapter
import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.bean.CommentUserBean
import com.bralario.jiu.bean.FollowersUserBean
import com.bralario.jiu.bean.GhostBean
import com.bralario.jiu.bean.LikesUserLiteBean
import com.bralario.jiu.databinding.ActivityGhostBinding
import com.gyf.immersionbar.ImmersionBar

import org.jetbrains.anko.doAsync
import org.litepal.LitePal
import org.litepal.extension.findAll

class CommActivity : BaseActivity<ActivityGhostBinding>() {

    private var likesUserList: MutableList<LikesUserLiteBean> = mutableListOf()
    private var commentUserList: MutableList<CommentUserBean> = mutableListOf()
    /**
     * Initialised lazily and never reassigned, so the adapter keeps its reference to this list.
     */
    private val commUserList by lazy { mutableListOf<GhostBean>() }
    private var adapter: GhostAdapter? = null

    override fun getLayout(): Int {
        return R.layout.activity_ghost
    }

    override fun initData() {
        ImmersionBar
            .with(this)
            .transparentStatusBar()
            .titleBar(R.id.toolbarLayout)
            .statusBarDarkFont(true, 0.2f)
            .init()
        mBindView.btnBack.setOnClickListener {
            finish()
        }
        mBindView.title.text = "My Secret Admirers"
        // This Handler must exist before getData runs; otherwise obtainMessage yields null and the
        // rows are never delivered. With no Looper given, it handles messages on the thread that
        // runs initData.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // The cast is unchecked and relies on getData always sending a List of GhostBean.
                commUserList.addAll(msg.obj as List<GhostBean>)
                adapter?.notifyDataSetChanged()
            }
        }
        val linearLayoutManager = LinearLayoutManager(getActivity())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mBindView.mRecyclerView.apply {
            layoutManager = linearLayoutManager
            // The adapter shares commUserList, which the handler fills in place on the main thread,
            // so that list must not be reassigned.
            adapter = GhostAdapter(commUserList).also { this@CommActivity.adapter = it }
        }
        getData()
    }


    private var handler: Handler? = null

    private fun getData() {
        // The list is cleared on the calling thread before the background work starts, so the old
        // rows are gone even before the new ones arrive.
        commUserList.clear()
        doAsync {
            val rows = mutableListOf<GhostBean>()
            // Both lists are reassigned from the background thread.
            likesUserList = LitePal.findAll<LikesUserLiteBean>()
            commentUserList = LitePal.findAll<CommentUserBean>()
            for (beanTemp in likesUserList) {
                // One followers query is made per liked user. A pk found among followers is
                // skipped.
                val followerBeans = LitePal.where("pk = ?", beanTemp.pk.toString())
                    .find(FollowersUserBean::class.java)
                if (followerBeans.isEmpty()) {
                    rows.add(GhostBean().apply {
                        this.pk = beanTemp.pk
                        this.name = beanTemp.username
                        this.avatar = beanTemp.profile_pic_url
                    })
                }
            }
            // Rows are not deduplicated. For example, with likes for pk 1 and 2, a comment by pk 2
            // and a follower pk 1, the result holds pk 2 twice.
            for (beanTemp in commentUserList) {
                val followerBeans =
                    LitePal.where("pk = ?", beanTemp.pk.toString()).find(FollowersUserBean::class.java)
                if (followerBeans.isEmpty()) {
                    rows.add(GhostBean().apply {
                        this.pk = beanTemp.pk
                        this.name = beanTemp.username
                        this.avatar = beanTemp.profile_pic_url
                    })
                }
            }
            val message = handler?.obtainMessage()
            // handleMessage ignores what; it adds the rows built here and refreshes the list.
            message?.what = 1000
            message?.obj = rows
            message?.sendToTarget()
        }
    }

}
