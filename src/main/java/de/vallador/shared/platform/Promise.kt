/*
 * Abstract async result, read by suspending or by callbacks returning Closeable.
 */
package de.vallador.shared.platform

abstract class Promise<T> {
    abstract suspend fun await(): T
    abstract fun execute(block: (T) -> Unit, errorBlock: (Throwable) -> Unit): Closeable
}
