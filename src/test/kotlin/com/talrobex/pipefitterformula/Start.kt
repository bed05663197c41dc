/*
 * Boots the app as a launcher would: it asks the package manager for the launch intent, builds
 * that activity up to visible, prints the action-bar title and every row's title, then draws the
 * window's decor view into a bitmap and saves it as a PNG. Native graphics mode lets that draw
 * produce real pixels.
 */
package com.talrobex.pipefitterformula

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/* The start: plays the phone's part. It launches the app's launcher activity, prints what the home
   screen shows and writes a screenshot to target/screen.png. Run it with the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Null, and so a failure at !!, when the manifest declares no launcher activity for this
        // package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get() as AppCompatActivity
        println("Action bar: ${activity.supportActionBar!!.title}")
        val list = activity.findViewById<ListView>(R.id.listView)
        for (p in 0 until list.adapter.count) println("Row ${p + 1}: ${(list.adapter.getItem(p) as TalrobexCard).title}")

        val decor = activity.window.decorView
        // The decor view has a size only because setup laid it out; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        // The path is relative to the working directory, and a missing target folder makes opening
        // the stream fail; PNG ignores the quality of 100.
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png (${decor.width}x${decor.height})")
    }
}
