package com.example.henri5

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import java.io.File

/**
 * Shows what a user sees, for tests and the start command (AppStart): the texts of the screen's
 * semantics tree and a PNG of the activity's window. The screenshot needs the test class to be
 * annotated with @GraphicsMode(GraphicsMode.Mode.NATIVE); dialogs and popups (own windows) are in
 * the texts but not in the PNG.
 */
object AppScreen {

    /** Texts (and editable texts, content descriptions) of every node, top to bottom. */
    fun texts(rule: ComposeTestRule): List<String> {
        rule.waitForIdle()
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            val c = node.config
            c.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            c.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
            c.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
            node.children.forEach(::walk)
        }
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        roots.forEach(::walk)
        return out
    }

    /** Draws the activity's window into target/screenshots/<name>.png and returns the file. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Prints the screen's texts and saves its screenshot, printing the path. */
    fun show(rule: ComposeTestRule, activity: Activity, name: String): File {
        println("---- $name: texto en pantalla ----")
        texts(rule).forEach { println(it) }
        return screenshot(activity, name).also { println("---- captura: $it") }
    }
}
