/*
 * Shows purchasable packages of either likes or views for one post and places an order when the
 * user confirms one. newInstance stores the post's code, image url and type in the arguments.
 * initData reads them back, loads the image, creates the loading dialog and calls getData, which
 * fills goodsLayout with one row per item. A confirmed row calls submit, which posts the order. On
 * success it calls sendRecevier, which re-reads the user info and broadcasts the coin count with
 * action "my".
 */
package com.bralario.jiu.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bralario.jiu.R
import com.bralario.jiu.base.BaseFragment
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.GoodsBean
import com.bralario.jiu.bean.PurchaseBean
import com.bralario.jiu.bean.SubmitOrderRequest
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.databinding.FragmentGetLikesBinding
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.util.GlideManager
import com.bralario.jiu.util.SharePrefenceUtil
import com.bralario.jiu.widght.DialogLoading
import com.google.firebase.analytics.FirebaseAnalytics

import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton

class GetLikesFragment : BaseFragment<FragmentGetLikesBinding>() {
    /**
     * Post code placed in the order link; submit unwraps it with !!, so it must be set before a
     * purchase is confirmed.
     */
    var code: String? = null
    private var url: String? = null
    private var dialog: Dialog? = null
    private var likes = 0
    /**
     * 0 selects likes for both the server request and the row layout; any other value selects
     * views.
     */
    private var type = 0
    override fun initData() {
        // Read back from the arguments, which survive the fragment being recreated.
        code = arguments?.getString("code")
        url = arguments?.getString("url")
        // getInt already yields 0 for a missing key, and the elvis covers null arguments.
        likes = arguments?.getInt("likes") ?: 0
        type = arguments?.getInt("type") ?: 0
        GlideManager.loadImage(
            activity as Context,
            url,
            mBindView.imageView2,
            GlideManager.getOptions()
        )
        val filter = IntentFilter()
        filter.addAction("my")
        // Created once here and shared by submit and its callbacks, which show and dismiss it; the
        // safe calls make submit skip the dialog if initData has not run.
        dialog = DialogLoading.loading(activity as Context)

        // For example, type 1 requests "views" and later builds rows with addViewsTab.
        getData(if (type == 0) "likes" else "views")
    }

    private fun getData(request: String) {
        RetrofitManager.getGoods(object : BaseObserver<List<GoodsBean>>() {
            override fun onSuccess(t: List<GoodsBean>?, msg: String?) {
                // Clearing first keeps a repeated fetch from stacking duplicate rows; a null list
                // leaves the layout empty.
                mBindView.goodsLayout.removeAllViews()
                if (type == 0) {
                    t?.forEach {
                        addTab(mBindView.goodsLayout, it)
                    }
                } else {
                    t?.forEach {
                        addViewsTab(mBindView.goodsLayout, it)
                    }
                }
            }

            override fun onFailed(error: String?, errorCode: Int?) {
                // The toast is shown only while the fragment is attached to an activity.
                activity?.let { Toast.makeText(it, error!!, Toast.LENGTH_SHORT).show() }
            }

        }, request)
    }

    /**
     * Inflates without attaching and then adds the row explicitly, so the returned view is the row
     * itself rather than root.
     */
    private fun addTab(root: LinearLayout, item: GoodsBean): View {
        val mTab: View = LayoutInflater.from(activity).inflate(
            R.layout.item_buy_like, root, false
        )
        root.addView(mTab)

        val textView3: TextView = mTab.findViewById(R.id.textView3)
        val coinText: TextView = mTab.findViewById(R.id.coinText)
        val button: Button = mTab.findViewById(R.id.button)
        // The quantity goes to coinText and the price to textView3.
        coinText.text = item.quantity.toString()
        textView3.text = item.price.toString()
        button.setOnClickListener {
            val bundle = Bundle()

            bundle.putString("likes", "likes")

            // The event is logged on every tap before the confirmation, so cancelled taps are
            // counted too.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
            firebaseAnalytics.logEvent("likes", bundle)
            requireActivity().alert("Are you sure to buy ${item.quantity} likes?", null) {
                yesButton {
                    submit(item.goodsId!!, code!!)
                }
                noButton { }
            }.show()
        }
        return mTab
    }

