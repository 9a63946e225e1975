/*
 * Single close method; the handles from watch and execute use it to cancel their coroutine.
 */
package de.vallador.shared.platform

interface Closeable {
    fun close()
}
