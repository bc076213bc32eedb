package com.bralario.jiu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start: the stand-in with the sample data, the app from its launcher activity, the
 * sample account logged in, and a PNG of each main tab as shown in target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartApp : AppTest() {

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = launch(Class.forName(launcher.component!!.className) as Class<MainActivity>, launcher)
        login(main)
        File("target/screens").mkdirs()
        // What each tab shows once the stand-in's answers are in; the engagement tab asks for none.
        val loaded = listOf<Pair<String, (View) -> Boolean>>(
            "insight" to { it.text(R.id.tvPost) != "0" && it.text(R.id.textView2) == "50" },
            "engagement" to { true },
            "coins" to { it.findViewById<RecyclerView>(R.id.mRecyclerView).childCount == 3 && it.text(R.id.textView45) == "50" },
            "my" to { it.text(R.id.name) == "demo_account" && it.text(R.id.textView45) == "50" })
        loaded.forEachIndexed { i, (name, shown) ->
            tab(main, i)
            waitFor("the $name tab") { shown(visibleFragment(main).requireView()) }
            val root = main.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
