/*
 * Gives each view model a coroutine scope on the immediate main dispatcher that is cancelled when
 * onCleared runs.
 */
package de.vallador.shared.ui.base

import co.touchlab.stately.ensureNeverFrozen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A KMM-compatible [ViewModel] implementation
 */
open class ViewModel: PlatformViewModel() {

    /**
     * A supervisor job, so one failing child does not cancel its sibling coroutines.
     */
    private val job = SupervisorJob()

    val viewModelScope = CoroutineScope(Dispatchers.Main.immediate + job)

    init {
        ensureNeverFrozen()
    }

    override fun onCleared() {
        super.onCleared()

        job.cancel()
    }
}
