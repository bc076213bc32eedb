/*
 * Builds a four-tab bar at the bottom and swaps the matching fragment into the content area. Each
 * tab view carries its fragment class as its tag. A click clears every tab's selected state,
 * selects the clicked tab, then hides the current fragment and shows or adds the target. Fragments
 * are reused through a tag made from their class, and currFragment tracks which one is shown. The
 * back key finishes the activity only when pressed twice within 2000 ms.
 */
package com.bralario.jiu

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.databinding.ActivityMainBinding
import com.bralario.jiu.fragment.CoinsFragment
import com.bralario.jiu.fragment.EngagementFragment
import com.bralario.jiu.fragment.InsightFragment
import com.bralario.jiu.fragment.MyFragment
import com.google.android.material.snackbar.Snackbar

class MainActivity : BaseActivity<ActivityMainBinding>() {

    /**
     * Every tab's fragment class is appended here in the order the tabs are added.
     */
    private val tagList = ArrayList<Class<out Fragment>>()

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Tabs are cleared and rebuilt in order, so the first tab added (Insight) becomes the default
     * selection.
     */
    override fun initData() {
        findViewById<LinearLayout>(R.id.main_tabs)?.removeAllViews()
        addTabItem(
            findViewById<LinearLayout>(R.id.main_tabs)
                .addTab(R.drawable.ic_insight_selector, "Insight"), InsightFragment::class.java
        )
        addTabItem(
            findViewById<LinearLayout>(R.id.main_tabs)
                .addTab(R.drawable.ic_engagement_selector, "Engagement"),
            EngagementFragment::class.java
        )
        addTabItem(
            findViewById<LinearLayout>(R.id.main_tabs)
                .addTab(R.drawable.ic_coins_selector, "Coins"), CoinsFragment::class.java
        )
        addTabItem(
            findViewById<LinearLayout>(R.id.main_tabs)
                .addTab(R.drawable.ic_my_selector, "My"), MyFragment::class.java
        )
        // A recreated activity gets its tab fragments back as they were shown or hidden, so the
        // tab whose fragment was shown is selected again in place of the first.
        supportFragmentManager.fragments.forEach { f ->
            if (!f.isHidden && f !== currFragment)
                // The click runs the tab's listener, which hides the fragment that the first tab
                // just showed and shows this one.
                findViewById<LinearLayout>(R.id.main_tabs).findViewWithTag<View>(f.javaClass)?.performClick()
        }
    }

    /**
     * The view is attached before returning, so addTabItem's childCount check sees this tab
     * already counted.
     */
    private fun LinearLayout.addTab(@DrawableRes drawable: Int, title: String): View {
        val view = LayoutInflater.from(this@MainActivity).inflate(R.layout.main_tab_item, this, false)
        this.addView(view)
        view.findViewById<ImageView>(R.id.tab_item).setImageResource(drawable)
        view.findViewById<TextView>(R.id.tab_name).text = title
        return view
    }

    /**
     * The tag holds the fragment class so that both the click listener and findViewWithTag can map
     * a view back to its fragment.
     */
    private fun addTabItem(tab: View, f: Class<out Fragment>) {
        tab.tag = f
        tagList.add(f)
        tab.setOnClickListener {
            for (i in findViewById<LinearLayout>(R.id.main_tabs).childCount - 1 downTo 0)
                findViewById<LinearLayout>(R.id.main_tabs).getChildAt(i).isSelected = false
            it.isSelected = true
            switchContent(it.tag as Class<out Fragment>)
        }
        // A count of 1 means this is the first tab, so it is selected and shown without a click.
        if (findViewById<LinearLayout>(R.id.main_tabs).childCount == 1) {
            tab.isSelected = true
            switchContent(f)
        }
    }

    private var currFragment: Fragment? = null

    private fun switchContent(cls: Class<out Fragment>) {
        pushFragment(cls, false)
    }

    /**
     * An existing fragment is looked up by its class tag; only if none is found is a new one made
     * with the class's no-argument constructor. If construction throws either caught exception,
     * the stack trace is printed and currFragment and the screen stay as they were.
     */
    private fun pushFragment(cls: Class<out Fragment>?, isAddToBackStack: Boolean) {
        if (cls == null) {
            return
        }
        try {
            val manager = supportFragmentManager
            val tag = getFragmentTag(cls)
            val fragment = manager.findFragmentByTag(tag) ?: cls.newInstance()
            val transaction = manager.beginTransaction()
            // The current fragment is hidden only when it differs, so clicking the selected tab
            // again just re-shows it.
            if (currFragment != null && currFragment !== fragment)
                transaction.hide(currFragment!!)

            if (fragment.isAdded) {
                transaction.show(fragment)
            } else {
                // Adding under the tag is what lets later findFragmentByTag calls reuse this
                // instance instead of creating a second one.
                transaction.add(R.id.fl_main_container, fragment, tag)
                if (isAddToBackStack) {
                    transaction.addToBackStack(tag)
                }
            }
            currFragment = fragment
            // This commits even after state has been saved, instead of throwing, at the cost that
            // this switch may be lost if the activity is recreated.
            transaction.commitAllowingStateLoss()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    private fun getFragmentTag(cls: Class<out Fragment>): String {
        // For example "class com.bralario.jiu.fragment.CoinsFragment", one tag per class.
        return cls.toString()
    }

    /**
     * This starts at 0, so the first back press always shows the hint, since the current time
     * minus 0 exceeds 2000.
     */
    private var exitTime: Long = 0

    // 点击两次 退出程序
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // For example, a first press at t shows the hint. A second press at t+1500 exits,
            // while a press at t+2500 shows the hint again and resets the timer.
            if (System.currentTimeMillis() - exitTime > 2000) {
                val snack = Snackbar.make(
                    findViewById(R.id.main_layout),
                    "Press the exit procedure again",
                    Snackbar.LENGTH_SHORT
                )
                snack.view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
                snack.show()
                exitTime = System.currentTimeMillis()
            } else {
                exit()
            }
            // Consuming the event stops the default back handling from closing the activity on the
            // first press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun exit() {
        finish()
    }
}
