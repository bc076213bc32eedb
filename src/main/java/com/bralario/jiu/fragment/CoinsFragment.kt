/*
 * A coin store page that loads recharge items and an optional sale item from the server, shows the
 * user's coin balance, and starts a purchase by one of three paths chosen by the stored
 * "check_status": 1 opens a bottom sheet, 2 uses Google Play billing and 3 opens a server-issued
 * pay link. Balance updates travel as a broadcast with action "my". sendRecevier fetches the user
 * info and broadcasts the amount, and the receiver registered in initData writes it to textView45.
 * The click handlers must set googleId, ItemId, buyNum and isSale before a payment starts, because
 * the billing and verify callbacks read them later. A separate button connects to Tapjoy, shows a
 * placement and refreshes the balance when a video completes.
 */
package com.bralario.jiu.fragment

import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bralario.jiu.R
import com.bralario.jiu.activity.LoginActivity
import com.bralario.jiu.activity.OrderActivity
import com.bralario.jiu.activity.PayActivity
import com.bralario.jiu.adapter.CoinAdapter
import com.bralario.jiu.base.BaseFragment
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.base.BaseRequest
import com.bralario.jiu.bean.CoinsBean
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.bean.VerifyBean
import com.bralario.jiu.databinding.FragmentCoinsBinding
import com.bralario.jiu.event.PayEvent
import com.bralario.jiu.event.PayPalEvent
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.receiver.UserReceiver
import com.bralario.jiu.request.CoinsRequest
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.request.PayLinkRequest
import com.bralario.jiu.request.VerifyRequest
import com.bralario.jiu.util.NumberUtil
import com.bralario.jiu.util.SharePrefenceUtil
import com.bralario.jiu.widght.DialogLoading
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJGetCurrencyBalanceListener
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy
import java.util.Hashtable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CoinsFragment : BaseFragment<FragmentCoinsBinding>(), ConsumeResponseListener
    , TJPlacementListener,TJGetCurrencyBalanceListener,TJPlacementVideoListener {
    private  var adapter : CoinAdapter? = null
    // Loading dialog for the Tapjoy flow. It is shown by the button2 click and closed by whichever
    // Tapjoy callback first ends the wait: failure, no content, content shown or video start.
    private var dialog : Dialog? = null
    // SKU of the item being bought. googlePlay stops with a toast when it is empty, and the
    // purchase listener consumes only purchases whose sku equals it.
    private var googleId = ""
    // Server item id, sent with both the purchase verification and the pay-link request.
    private var ItemId = ""
    private var bottomFragment : PayBottomFragment? = null
    private var mbillingClient : BillingClient? = null
    private var flag = "wall"
    private var examplePlacement: TJPlacement? = null
    // Placement name passed to Tapjoy.getPlacement in onConnectSuccess.
    private var placement = "test"
    private var buyNum = 0 // Number of coins bought
    private var isSale = false //Whether to participate in promotional activities.
    private var userReceiver : UserReceiver? = null
    // Set only when the lottery-goods response carries an iapProductId, which is also when
    // drawLayout becomes visible.
    private var saleGoods : CoinsBean? = null
    override fun initData() {
        // Registration happens here and is undone in onDestroy. The order matters: the receiver is
        // registered before sendRecevier runs below, so the first balance broadcast is caught.
        EventBus.getDefault().register(this)
        val linerLayout = LinearLayoutManager(activity)
        linerLayout.orientation = LinearLayoutManager.VERTICAL
        mBindView.mRecyclerView.layoutManager = linerLayout
        adapter = CoinAdapter(null)
        mBindView.mRecyclerView.adapter = adapter
        dialog = DialogLoading.loading(activity)
        bottomFragment = PayBottomFragment()
        //Broadcast Received Listening
        val filter = IntentFilter()
        filter.addAction("my")
        userReceiver = UserReceiver()
        // Registered as not exported; sendRecevier limits its broadcast to this app's package, so
        // the broadcast still reaches this receiver.
        activity?.let {
            ContextCompat.registerReceiver(it, userReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        userReceiver?.setUserListener(object : UserReceiver.UserInfo{
            override fun setText(str: String) {
                // A broadcast value that is not a whole number, such as "null", is ignored.
                mBindView.textView45.text = NumberUtil.formatString2(str.toIntOrNull() ?: return)
            }

        })
        // Tapping the balance opens OrderActivity with type 1 for a logged-in user and the login
        // screen otherwise.
        mBindView.textView45.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")){
                requireActivity().startActivity<OrderActivity>("type" to 1)
            }else{
                requireActivity().startActivity<LoginActivity>()
            }
        }
        // The balance is fetched only when the "login" flag is set; otherwise textView45 keeps its
        // layout text.
        if (SharePrefenceUtil.getBooleanValue("login")){
            sendRecevier()
        }
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                if (SharePrefenceUtil.getBooleanValue("login")){
                    // The tapped item must carry a non-null iapProductId and itemId. Its coin
                    // count is kept for the success message in onConsumeResponse.
                    val bean = adapter.getItem(position) as CoinsBean
                    googleId = bean.iapProductId!!
                    ItemId = bean.itemId!!
                    buyNum = bean.coin
                    // Picks the payment path. Any value other than 1, 2 or 3 leaves the tap
                    // without effect.
                    when(SharePrefenceUtil.getIntValue("check_status")){
                        1->{
                            // The bottom sheet receives the item. The onEvent and onPayEvent
                            // subscribers below start the Google Play or pay-link path when their
                            // events arrive.
                            bottomFragment?.setData(bean)
                            bottomFragment?.show(childFragmentManager,"")
                        }
                        2 ->{
                            googlePlay()
                        }
                        3->{
                            getPayLink()
                        }
                    }

                }else{
                    requireActivity().startActivity<LoginActivity>()
                }

            }

        })
        //tapJoy
        mBindView.button2.setOnClickListener {
            dialog?.show()
            tapJoy()
        }
        //Hidden in Google Play mode
        if (SharePrefenceUtil.getIntValue("check_status") != 2){
            mBindView.constraintLayout2.visibility = View.VISIBLE
        }
        //Limited Time Offers
        mBindView.textView58.setOnClickListener {
            if (SharePrefenceUtil.getBooleanValue("login")){
                // The sale offer goes through the same three paths as a list item. Setting isSale
                // makes onConsumeResponse replace buyNum with the lotteryAmount from the verify
                // response.
                googleId = saleGoods?.iapProductId!!
                ItemId = saleGoods?.itemId!!
                isSale = true
                when(SharePrefenceUtil.getIntValue("check_status")){
                    1->{
                        bottomFragment?.setData(saleGoods)
                        bottomFragment?.show(childFragmentManager,"")
                    }
                    2 ->{
                        googlePlay()
                    }
                    3->{
                        getPayLink()
                    }
                }
            }else{
                requireActivity().startActivity<LoginActivity>()
            }

        }
        // Both server requests start when the page is set up: the recharge list fills the adapter
        // and the sale item controls drawLayout.
        val requestBody = CoinsRequest().requestBody()
        getData(requestBody)
        val request = BaseRequest().requestBody()
        getLotteryGoods(request)
    }

   private fun getData(request: RequestBody){
       RetrofitManager.getRechargeList(object : BaseObserver<List<CoinsBean>>(){
           override fun onSuccess(t: List<CoinsBean>?, msg: String?) {
               // Replaces all rows with the returned list.
               adapter?.setNewData(t)
           }

           override fun onFailed(error: String?, errorCode: Int?) {
               // The error toast appears only while the fragment is attached to an activity.
               activity?.let { Toast.makeText(it,error!!,Toast.LENGTH_SHORT).show() }
           }

       },request)
   }
    private fun getLotteryGoods(request: RequestBody){
        RetrofitManager.getLotteryGoods(object : BaseObserver<CoinsBean>(){
            override fun onSuccess(t: CoinsBean?, msg: String?) {
              // A sale item without an iapProductId is dropped, so the offer stays hidden and
              // saleGoods keeps its previous value.
              if (t?.iapProductId != null){
                  saleGoods = t
                  if (SharePrefenceUtil.getIntValue("check_status") != 2){
                      mBindView.drawLayout.visibility = View.VISIBLE
                  }
              }
            }

            override fun onFailed(error: String?, errorCode: Int?) {
                activity?.let { Toast.makeText(it,error!!,Toast.LENGTH_SHORT).show() }
            }
        },request)
    }
    // GooglePay
    private fun googlePlay(){
        // The loading dialog is local to this call and is closed when billing setup finishes or
        // the service disconnects.
        val loadingDialog = DialogLoading.loading(activity)
        loadingDialog.show()
        // A new BillingClient is built on each call. Its purchase listener, on an OK response,
        // consumes each purchase whose sku matches googleId, with this fragment as the
        // ConsumeResponseListener. That consumption leads to onConsumeResponse.
        mbillingClient = BillingClient.newBuilder(activity!!)
                .setListener { responseCode, purchases ->
                    if(responseCode == BillingClient.BillingResponse.OK){
                        purchases?.forEach {
                            if(TextUtils.equals(it.sku,googleId)){
                                mbillingClient?.consumeAsync(it.purchaseToken,this)
                            }
                        }
                    }
                }.build()
        mbillingClient?.startConnection(object : BillingClientStateListener{
            override fun onBillingServiceDisconnected() {
                loadingDialog.dismiss()
            }
            override fun onBillingSetupFinished(billingResponseCode: Int) {// 谷歌回调
                loadingDialog.dismiss()
                // googleId is checked only after the connection is set up, just before the flow
                // would launch.
                if(TextUtils.isEmpty(googleId)){
                    Toast.makeText(requireActivity(),"System exception. Please try again later.", Toast.LENGTH_SHORT).show()
                    return
                }
                val build = BillingFlowParams.newBuilder()
                        .setSku(googleId) // Product SKU
                        .setType(BillingClient.SkuType.INAPP)
                        .build()
                mbillingClient?.launchBillingFlow(activity,build) // Pull up Google Pay
            }

        })
    }

    override fun onConsumeResponse(responseCode: Int, purchaseToken: String?) {
        // Runs after a purchase has been consumed. The token, the stored username and ItemId go to
        // the server for verification, and a non-OK consume result sends nothing.
        if(responseCode == BillingClient.BillingResponse.OK){
            val verifyRequest = VerifyRequest()
            verifyRequest.setPurchaseToken(purchaseToken)
            verifyRequest.setUsername(SharePrefenceUtil.getStringValue("username"))
            verifyRequest.setItemId(ItemId)
            RetrofitManager.payVerify(object : BaseObserver<VerifyBean>(){
                override fun onSuccess(t: VerifyBean?, msg: String?) {
                    // Example: a list item with coin 100 shows "Successfully buy 100 coins." A
                    // sale purchase whose verify response has lotteryAmount 250 shows 250 instead.
                    if (isSale){
                        buyNum = t?.lotteryAmount!!
                    }
                    // The balance is refreshed through the broadcast before the notice is shown.
                    sendRecevier()
                    // The notice shows only while the page is still attached.
                    activity?.alert ("Successfully buy $buyNum coins.") {
                        positiveButton(android.R.string.yes) {
                        }
                    }?.show()

                }
                override fun onFailed(error: String?, errorCode: Int?) {

                }

            },verifyRequest.requestBody())
        }
    }

    /**
     * PayPal
     */
    private fun getPayLink(){
        // Local loading dialog, closed on both success and failure of the link request.
        val dialog = DialogLoading.loading(activity)
        dialog.show()
        val linkRequest = PayLinkRequest()
        // The server builds the link from the stored username and the ItemId chosen by the last
        // click.
        linkRequest.username = SharePrefenceUtil.getStringValue("username")
        linkRequest.itemId = ItemId
        RetrofitManager.getPayLink(object : BaseObserver<String>(){
            override fun onSuccess(t: String?, msg: String?) {
                dialog.dismiss()
                // The returned URL is opened in PayActivity while the page is still attached. A null
                // result is passed on as is.
                activity?.startActivity<PayActivity>("url" to t)
            }

            override fun onFailed(error: String?, errorCode: Int?) {
                dialog.dismiss()
            }

        },linkRequest.requestBody())
    }
    private fun tapJoy(){
        // Turns on Tapjoy debug output and logging, and passes the stored username as the user id
        // connect flag.
        Tapjoy.setDebugEnabled(true)
        val connectFlags=Hashtable<String,String>()
        connectFlags["TJC_OPTION_ENABLE_LOGGING"] = "true"
        connectFlags["TJC_OPTION_USER_ID"]=SharePrefenceUtil.getStringValue("username")
        // Remove user information.
        Tapjoy.clearUserTags()
        Tapjoy.removeUserTag("TJC_OPTION_USER_ID")
        // Set user information.
        Tapjoy.addUserTag(SharePrefenceUtil.getStringValue("username"))
        /**Connect your application to Tapjoy
         * Parameters:
         * sdkKey is an application key for your activity/application
         * connectFlags is a Hashtable containing custom parameters
         * tjcConnectListener is your TJConnectListener
         */
        Tapjoy.connect(activity!!, "YOUR_TAPJOY_SDK_KEY", connectFlags, object : TJConnectListener {
            override fun onConnectSuccess() {
                // Qualified with this@CoinsFragment because, inside the anonymous listener, the
                // bare name would resolve to the listener's own onConnectSuccess and call itself.
                this@CoinsFragment.onConnectSuccess()
            }

            override fun onConnectFailure() {
                // On connect failure the dialog shown by the button click is closed here, since no
                // placement callback will follow.
                dialog?.dismiss()
                requireActivity().toast("initialization failure")
            }

        })
    }
    // The fragment is registered both as the placement listener and as the video listener, so the
    // request and video callbacks below receive this placement's results.
    private fun onConnectSuccess() {
        /**
         * Create a placement object with a placement name and passes the context and itself as a listener
         * Parameters:
         * context is the requesting context
         * placementName is the name of your placement
         * TJPlacementListener is your TJPlacementListener
         */
        examplePlacement = Tapjoy.getPlacement(placement, this)
        // Set the TJPlacementVideoListener to handle videos
        examplePlacement?.videoListener = this
        // Make a request
        examplePlacement?.requestContent()
    }
    /**
     *Notify when placement content is done requesting.
     * @param tjPlacement : The TJPlacement containing the response.
     */
    override fun onRequestSuccess(tjPlacement: TJPlacement?) {
        // Content is shown as soon as the request succeeds, without waiting for onContentReady.
        // With no content available nothing shows, so the loading dialog is closed here.
        tjPlacement?.showContent()
        // Example: an empty request leaves isContentAvailable false, so the dialog closes here.
        // When content is available, onContentShow or onVideoStart closes it instead.
        if (tjPlacement?.isContentAvailable != true) dialog?.dismiss()
    }

    override fun onContentReady(tjPlacement: TJPlacement?) {

    }

    /**
     * Notify if the placement content will be visible.
     * @param tjPlacement : The TJPlacement containing the response.
     */
    override fun onContentShow(tjPlacement: TJPlacement?) {
        // The loading dialog closes once placement content becomes visible.
        dialog?.dismiss()
    }

    /**
     * Notify if the placement request has failed.
     * @param tjPlacement : The TJPlacement containing the response.
     * @param tjError     : TJError with the error message
     */
    override fun onRequestFailure(tjPlacement: TJPlacement?, tjError: TJError?) {
        // A failed placement request ends the wait, so the dialog is closed.
        dialog?.dismiss()
    }

    /**
     * Notify if the placement content did disappear.
     * @param tjPlacement : The TJPlacement containing the response.
     */
    override fun onContentDismiss(tjPlacement: TJPlacement?) {
        // After the content closes, the currency balance is requested with this fragment as the
        // listener. The result arrives in onGetCurrencyBalanceResponse or its failure callback.
        Tapjoy.getCurrencyBalance(this)
    }

    override fun onPurchaseRequest(
        tjPlacement: TJPlacement?,
        tjActionRequest: TJActionRequest?,
        p2: String?
    ) {

    }

    override fun onRewardRequest(
        tjPlacement: TJPlacement?,
        tjActionRequest: TJActionRequest?,
        itemid: String?,
        p3: Int
    ) {

    }

    override fun onVideoStart(tjPlacement: TJPlacement?) {
        // Checks isShowing first, since onContentShow or onRequestSuccess may already have closed
        // the shared dialog.
        if (dialog != null && dialog!!.isShowing){
            dialog?.dismiss()
        }

    }

    override fun onVideoError(tjPlacement: TJPlacement?, error: String?) {

    }

    override fun onVideoComplete(tjPlacement: TJPlacement?) {
        // A finished video triggers a fresh balance fetch and broadcast.
        sendRecevier()
    }

    override fun onGetCurrencyBalanceResponse(currencyName: String?, balance: Int) {

    }

    override fun onGetCurrencyBalanceResponseFailure(error: String?) {

    }
    /**
     *  userinfo
     */
    private fun sendRecevier(){
        val orderRequest = OrderRequest()
        orderRequest.username = SharePrefenceUtil.getStringValue("username")
        RetrofitManager.getUserInfo(object : BaseObserver<UserInfoBean>(){
            override fun onSuccess(t: UserInfoBean?, msg: String?) {
                val intent = Intent()
                intent.action = "my"
                // Restricting the broadcast to this package lets the not-exported receiver from
                // initData get it.
                intent.setPackage(activity?.packageName)
                intent.putExtra("coins",t?.amount.toString())
                activity?.sendBroadcast(intent)
            }

            override fun onFailed(error: String?, errorCode: Int?) {

            }

        },orderRequest.requestBody())

    }
    // Google Play Pay
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event : PayEvent){
        // Runs on the main thread, because it shows a dialog and starts billing with the googleId
        // and ItemId already chosen.
        googlePlay()
    }
    // PayPal Pay
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event : PayPalEvent){
        // Also runs on the main thread, requesting a pay link for the ItemId already chosen.
        getPayLink()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    //Tapjoy
    override fun onStart() {
        super.onStart()
        // Tapjoy is told about starts and stops of the host activity, following this fragment's
        // own onStart and onStop.
        Tapjoy.onActivityStart(activity)
    }

    override fun onStop() {
        super.onStop()
        Tapjoy.onActivityStop(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes both registrations made in initData, so no broadcast or event reaches the
        // fragment after it is destroyed.
        activity?.unregisterReceiver(userReceiver)
        EventBus.getDefault().unregister(this)
    }
    // Layout inflated for this page.
    override fun getLayout() = R.layout.fragment_coins
}
