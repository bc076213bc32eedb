package com.bralario.jiu

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralario.jiu.activity.LoginActivity
import com.bralario.jiu.util.SharePrefenceUtil
import com.lzy.okgo.OkGo
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer
import java.io.FileReader
import java.io.Reader

/**
 * The host's part for every test: the stand-in server on the backend setting's port, Instagram's
 * host routed to it on OkGo's client, fresh preferences, and the activities the test started.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var server: StandInServer
    private val controllers = mutableListOf<ActivityController<*>>()

    open fun data(): Reader = FileReader("stubs/standin/sample.json")

    @Before
    fun startServer() {
        SharePrefenceUtil(app)
        val port = Uri.parse(app.getString(R.string.base_url)).port
        server = StandInServer.start(port, data())
        routeInstagram(OkGo.getInstance(), port)
    }

    @After
    fun stopAll() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers += it }.get()

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> controller(activity: T) = controllers.first { it.get() === activity } as ActivityController<T>

    /** Starts the activity that the app asked for last, as the system would. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent)
    }

    /** Logs in from the Insight tab's name, as a person would, and waits for the login screen to close. */
    fun login(main: MainActivity, username: String = "demo_account") {
        click(main, R.id.tvName)
        val login = next(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etUsername).setText(username)
        click(login, R.id.btnLogin)
        waitFor("the login") { login.isFinishing }
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Holds the stand-in's answers while [leave] runs, waits for them, and returns what their
     * callbacks threw on the main thread, where the app would crash.
     */
    fun crashesWhenAnsweredAfter(leave: () -> Unit): List<Throwable> {
        val thrown = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { thrown += it }
        synchronized(server) { leave() }
        letAnswersArrive()
        RxJavaPlugins.reset()
        return thrown
    }

    /** Gives the stand-in's answers time to arrive and their callbacks time to run. */
    fun letAnswersArrive() {
        val asked = System.currentTimeMillis()
        waitFor("the answers") { System.currentTimeMillis() - asked > 1500 }
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the latest alert dialog with its positive button. */
    fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tab(main: MainActivity, index: Int) {
        main.findViewById<LinearLayout>(R.id.main_tabs).getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun visibleFragment(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.single { it.isVisible }

    companion object {
        /** Routes i.instagram.com to the stand-in on the client this app gave OkGo. */
        fun routeInstagram(okGo: OkGo, port: Int) {
            okGo.setOkHttpClient(okGo.okHttpClient.newBuilder().addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(if (request.url().host() != "i.instagram.com") request else request.newBuilder()
                    .url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())
            }.build())
        }
    }
}
