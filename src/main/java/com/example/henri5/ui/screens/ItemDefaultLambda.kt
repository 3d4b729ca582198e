/*
 * Function object that ignores its argument and always returns null.
 */
package com.example.henri5.ui.screens

internal object ItemDefaultLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
