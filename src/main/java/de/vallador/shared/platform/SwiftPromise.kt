/*
 * Adapts a callback-style work function to Promise: await suspends until work calls resume, while
 * execute calls work at once with the success block and returns a Closeable whose close does
 * nothing.
 */
package de.vallador.shared.platform

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SwiftPromise<T>(val work: (Continuation<T>) -> Unit): Promise<T>() {

    /**
     * Work must call resume once; a second resume throws IllegalStateException, and none leaves
     * await suspended.
     */
    override suspend fun await(): T = suspendCoroutine { continuation ->
        work(Continuation { continuation.resume(it) })
    }

    override fun execute(block: (T) -> Unit, errorBlock: (Throwable) -> Unit): Closeable {

        work(Continuation { block(it) })

        return object : Closeable {
            override fun close() {

            }
        }
    }

    class Continuation<T>(private val callback: (T) -> Unit) {
        fun resume(value: T) {
            callback(value)
        }
    }
}
