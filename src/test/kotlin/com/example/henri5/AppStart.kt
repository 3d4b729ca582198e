package com.example.henri5

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * The start command (README): launches MainActivity under Robolectric, prints the text the screen
 * shows and saves target/screenshots/start.png. Not part of the normal test run (its name matches
 * no test pattern): `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 *
 * A person can go on from there with `-Dsteps="..."`: steps separated by ';', each `type:Field=text`
 * (the text field labelled Field) or `click:Text`; `{code}` in a text stands for the last sign-in
 * code in the log. After each step the screen is printed and saved as step1.png, step2.png ...
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        ShadowLog.stream = System.out
        AppScreen.show(rule, rule.activity, "start")
        System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
            .forEachIndexed { i, step ->
                println("==== paso ${i + 1}: $step")
                val code = ShadowLog.getLogsForTag("FirebaseAuthEmulator").lastOrNull()?.msg?.takeLast(6).orEmpty()
                val (action, arg) = step.replace("{code}", code).split(':', limit = 2)
                val (label, text) = if (action == "type") arg.split('=', limit = 2) else listOf(arg, "")
                val node = if (action == "type") rule.onNode(hasSetTextAction() and hasText(label)) else rule.onNodeWithText(label)
                // Only a node inside a scrolling list needs scrolling to.
                runCatching { node.performScrollTo() }
                if (action == "type") node.performTextReplacement(text) else node.performClick()
                rule.mainClock.advanceTimeBy(1_000)
                AppScreen.show(rule, rule.activity, "step${i + 1}")
            }
    }
}
