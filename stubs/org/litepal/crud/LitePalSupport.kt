// Stand-in for the LitePal library (model base class): only the members this app calls.
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    @Transient
    internal var baseObjId: Long = 0

    fun save(): Boolean = LitePal.save(this)
}
