/*
 * Shows eight engagement report entries and one unlock entry, each first checking a stored login
 * flag and sending logged-out users to LoginActivity. Report entries open GhostActivity with a
 * title and a type code. The unlock entry opens CommActivity directly unless check_status is 2. In
 * that case it asks for confirmation, calls buyAudit, then opens CommActivity and calls
 * sendRecevier to broadcast the refreshed coin amount.
 */
package com.bralario.jiu.fragment

import android.content.Intent
import com.bralario.jiu.R
import com.bralario.jiu.activity.CommActivity
import com.bralario.jiu.activity.GhostActivity
import com.bralario.jiu.activity.LoginActivity
import com.bralario.jiu.base.BaseFragment
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.bean.VerifyBean
import com.bralario.jiu.databinding.FragmentEngagementBinding
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.request.AuditRequest
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.util.SharePrefenceUtil
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity

class EngagementFragment : BaseFragment<FragmentEngagementBinding>() {
    override fun getLayout(): Int {
        return R.layout.fragment_engagement
    }

    /**
     * Only wires click listeners, and the login flag is read again on every click, so logging in
     * later takes effect without rebuilding the page.
     */
    override fun initData() {
        mBindView.textView36.setOnClickListener {
            // All eight report listeners repeat this guard and differ only in the title and the
            // type code, 1 through 8, passed as extras to GhostActivity.
            if (SharePrefenceUtil.getBooleanValue("login")) {
                startActivity<GhostActivity>("title" to "Most Likes to me","type" to 1)
            }else{
                startActivity<LoginActivity>()
            }

        }
        mBindView.textView37.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                startActivity<GhostActivity>("title" to "Most comments to me","type" to 2)

            }else{
                startActivity<LoginActivity>()
            }
        }
        mBindView.textView38.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {

                startActivity<GhostActivity>("title" to "Most comments and likes to me","type" to 3)
            }else{
                startActivity<LoginActivity>()
            }
        }
        mBindView.textView39.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                startActivity<GhostActivity>("title" to "Least likes given","type" to 4)
            }else{
                startActivity<LoginActivity>()
            }
        }
        mBindView.textView40.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                startActivity<GhostActivity>("title" to "Least comments left","type" to 5)
            }else{
                startActivity<LoginActivity>()
            }
        }
        mBindView.textView41.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                startActivity<GhostActivity>("title" to "No like","type" to 6)
            }else{
                startActivity<LoginActivity>()
            }
        }
        mBindView.textView42.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                startActivity<GhostActivity>("title" to "No comments","type" to 7)
            }else{
                startActivity<LoginActivity>()
            }
        }
        mBindView.textView43.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                startActivity<GhostActivity>("title" to "No comments and likes to Me","type" to 8)
            }else{
                startActivity<LoginActivity>()
            }
        }

        mBindView.textView23.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")) {
                // Only a stored check_status of exactly 2 takes the paid path; any other value,
                // including whatever the util returns for a missing key, opens CommActivity for
                // free.
                if (SharePrefenceUtil.getIntValue("check_status") == 2) {
                    // The 2 coins in this text must stay in step with setPrice("2") below, which
                    // is what the request actually carries.
                    alert("Are you sure to spend 2 coins to unlock all the features of this page?"){
                        positiveButton(android.R.string.yes) { _ ->
                            val request = AuditRequest()
                            request.setUsername(SharePrefenceUtil.getStringValue("username"))
                            request.setPrice("2")
                            RetrofitManager.buyAudit(object : BaseObserver<VerifyBean>() {
                                override fun onSuccess(t: VerifyBean?, msg: String?) {
                                    // CommActivity opens only after buyAudit succeeds, and only
                                    // while the page is still attached. Declining the dialog or a
                                    // failed request leaves the user on this page.
                                    activity?.startActivity<CommActivity>()
                                    // Runs only after a successful purchase, so the coin figure is
                                    // fetched again once the spend has gone through.
                                    sendRecevier()
                                }

                                override fun onFailed(error: String?, errorCode: Int?) {

                                }

                            }, request.requestBody())

                        }
                        // Declining makes no request.
                        negativeButton(android.R.string.no) { _ -> }
                    }.show()
                }else{
                    startActivity<CommActivity>()
                }
            }else{
                startActivity<LoginActivity>()
            }
        }
    }

    /**
     * Uses OrderRequest only to carry the username for getUserInfo; the result goes out as a
     * broadcast rather than being returned.
     */
    fun sendRecevier() {
        val request = OrderRequest()
        request.setUsername(SharePrefenceUtil.getStringValue("username"))
        RetrofitManager.getUserInfo(object : BaseObserver<UserInfoBean>() {
            override fun onSuccess(t: UserInfoBean?, msg: String?) {
                val intent = Intent()
                intent.action = "my"
                // The amount becomes a string by concatenation: an amount of 12 gives "12", while
                // a null bean or null amount gives the text "null".
                intent.putExtra("coins", ""+t?.amount)
                // Sent with the plain action "my", so any receiver registered for that action gets
                // the coins extra; nothing is sent once detached.
                activity?.sendBroadcast(intent)
            }

            override fun onFailed(error: String?, errorCode: Int?) {

            }

        }, request.requestBody())
    }

    /**
     * Only delegates to the base class; the callbacks above reach the host through the nullable
     * activity, so after detachment they open and send nothing.
     */
    override fun onDestroy() {
        super.onDestroy()

    }
}
