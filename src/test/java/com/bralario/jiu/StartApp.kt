package com.bralario.jiu

import android.graphics.Bitmap
import android.graphics.Canvas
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
        waitFor("the insights") { text(main, R.id.tvPost) != "0" }
        File("target/screens").mkdirs()
        listOf("insight", "engagement", "coins", "my").forEachIndexed { i, name ->
            tab(main, i)
            waitFor("the $name tab") { true }
            val root = main.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
