/*
 * Runs the app end to end without a device. main runs the LaunchApp test class through JUnitCore
 * so that Robolectric provides the Android runtime, and exits with 0 only when every test passed.
 * LaunchApp starts the local BackendServer, launches the package's launcher activity, and keeps
 * launching whichever screen each one starts until a screen starts none. It then prints the
 * visible texts of that last screen's view tree, indented by depth, and draws the tree into a PNG
 * under target.
 */
package com.prilaza.run

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.prilaza.launch
import com.prilaza.startedScreen
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * Starts the program: the backend stand-in on this machine, then the app's launcher under
 * Robolectric, following the screens it opens; prints the screen it reaches with its texts and
 * saves a screenshot.   mvn -q test-compile exec:exec@run-app
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // The test goes through JUnitCore because RuntimeEnvironment and the activity builders
        // need the Robolectric runner that the class declares.
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        BackendServer.start()
        val context = RuntimeEnvironment.getApplication()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity: Activity
        while (true) {
            activity = launch(intent)
            println("Started ${activity.javaClass.name}")
            // startedScreen skips started intents with no component, such as permission requests,
            // so the loop ends at the first screen that opens no further screen.
            intent = startedScreen(activity) ?: break
        }
        val root = activity.window.decorView
        dump(root, "")
        // The decor view's width and height come from the layout that setup() ran, and drawing
        // real pixels needs the native graphics mode set on the class.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/app-screen.png")
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun dump(v: View, indent: String) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && (v.text.isNotEmpty() || v.hint != null)) {
            // An empty field prints its hint in brackets instead; for example, an empty EditText
            // with the hint Email prints as "EditText: [Email]".
            println("$indent${v.javaClass.simpleName}: ${v.text.ifEmpty { "[" + v.hint + "]" }}")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
