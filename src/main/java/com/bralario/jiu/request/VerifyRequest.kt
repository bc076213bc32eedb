/*
 * Carries a purchase token, a username and an item id for a verification request. They are kept in
 * private nullable fields behind explicit getters and setters. All three start as null, and the
 * setters accept any value without checking it.
 */
package com.bralario.jiu.request

import com.bralario.jiu.base.BaseRequest

class VerifyRequest : BaseRequest() {
    private var purchaseToken: String? = null
    private var username: String? = null
    private var itemId: String? = null

    fun getPurchaseToken(): String? {
        return purchaseToken
    }

    fun setPurchaseToken(purchaseToken: String?) {
        this.purchaseToken = purchaseToken
    }

    fun getUsername(): String? {
        return username
    }

    fun setUsername(username: String?) {
        this.username = username
    }

    fun getItemId(): String? {
        return itemId
    }

    fun setItemId(itemId: String?) {
        this.itemId = itemId
    }
}
