/*
 * Launches MainActivity and checks that the first screen is the phone login by finding its heading
 * and phone-number field texts; changing either text breaks this test.
 */
package com.example.henri5

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartsOnLoginTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnPhoneLogin() {
        rule.onNodeWithText("Inicia sesión con tu teléfono").assertIsDisplayed()
        rule.onNodeWithText("Número de teléfono").assertIsDisplayed()
    }
}
