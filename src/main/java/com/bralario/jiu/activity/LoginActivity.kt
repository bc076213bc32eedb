package com.bralario.jiu.activity

import com.bralario.jiu.R
import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.GoodsBean
import com.bralario.jiu.bean.VersionStatusBean
import com.bralario.jiu.databinding.ActivityLoginBinding
import com.bralario.jiu.event.LoginEvent
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.request.VersionRequest
import com.bralario.jiu.util.Constant
import com.bralario.jiu.util.SharePrefenceUtil
import com.bralario.jiu.widght.DialogLoading
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.json.JSONObject

/**
 * Looks the account up on Instagram, saves it, registers the member with the backend, saves the
 * server settings, then tells the screens through LoginEvent.
 */
class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    override fun getLayout(): Int = R.layout.activity_login

    override fun initData() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .titleBar(R.id.toolbarLayout)
            .statusBarDarkFont(true, 0.2f)
            .init()
        mBindView.btnBack.setOnClickListener { finish() }
        mBindView.btnLogin.setOnClickListener {
            val name = mBindView.etUsername.text.toString().trim()
            if (name.isEmpty()) {
                toast("Please enter your Instagram username")
            } else {
                lookUp(name)
            }
        }
    }

    private fun lookUp(name: String) {
        val dialog = DialogLoading.loading(this)
        dialog.show()
        doAsync {
            var user: JSONObject? = null
            try {
                val response = OkGo.get<String>("https://i.instagram.com/api/v1/users/$name/usernameinfo/")
                    .headers("User-Agent", Constant.USER_AGENT).execute()
                val res = JSONObject(response.body()!!.string())
                if (response.code() == 200 && "ok" == res.optString("status")) {
                    user = res.getJSONObject("user")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            runOnUiThread {
                dialog.dismiss()
                if (user == null) toast("Account not found") else login(user!!)
            }
        }
    }

    private fun login(user: JSONObject) {
        val username = user.getString("username")
        SharePrefenceUtil.saveData(Constant.user_pk, user.getString("pk"))
        SharePrefenceUtil.saveData(Constant.username, username)
        SharePrefenceUtil.saveData(Constant.avatar, user.getString("profile_pic_url"))
        SharePrefenceUtil.saveData(Constant.followers, user.getString("follower_count"))
        SharePrefenceUtil.saveData(Constant.following, user.getString("following_count"))
        SharePrefenceUtil.saveData(Constant.login, true)
        val request = OrderRequest()
        request.username = username
        RetrofitManager.login(object : BaseObserver<List<GoodsBean>>() {
            override fun onSuccess(t: List<GoodsBean>?, msg: String?) {
                getVersionStatus()
            }

            override fun onFailed(error: String?, errorCode: Int?) {
                toast(error ?: "Login failed")
            }
        }, request.requestBody())
    }

    private fun getVersionStatus() {
        RetrofitManager.getVersionStatus(object : BaseObserver<VersionStatusBean>() {
            override fun onSuccess(t: VersionStatusBean?, msg: String?) {
                SharePrefenceUtil.saveData(Constant.check_status, t?.check_status)
                SharePrefenceUtil.saveData(Constant.rate, t?.rate)
                SharePrefenceUtil.saveData(Constant.follow, t?.follow)
                SharePrefenceUtil.saveData(Constant.insFollowName, t?.insFollowName)
                SharePrefenceUtil.saveData(Constant.systemNotifyOpen, t?.systemNotifyOpen)
                SharePrefenceUtil.saveData(Constant.systemNotify, t?.systemNotify)
                EventBus.getDefault().post(LoginEvent())
                finish()
            }

            override fun onFailed(error: String?, errorCode: Int?) {
                toast(error ?: "Login failed")
            }
        }, VersionRequest().requestBody())
    }
}
