/*
 * A unidirectional UI store. setEvent emits events into a shared flow that the subclass handles in
 * handleEvents. The subclass updates state through setState reducers and sends one-time effects
 * through a channel exposed as effect. All of these coroutines run in viewModelScope.
 */
package de.vallador.shared.ui.base

import de.vallador.shared.platform.CFlow
import de.vallador.shared.platform.CMutableStateFlow
import de.vallador.shared.platform.CStateFlow
import de.vallador.shared.platform.wrap

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel<Event : ViewEvent, UiState : ViewState, Effect : ViewSideEffect> : ViewModel() {

    /**
     * Lazy, so setInitialState, which the subclass implements, runs on first state access instead
     * of during this base constructor.
     */
    private val initialState: UiState by lazy { setInitialState() }

    private val _viewState: CMutableStateFlow<UiState> by lazy { CMutableStateFlow(initialState) }
    val viewState: CStateFlow<UiState> by lazy { _viewState }

    private val _event: MutableSharedFlow<Event> = MutableSharedFlow()

    private val _effect: Channel<Effect> = Channel()
    /**
     * A default Channel has no buffer, so each send in setEffect suspends until a collector takes
     * it, and each effect reaches only one collector.
     */
    val effect: CFlow<Effect> = _effect.receiveAsFlow().wrap()

    init {
        subscribeToEvents()
    }

    fun setEvent(event: Event) {
        viewModelScope.launch { _event.emit(event) }
    }

    fun setState(reducer: UiState.() -> UiState) {
        val newState = viewState.value.reducer()
        _viewState.value = newState
    }

    private fun subscribeToEvents() {
        viewModelScope.launch {
            _event.collect {
                handleEvents(it)
            }
        }
    }

    protected abstract fun handleEvents(event: Event)

    protected fun setEffect(effect: Effect) {
        viewModelScope.launch { _effect.send(effect) }
    }

    abstract fun setInitialState(): UiState
}
