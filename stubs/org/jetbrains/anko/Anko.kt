// Stand-in for the Anko library: only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import java.io.Serializable
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * An unbounded cached pool of daemon threads; Anko's own background executor is a fixed pool sized
 * at twice the processor count.
 */
private val executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }

fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = executor.submit(Callable {
    try {
        task()
    } catch (t: Throwable) {
        t.printStackTrace()
    }
})

class AlertBuilder<out D : DialogInterface>(ctx: Context, message: CharSequence, title: CharSequence?) {
    private val builder = AlertDialog.Builder(ctx).setMessage(message).apply { if (title != null) setTitle(title) }

    fun positiveButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

fun AlertBuilder<*>.yesButton(handler: (DialogInterface) -> Unit) = positiveButton(android.R.string.yes, handler)

fun AlertBuilder<*>.noButton(handler: (DialogInterface) -> Unit) = negativeButton(android.R.string.no, handler)

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = AlertBuilder<DialogInterface>(this, message, title).apply { init?.invoke(this) }

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(createIntent(this, T::class.java, params))

@PublishedApi
internal fun createIntent(ctx: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(ctx, cls)
    if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    for ((key, value) in params) {
        // Only these value types are accepted; Anko also takes Parcelable, Bundle and array values
        // and throws AnkoException for the rest.
        when (value) {
            null -> intent.putExtra(key, null as String?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Unsupported extra $key: ${value.javaClass.name}")
        }
    }
    return intent
}

fun Context.toast(text: CharSequence): Toast = Toast.makeText(this, text, Toast.LENGTH_SHORT).apply { show() }
