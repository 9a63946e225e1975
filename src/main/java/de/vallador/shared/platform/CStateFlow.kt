/*
 * Read-only StateFlow wrapper whose collect, value and replayCache read from the wrapped flow;
 * watch subscribes a callback through _watch and returns a Closeable to stop it.
 */
package de.vallador.shared.platform

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

open class CStateFlow<T>(origin: StateFlow<T>) : StateFlow<T> {
    private val origin: StateFlow<T> = origin

    override suspend fun collect(collector: FlowCollector<T>) = origin.collect(collector)

    override val replayCache: List<T>
        get() = origin.replayCache

    override val value: T
        get() = origin.value

    fun watch(block: (T) -> Unit): Closeable {
        return _watch(this, block)
    }
}
