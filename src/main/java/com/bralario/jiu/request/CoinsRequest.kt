/*
 * Declares an open BaseRequest subclass that adds no fields or methods.
 */
package com.bralario.jiu.request

import com.bralario.jiu.base.BaseRequest

open class CoinsRequest : BaseRequest()
