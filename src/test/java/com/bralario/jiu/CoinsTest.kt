package com.bralario.jiu

import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.bralario.jiu.activity.PayActivity
import com.bralario.jiu.fragment.PayBottomFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.StringReader

class CoinsTest : AppTest() {
    @get:Rule val test = TestName()

    /**
     * The sample JSON ships with check_status 1. For tests whose method name starts with status2,
     * that text is rewritten to 2, so one data file serves both modes.
     */
    override fun data() = StringReader(File("stubs/standin/sample.json").readText()
        .replace("\"check_status\": 1", "\"check_status\": " + if (test.methodName.startsWith("status2")) 2 else 1))

    private fun coins(main: MainActivity): View {
        tab(main, 2)
        return visibleFragment(main).requireView()
    }

    private fun rows(v: View): List<View> {
        val list = v.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Waits for exactly three laid-out children. With fewer, getChildAt below would return
        // null for the missing rows.
        waitFor("the packages") { list.childCount == 3 }
        return (0 until 3).map { list.getChildAt(it) }
    }

    /** Opens the bottom sheet with [open] and answers it with [pay]. */
    private fun sheet(main: MainActivity, open: View, pay: Int, coins: String, price: String) {
        open.performClick()
        // Idling the main looper runs the click's fragment work, so the sheet exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless the visible fragment holds exactly one child fragment, so a sheet
        // left open from an earlier payment would fail here.
        val sheet = (visibleFragment(main).childFragmentManager.fragments.single() as PayBottomFragment).requireView()
        // Before the pay button is pressed, the sheet must show the package's coin count and
        // price.
        assertEquals(listOf(coins, price), listOf(sheet.text(R.id.tvCoins), sheet.text(R.id.tvPrice)))
        sheet.findViewById<View>(pay).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sleeps in real time so answers from background threads can post back, then runs what they
     * posted. It is used where nothing should appear and so there is no condition to wait for.
     */
    private fun settle() { Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle() }

    private fun bought(v: View, n: Int, balance: String) {
        // Waits for the success dialog and checks that its text names n coins. confirm() dismisses
        // the dialog before the balance label is polled for the new total.
        waitFor("the purchase") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Successfully buy $n coins.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        confirm()
        waitFor("the balance") { v.text(R.id.textView45) == balance }
    }

    @Test
    fun googlePayCreditsOnlyPurchasesPaidInBothBillingAndServer() {
        val main = launch(MainActivity::class.java)
        login(main)
        val v = coins(main)
        val rows = rows(v)
        // Each row's coin count is joined with its price, and the rows must appear in this order.
        assertEquals(listOf("100 $0.99", "550 $4.99", "1200 $9.99"), rows.map { it.text(R.id.coinText) + " " + it.text(R.id.textView3) })
        waitFor("the offer and the balance") {
            v.findViewById<View>(R.id.drawLayout).visibility == View.VISIBLE && v.text(R.id.textView45) == "50"
        }

        val buy = rows[0].findViewById<View>(R.id.button)
        // No test purchase is set yet, so this Google Pay attempt must credit nothing. The next
        // sheet pays with a token that billing reports but the server never marked paid, and after
        // settling there is still no dialog and the balance stays 50.
        sheet(main, buy, R.id.btnGooglePay, "100 coins", "$0.99")
        BillingClient.setTestPurchase("jiu_coins_100", "billing-only")
        sheet(main, buy, R.id.btnGooglePay, "100 coins", "$0.99")
        settle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("50", v.text(R.id.textView45))

        // Billing reports the token and the server marks the same token paid, so this time the
        // dialog appears and 50 + 100 gives 150.
        BillingClient.setTestPurchase("jiu_coins_100", "paid")
        server.markPaid("paid")
        sheet(main, buy, R.id.btnGooglePay, "100 coins", "$0.99")
        bought(v, 100, "150")

        BillingClient.setTestPurchase("jiu_offer_300", "offer")
        server.markPaid("offer")
        // The offer entry opens the same sheet, showing 300 coins for $1.99. The dialog then
        // reports 800 coins and the balance goes from 150 to 950.
        sheet(main, v.findViewById(R.id.textView58), R.id.btnGooglePay, "300 coins", "$1.99")
        bought(v, 800, "950")
    }

    @Test
    fun payPalOpensTheCheckoutPageWithoutCrediting() {
        val main = launch(MainActivity::class.java)
        login(main)
        val v = coins(main)
        sheet(main, rows(v)[1].findViewById(R.id.button), R.id.btnPayPal, "550 coins", "$4.99")
        waitFor("the pay link") { shadowOf(app).peekNextStartedActivity() != null }
        val web = next(PayActivity::class.java).findViewById<WebView>(R.id.webView)
        assertEquals("http://127.0.0.1:${server.port()}/paypal/checkout?itemId=2&username=demo_account", shadowOf(web).lastLoadedUrl)
        // The My tab's balance is polled until it leaves 0, so the check reads a loaded value.
        // That value must still be the starting 50.
        tab(main, 3)
        val my = visibleFragment(main).requireView()
        waitFor("the balance") { my.text(R.id.textView45) != "0" }
        assertEquals("50", my.text(R.id.textView45))
    }

    @Test
    fun offerWallClosesItsLoadingDialogWhenNoNetworkAnswers() {
        val main = launch(MainActivity::class.java)
        val v = coins(main)
        // Without logging in, the wall entry is visible. Tapping it shows exactly one dialog,
        // which must already be closed when click returns.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.constraintLayout2).visibility)
        click(main, R.id.button2)
        assertFalse(ShadowDialog.getShownDialogs().single().isShowing)
    }

    @Test
    fun status2HidesOfferAndWallAndBuysThroughGooglePlayDirectly() {
        val main = launch(MainActivity::class.java)
        login(main)
        val v = coins(main)
        val rows = rows(v)
        // With check_status 2, both the offer and the wall are hidden. Tapping a row buys at once
        // with no sheet, and 50 + 1200 shows as the grouped 1,250.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.drawLayout, R.id.constraintLayout2).map { v.findViewById<View>(it).visibility })
        BillingClient.setTestPurchase("jiu_coins_1200", "direct")
        server.markPaid("direct")
        rows[2].findViewById<View>(R.id.button).performClick()
        bought(v, 1200, "1,250")
    }
}
