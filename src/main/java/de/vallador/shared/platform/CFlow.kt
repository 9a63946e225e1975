package de.vallador.shared.platform

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps a flow so callers can subscribe through watch and stop via Closeable.
 */
class CFlow<T>(origin: Flow<T>) : Flow<T> {
    private val origin: Flow<T> = origin

    override suspend fun collect(collector: FlowCollector<T>) = origin.collect(collector)

    fun watch(block: (T) -> Unit): Closeable {
        return _watch(this, block)
    }
}
