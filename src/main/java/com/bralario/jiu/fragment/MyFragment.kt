/*
 * Shows the account screen, with the signed-in user's name and avatar or a login prompt, and a
 * coin-balance label that only a broadcast receiver for the "my" action updates. Balance fetches
 * from the server end by sending that same "my" broadcast, so new balances reach the label through
 * the receiver's listener. Clicks on rate or follow set a flag and a timestamp. onResume reads
 * them when the user comes back: it asks for the rate reward after at least 5 seconds away, and it
 * shows a notice for a follow. The receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.bralario.jiu.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import com.bralario.jiu.R
import com.bralario.jiu.activity.LoginActivity
import com.bralario.jiu.activity.OrderActivity
import com.bralario.jiu.base.BaseFragment
import com.bralario.jiu.base.BaseObserver
import com.bralario.jiu.bean.RataBean
import com.bralario.jiu.bean.UserInfoBean
import com.bralario.jiu.databinding.FragmentMyBinding
import com.bralario.jiu.http.RetrofitManager
import com.bralario.jiu.receiver.UserReceiver
import com.bralario.jiu.request.OrderRequest
import com.bralario.jiu.request.RateRequest
import com.bralario.jiu.util.GlideManager
import com.bralario.jiu.util.NumberUtil.formatString2
import com.bralario.jiu.util.SharePrefenceUtil.getBooleanValue
import com.bralario.jiu.util.SharePrefenceUtil.getIntValue
import com.bralario.jiu.util.SharePrefenceUtil.getStringValue
import com.bralario.jiu.util.SharePrefenceUtil.saveData
import com.google.firebase.analytics.FirebaseAnalytics
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class MyFragment : BaseFragment<FragmentMyBinding>(){

    /**
     * Created and registered in initData, unregistered in onDestroy; the listener attached to it
     * is what writes the coin label.
     */
    private var userReceiver: UserReceiver? = null
    /**
     * Set by the rate click and cleared by onResume once the reward request is sent.
     */
    private var isRate = false
    /**
     * Set by the follow click and cleared by onResume after the notice is shown.
     */
    private var isFollow = false
    /**
     * Once set to true it is never cleared, so it stays true for the life of this fragment.
     */
    private var checkPackName = false
    /**
     * Time in milliseconds of the last rate or follow click; 0 means no click yet, and onResume
     * then skips the rate check.
     */
    private var time: Long = 0

    override fun getLayout(): Int {
        return R.layout.fragment_my
    }

    /**
     * On API 33 and higher the receiver is registered as not exported, which fits sendRecevier
     * restricting its broadcast to this package.
     */
    override fun initData() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("my")
        userReceiver = UserReceiver()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(userReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(userReceiver, intentFilter)
        }
        userReceiver?.setUserListener(object : UserReceiver.UserInfo{
            override fun setText(text: String) {
                // Text that is not an integer, such as "null" when the amount is missing, is
                // ignored, so the label keeps its last value.
                val coins = text.toIntOrNull() ?: return
                mBindView.textView45.text = formatString2(coins)
            }
        })
        updateUI()

        // Unless check_status is 2, the order button and divider are made visible, and each reward
        // badge is shown only if its stored amount is nonzero and the reward is not yet marked
        // claimed.
        if (getIntValue("check_status") != 2){
            if (!getBooleanValue("isRate") && getIntValue("rate") != 0){
                mBindView.textView59.visibility = View.VISIBLE
            }
            if (!getBooleanValue("isFollow") && getIntValue("follow") != 0){
                mBindView.textView60.visibility = View.VISIBLE
            }
            mBindView.btnOrder.visibility = View.VISIBLE
            mBindView.view1.visibility = View.VISIBLE
        }
        // The badge texts are set in every case; for example, a stored rate of 50 gives "+50
        // coin".
        mBindView.textView59.text = "+${getIntValue("rate")} coin"
        mBindView.textView60.text = "+${getIntValue("follow")} coin"

        // Users who are not logged in are sent to login; logged-in users get an analytics event
        // and then the order screen.
        mBindView.btnOrder.setOnClickListener {
            if (getBooleanValue("login")){

                val bundle = Bundle()
                bundle.putString("order","order")
                FirebaseAnalytics.getInstance(activity!!).logEvent("order", bundle)

                requireActivity().startActivity<OrderActivity>()
            }else{
                requireActivity().startActivity<LoginActivity>()
            }
        }

        mBindView.btnContact.setOnClickListener {
            sendEmail()
        }

        mBindView.name.setOnClickListener {
            if (!getBooleanValue("login")){
                requireActivity().startActivity<LoginActivity>()
            }
        }

        mBindView.circleImageView.setOnClickListener {
            if (!getBooleanValue("login")){
                requireActivity().startActivity<LoginActivity>()
            }
        }

        mBindView.btnFollow.setOnClickListener {
            // The follow flow starts only when com.instagram.android is among the scanned
            // packages; otherwise the click does nothing.
            val info = scanLocalInstallAppList()
            info.forEach {
                if (it == "com.instagram.android"){
                    checkPackName = true
                }
            }
            if (checkPackName){
                isFollow = true
                time = System.currentTimeMillis()
                // Failures to start the app are swallowed, but isFollow and time are already set,
                // so onResume still shows the notice.
                try {
                    val uri =
                            Uri.parse("https://www.instagram.com/${getStringValue("insFollowName")}/")
                    val likeIng = Intent(Intent.ACTION_VIEW, uri)
                    likeIng.setPackage("com.instagram.android")
                    startActivity(likeIng)
                } catch (e: Exception) {
                }
            }
        }

        mBindView.btnRate.setOnClickListener {

            val bundle = Bundle()
            bundle.putString("star","star")
            FirebaseAnalytics.getInstance(activity!!).logEvent("star", bundle)

            // onResume asks for the reward only if at least 5 seconds have passed since this click
            // when the fragment resumes.
            isRate = true
            time = System.currentTimeMillis()

            // The market URI opens the store page for this app's own package.
            val marketUrl = "market://details?id=${activity?.packageName}"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(marketUrl)
            activity?.startActivity(intent)
        }

        mBindView.btnInvite.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity?.packageName}");
            startActivity(Intent.createChooser(shareIntent, "Invite others"));
        }

        mBindView.logOut.setOnClickListener {
            // Confirming only clears the stored login flag and opens login; other stored values
            // such as username are kept.
            requireActivity().alert("log out?"){
                positiveButton(android.R.string.yes){
                    saveData("login",false)
                    requireActivity().startActivity<LoginActivity>()
                }
                negativeButton(android.R.string.no){

                }
            }.show()
        }

        // Fetching the balance at start fills the coin label through the receiver.
        if (getBooleanValue("login")){
            sendRecevier()
        }
    }

    /**
     * Login state is read from preferences on every call, so a resume after logging in elsewhere
     * shows the new name and avatar.
     */
    private fun updateUI() {
        if (getBooleanValue("login")){
            mBindView.name.text = getStringValue("username")
            GlideManager.loadHeadImage(
                activity!!, getStringValue("avatar"), mBindView.circleImageView,
                GlideManager.getHeadOptions()
            )
        }else{
            GlideManager.loadHeadImage(
                activity!!, R.mipmap.ic_launcher, mBindView.circleImageView,
                GlideManager.getHeadOptions()
            )
            mBindView.name.text = "Login"
        }
    }

    override fun onResume() {
        super.onResume()
        updateUI()
        // time is never reset, so a later resume can still pass this check. For example, a click
        // at 1000 ms and a return at 4000 ms is under 5000 and leaves isRate set; a resume at 7000
        // ms gives 6000 and grants the reward.
        if (time != 0L){
            if ((System.currentTimeMillis() - time >= 5000)){
                // Status 2 turns off all rewards, and a stored "isRate" flag blocks a second
                // grant. The rate click is used up once its reward is asked for.
                if (isRate && getIntValue("check_status") != 2 && !getBooleanValue("isRate")){
                    addCoins()
                    isRate = false
                }
            }
        }

        // This check has no time limit, so the notice appears on the first resume after a follow
        // click and then isFollow is cleared.
        if (isFollow && getIntValue("check_status") != 2){
            requireActivity().alert("After verification, the gold coins will arrive the next day"){
                positiveButton(android.R.string.yes){

                }
            }.show()
            isFollow = false
        }
    }

    /**
     * Sends username and user_pk. On failure nothing is saved, and since onResume has already
     * cleared isRate, another rate click is needed before the next attempt.
     */
    private fun addCoins() {
        val request = RateRequest()
        request.username = getStringValue("username")
        request.idfa = getStringValue("user_pk")
        RetrofitManager.rate(object : BaseObserver<RataBean>() {
            override fun onSuccess(t: RataBean?, msg: String?) {
                // The reward is given once. The bonus is only the added amount, so the new balance
                // is fetched and broadcast to the coin labels.
                saveData("isRate", true)
                sendRecevier()
            }

            override fun onFailed(error: String?, errorCode: Int?) {

            }
        },request.requestBody())
    }

    /**
     * Fetches the user info and sends its amount as the "coins" extra on the "my" action, limited
     * to this package; failures are ignored and leave the label as it was.
     */
    private fun sendRecevier() {
        val request = OrderRequest()
        request.username = getStringValue("username")
        RetrofitManager.getUserInfo(object : BaseObserver<UserInfoBean>(){
            override fun onSuccess(t: UserInfoBean?, msg: String?) {
                val intent = Intent()
                intent.action = "my"
                intent.putExtra("coins",t?.amount.toString())
                intent.setPackage(activity?.packageName)
                activity?.sendBroadcast(intent)
            }

            override fun onFailed(error: String?, errorCode: Int?) {

            }

        },request.requestBody())
    }

    /**
     * Builds a prefilled body with username and user_pk followed by a separator line, and lets the
     * user pick an email app.
     */
    private fun sendEmail() {
        val sb = String.format(
                "%s,userId:%s: ", getStringValue("username"), getStringValue("user_pk")
        )
        val ccadd = "support@contact.example"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(ccadd))
        intent.putExtra(Intent.EXTRA_TEXT, "" + sb + "\n" + "************************\n")
        startActivity(Intent.createChooser(intent, "Select email application."))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initData.
        activity?.unregisterReceiver(userReceiver)
    }

    //app列表
    private fun scanLocalInstallAppList(): List<String> {
        // Collects the names of installed packages whose icon loads as non-null; if an exception
        // occurs, the names gathered so far are returned, possibly none.
        val myAppInfos = ArrayList<String>()
        try {
            val packageInfos =
                activity!!.packageManager.getInstalledPackages(0)
            for (i in packageInfos.indices) {
                val packageInfo = packageInfos.get(i)
                val appInfo = packageInfo.applicationInfo

                val packname = packageInfo.packageName

                if ((appInfo.loadIcon(activity!!.packageManager) != null)) {
                    myAppInfos.add(packname)
                }
            }
        } catch (e: Exception) {

        }

        return myAppInfos
    }
}
