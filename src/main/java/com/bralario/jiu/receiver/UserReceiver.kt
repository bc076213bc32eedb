/*
 * Passes the "coins" string from a received broadcast to the one UserInfo listener via setText.
 * setUserListener must be called first, because broadcasts that arrive before a listener is set
 * are ignored.
 */
package com.bralario.jiu.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UserReceiver : BroadcastReceiver() {

    private var userInfo: UserInfo? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        userInfo?.setText(intent!!.getStringExtra("coins")!!)
    }


    interface UserInfo {
        fun setText(text: String)
    }

    fun setUserListener(userInfo: UserInfo) {
        this.userInfo = userInfo
    }
}
