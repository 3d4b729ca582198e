// Stand-in for Firebase App Check (not served here): the instance FirebaseAppCheck.getInstance()
// returns. Nothing is attested here, so it holds no provider and hands out no tokens.
package com.google.firebase.appcheck

class FirebaseAppCheck private constructor() {
    companion object {
        private val shared by lazy { FirebaseAppCheck() }

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = shared
    }
}
