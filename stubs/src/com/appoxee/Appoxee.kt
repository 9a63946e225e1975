// Stand-in for the Appoxee push SDK (not served): keeps the push-enabled flag in memory only.
package com.appoxee

class Appoxee private constructor() {
    var isPushEnabled: Boolean = false

    companion object {
        private val instance = Appoxee()

        fun instance(): Appoxee = instance
    }
}
