/*
 * Lets a Flow be observed through a callback instead of collect. CFlow forwards collect to the
 * wrapped flow, wrap builds one as an extension, and watch defers to _watch, which runs the
 * callback for each value on the main dispatcher.
 */
package de.vallador.shared.platform

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CFlow<T>(origin: Flow<T>) : Flow<T> {
    private val origin: Flow<T> = origin

    override suspend fun collect(collector: FlowCollector<T>) = origin.collect(collector)

    fun watch(block: (T) -> Unit): Closeable {
        return _watch(this, block)
    }
}

fun <T> Flow<T>.wrap(): CFlow<T> = CFlow(this)

/**
 * Collects on the main dispatcher until the returned handle is closed.
 */
fun <T> _watch(flow: Flow<T>, block: (T) -> Unit): Closeable {
    // Each call gets its own parentless Job, so closing one handle stops only that watcher.
    val job = Job()
    flow.onEach(block).launchIn(CoroutineScope(Dispatchers.Main + job))
    return object : Closeable {
        override fun close() {
            job.cancel()
        }
    }
}
