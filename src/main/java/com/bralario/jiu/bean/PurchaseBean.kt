package com.bralario.jiu.bean

/**
 * The backend's answer to an order; the screens read nothing from it.
 */
class PurchaseBean