    /**
     * Same as addTab, but with the views row layout, the "views" event and the views wording in
     * the prompt.
     */
    private fun addViewsTab(root: LinearLayout, item: GoodsBean): View {
        val mTab: View = LayoutInflater.from(activity).inflate(
            R.layout.item_buy_views, root, false
        )
        root.addView(mTab)

        val textView3: TextView = mTab.findViewById(R.id.textView3)
        val coinText: TextView = mTab.findViewById(R.id.coinText)
        val button: Button = mTab.findViewById(R.id.button)
        coinText.text = item.quantity.toString()
        textView3.text = item.price.toString()
        button.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("views", "views")
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
            firebaseAnalytics.logEvent("views", bundle)
            Log.e("ssss", code.toString())
            requireActivity().alert("Are you sure to buy ${item.quantity} views?", null) {
                yesButton {
                    submit(item.goodsId!!, code!!)
                }
                noButton { }
            }.show()
        }
        return mTab
    }

    /**
     * Shows the loading dialog, then sends the username from preferences, goodsId as a string and
     * a post URL that wraps the link, so code "abc" ends in "/p/abc/".
     */
    fun submit(goodsId: Int, link: String) {
        dialog?.show()
        val request = SubmitOrderRequest()
        request.username = SharePrefenceUtil.getStringValue("username")
        request.goodsId = goodsId.toString()
        request.link = "https://www.instagram.com/p/${link}/"
        RetrofitManager.purchase(object : BaseObserver<PurchaseBean>() {
            override fun onSuccess(t: PurchaseBean?, msg: String?) {
                // The loading dialog shown in submit is dismissed on both success and failure.
                dialog?.dismiss()
                // A successful purchase changes the balance, so the user info is fetched again to
                // broadcast the new coin count. The notice shows only while the page is attached.
                sendRecevier()
                activity?.alert(
                    "success! you can track order in my tab.", null
                ) {
                    yesButton {

                    }
                }?.show()
            }

            override fun onFailed(error: String?, errorCode: Int?) {
                dialog?.dismiss()
                // Only error code 611 shows the server message; any other failure just closes the
                // dialog.
                if (errorCode == 611) {
                    activity?.alert(error!!, null) {
                        yesButton {

                        }

                    }?.show()
                }
            }

        }, request.requestBody())
    }

    /**
     * Fetches the current user info and broadcasts its amount as the "coins" extra under action
     * "my"; a failed fetch sends nothing.
     */
    private fun sendRecevier() {
        val request = OrderRequest()
        request.username = SharePrefenceUtil.getStringValue("username")
        RetrofitManager.getUserInfo(object : BaseObserver<UserInfoBean>() {
            override fun onSuccess(t: UserInfoBean?, msg: String?) {
                val intent = Intent()
                intent.action = "my"
                // If t is null, the extra becomes the string "null" rather than being omitted.
                intent.putExtra("coins", t?.amount.toString())
                activity?.sendBroadcast(intent)
            }

            override fun onFailed(error: String?, errorCode: Int?) {

            }

        }, request.requestBody())
    }


    override fun getLayout(): Int {
        return R.layout.fragment_get_likes
    }

    companion object {
        /**
         * Values go into the arguments Bundle so initData can read them after recreation; a
         * missing code is stored as null.
         */
        fun newInstance(
            code: String?,
            url: String?,
            likes: Int,
            type: Int
        ): GetLikesFragment {
            val fragment = GetLikesFragment()
            val args = Bundle()
            args.putString("code", code)
            args.putString("url", url)
            args.putInt("type", type)
            args.putInt("likes", likes)
            fragment.arguments = args
            return fragment
        }
    }

}
