package com.bralario.jiu.activity

import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.bralario.jiu.R
import com.bralario.jiu.adapter.PostAdapter
import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.bean.Postbean
import com.bralario.jiu.databinding.ActivityGhostBinding
import com.bralario.jiu.fragment.GetLikesFragment
import com.bralario.jiu.util.Constant
import com.bralario.jiu.util.SharePrefenceUtil
import com.bralario.jiu.widght.GridSpacingItemDecoration
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.util.concurrent.Future

/**
 * The user's posts in a grid; a tap offers likes for a photo and views for a video.
 */
class PostsActivity : BaseActivity<ActivityGhostBinding>() {
    private val posts = mutableListOf<Postbean.ItemsBean>()
    private val adapter = PostAdapter(posts)

    override fun getLayout(): Int = R.layout.activity_ghost

    override fun initData() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .titleBar(R.id.toolbarLayout)
            .statusBarDarkFont(true, 0.2f)
            .init()
        mBindView.btnBack.setOnClickListener { onBackPressed() }
        mBindView.title.text = "Choose a post"
        mBindView.mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mBindView.mRecyclerView.addItemDecoration(GridSpacingItemDecoration(10))
        mBindView.mRecyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = posts[position]
            val fragment = GetLikesFragment.newInstance(
                item.code, item.image_versions?.firstOrNull()?.url, item.like_count,
                if (item.media_type == 1) 0 else 1
            )
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null).commit()
        }
        getPost("")
    }

    private fun getPost(maxId: String): Future<Unit> = doAsync {
        try {
            val response = OkGo.get<String>(
                "https://i.instagram.com/api/v1/feed/user/${SharePrefenceUtil.getStringValue("user_pk")}/?&max_id=$maxId"
            ).headers("User-Agent", Constant.USER_AGENT).execute()
            val string = response.body()!!.string()
            if (response.code() == 200 && "ok" == JSONObject(string).getString("status")) {
                val postbean = Gson().fromJson(string, Postbean::class.java)
                runOnUiThread { adapter.addData(postbean.items!!) }
                if (!TextUtils.isEmpty(postbean.next_max_id)) {
                    getPost(postbean.next_max_id!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
