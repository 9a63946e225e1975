/*
 * Mutable counterpart of CStateFlow: each overridden member forwards to one wrapped
 * MutableStateFlow, either passed in or created from an initial value, while watch is inherited
 * from CStateFlow. The T : Any bound keeps null out of the value type.
 */
package de.vallador.shared.platform

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow as MutableStateFlowFactory

class CMutableStateFlow<T : Any>(private val origin: MutableStateFlow<T>) : MutableStateFlow<T>,
    CStateFlow<T>(origin) {

    /**
     * For example, CMutableStateFlow(0) wraps a new MutableStateFlow whose value starts at 0.
     */
    constructor(value: T) : this(MutableStateFlowFactory(value))

    override suspend fun collect(collector: FlowCollector<T>) = origin.collect(collector)

    override fun compareAndSet(
        expect: T,
        update: T
    ): Boolean = origin.compareAndSet(expect, update)

    override suspend fun emit(value: T) {
        origin.emit(value)
    }

    override val replayCache: List<T>
        get() = origin.replayCache

    override val subscriptionCount: StateFlow<Int>
        get() = origin.subscriptionCount

    override var value: T
        get() = origin.value
        set(value) {
            origin.value = value
        }

    override fun resetReplayCache() {
        origin.resetReplayCache()
    }

    override fun tryEmit(value: T): Boolean = origin.tryEmit(value)
}
