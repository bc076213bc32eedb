// Stand-in for the LitePal library (Kotlin extensions): only the members this app calls.
package org.litepal.extension

import org.litepal.LitePal

inline fun <reified T> LitePal.findAll(): MutableList<T> = findAll(T::class.java)
