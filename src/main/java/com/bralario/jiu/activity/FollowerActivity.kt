/*
 * Shows the user's saved profile and a list of follower packages, and lets the user buy one.
 * initData fills the header from stored preferences and registers a receiver for the "my" action.
 * It then calls sendRecevier, which fetches the balance and broadcasts it so the receiver updates
 * the coin text. getData then loads the packages. A confirmed purchase shows the loading dialog
 * and calls submit, whose callbacks dismiss the dialog, and a success calls sendRecevier again so
 * the balance refreshes. The receiver is unregistered in onDestroy.
 */
package com.bralario.jiu.activity

import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bralario.jiu.R
import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.GoodsBean
import com.bralario.jiu.bean.PurchaseBean
import com.bralario.jiu.bean.SubmitOrderRequest
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.databinding.ActivityGetFollowerBinding
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.receiver.UserReceiver
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.util.GlideManager
import com.bralario.jiu.util.NumberUtil
import com.bralario.jiu.util.SharePrefenceUtil
import com.bralario.jiu.widght.DialogLoading
import com.gyf.immersionbar.ImmersionBar
import com.google.firebase.analytics.FirebaseAnalytics
import org.jetbrains.anko.alert

class FollowerActivity : BaseActivity<ActivityGetFollowerBinding>() {

    private var userInfoReceiver: UserReceiver? = null
    /**
     * Created in initData and reused for every purchase; the safe calls make show and dismiss do
     * nothing while it is still null.
     */
    var dialog: Dialog?=null

    override fun initData() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .titleBar(R.id.toolbarLayout)
            .statusBarDarkFont(true, 0.2f)
            .init()

        // The receiver is registered before sendRecevier runs, so the first balance broadcast has
        // a listener to reach.
        val intentFilter = IntentFilter()
        intentFilter.addAction("my")
        userInfoReceiver = UserReceiver()
        getActivity()?.registerReceiver(userInfoReceiver, intentFilter)
        userInfoReceiver?.setUserListener(object : UserReceiver.UserInfo {
            override fun setText(str: String) {
                // The string is the "coins" extra from sendRecevier(), parsed as an Int before
                // formatting. Text that is not a whole number, such as "null", is ignored.
                mBindView.coinText.setText(
                    NumberUtil.formatString2(str.toIntOrNull() ?: return)
                )
            }
        })
        dialog = DialogLoading.loading(getActivity())

        mBindView.btnBack.setOnClickListener {
            finish()
        }

        mBindView.tvName.setText(SharePrefenceUtil.getStringValue( "username"))
        mBindView.tvFollowers.setText(SharePrefenceUtil.getStringValue( "followers"))
        mBindView.tvFollowing.setText(SharePrefenceUtil.getStringValue( "following"))
        GlideManager.loadHeadImage(
            getActivity()!!,
            SharePrefenceUtil.getStringValue( "avatar"),
            mBindView.imageView2,
            GlideManager.getHeadOptions()
        )


        sendRecevier()
        // The "followers" string is passed to getGoods as its request argument.
        getData("followers")
    }

    private fun getData(request: String) {
        RetrofitManager.getGoods(object : BaseObserver<List<GoodsBean>>() {
            override fun onSuccess(t: List<GoodsBean>?, msg: String?) {
                // Clearing first makes a repeated load replace the rows instead of appending to
                // them; a null list leaves the layout empty.
                mBindView.goodsLayout.removeAllViews()
                t?.forEach {
                    addTab(mBindView.goodsLayout, it)
                }

            }

            override fun onFailed(error: String?, errorCode: Int?) {
                val toast = Toast.makeText(
                    this@FollowerActivity,
                    error!!,
                    Toast.LENGTH_SHORT
                )
                toast.show()

            }
        }, request)

    }

    /**
     * Inflates without attaching and then adds the row by hand; the returned view is not used by
     * getData.
     */
    private fun addTab(parent: LinearLayout, item: GoodsBean): View {
        val view = LayoutInflater.from(getActivity())
            .inflate(R.layout.item_buy_follower, parent, false)
        parent.addView(view)
        val textView3 = view.findViewById<TextView>(R.id.textView3)
        val coinText = view.findViewById<TextView>(R.id.coinText)
        val button = view.findViewById<Button>(R.id.button)
        // The row's coinText shows the package quantity, while textView3 shows the price.
        coinText.setText(item.quantity.toString())
        textView3.setText(item.price.toString())

        button.setOnClickListener {

            val bundle = Bundle()
            bundle.putString("followers", "followers")
            // The analytics event is logged on the tap, before confirmation, so it is recorded
            // even when the user cancels.
            FirebaseAnalytics.getInstance(getActivity()).logEvent("followers", bundle)

            alert("are you sure buy ${item.quantity} followers", null) {
                positiveButton(android.R.string.yes,  {
                    dialog?.show()
                    submit(item.goodsId!!, "https://www.instagram.com/${SharePrefenceUtil.getStringValue("username")}/")

                })
                negativeButton(android.R.string.no) {}
            }.show()


        }
        return view
    }



    /**
     * Sends the stored username, the goods id converted to a string, and the profile link as the
     * purchase body.
     */
    fun submit(goodsId: Int, link: String) {

        val request = SubmitOrderRequest()
        request.username = SharePrefenceUtil.getStringValue( "username")
        request.goodsId = goodsId.toString()
        request.link = link

        RetrofitManager.purchase(object : BaseObserver<PurchaseBean>() {
            override fun onSuccess(t: PurchaseBean?, msg: String?) {
                dialog?.dismiss()
                // Fetches the new balance so the receiver can update the coin text after the
                // purchase.
                sendRecevier()
                alert("success! you can track order in my tab.", null) {
                    positiveButton(android.R.string.yes, { })
                }.show()
            }

            override fun onFailed(error: String?, errorCode: Int?) {
                // The dialog is dismissed for every failure, so codes other than 611 end with no
                // message.
                dialog?.dismiss()
                // only error code 611 is shown to the user
                if (errorCode == 611) {
                    alert(error!!, null) {
                        positiveButton(android.R.string.yes, { })
                    }.show()
                }
            }
        }, request.requestBody())

    }


    /**
     * Fetches user info for the stored username and rebroadcasts the amount as text. A null
     * response or amount becomes "null", which the receiver ignores, and a failure leaves the
     * shown balance unchanged.
     */
    private fun sendRecevier() {

        val request = OrderRequest()
        request.username = SharePrefenceUtil.getStringValue( "username")

        RetrofitManager.getUserInfo(object : BaseObserver<UserInfoBean>() {
            override fun onSuccess(t: UserInfoBean?, msg: String?) {
                val intent = Intent()
                intent.action = "my"
                intent.putExtra("coins", t?.amount.toString())
                // The broadcast reaches this screen's own receiver, which was registered for the
                // same "my" action in initData.
                getActivity()?.sendBroadcast(intent)
            }

            override fun onFailed(error: String?, errorCode: Int?) {

            }

        }, request.requestBody())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData.
        unregisterReceiver(userInfoReceiver)
    }

    override fun getLayout(): Int = R.layout.activity_get_follower
}
