/*
 * Walks the login screen, reached from Insight's name label. An empty name is refused with a
 * toast, an unknown name gets the server's refusal, and a known name closes the screen. After
 * login the test checks what was saved to preferences and waits for Insight to show the account
 * and its balance. Logging out from the My tab clears the login flag and opens the login screen
 * again.
 */
package com.bralario.jiu

import android.widget.EditText
import com.bralario.jiu.activity.LoginActivity
import com.bralario.jiu.util.SharePrefenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun refusesEmptyAndUnknownNamesThenLogsInAndOut() {
        val main = launch(MainActivity::class.java)
        click(main, R.id.tvName)
        val login = next(LoginActivity::class.java)
        click(login, R.id.btnLogin)
        assertEquals("Please enter your Instagram username", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.etUsername).setText("nobody_here")
        click(login, R.id.btnLogin)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Account not found" }
        // A refused name must leave both the login flag and the saved username empty.
        assertFalse(SharePrefenceUtil.getBooleanValue("login"))
        assertEquals("", SharePrefenceUtil.getStringValue("username"))

        login.findViewById<EditText>(R.id.etUsername).setText("demo_account")
        click(login, R.id.btnLogin)
        waitFor("the login") { login.isFinishing }
        assertTrue(SharePrefenceUtil.getBooleanValue("login"))
        assertEquals("1001", SharePrefenceUtil.getStringValue("user_pk"))
        assertEquals("5", SharePrefenceUtil.getStringValue("followers"))
        assertEquals(1, SharePrefenceUtil.getIntValue("check_status"))
        assertEquals("jiu_official", SharePrefenceUtil.getStringValue("insFollowName"))
        waitFor("Insight to reload") { text(main, R.id.tvName) == "demo_account" && text(main, R.id.textView2) == "50" }

        tab(main, 3)
        click(main, R.id.logOut)
        confirm()
        assertFalse(SharePrefenceUtil.getBooleanValue("login"))
        next(LoginActivity::class.java)
    }
}
