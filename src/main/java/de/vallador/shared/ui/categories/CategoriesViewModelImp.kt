/*
 * Loads categories through the use case when it is constructed and again on each GetCategories
 * event. It also rewrites the collapsed flags of the list held in state when the user toggles a
 * category.
 */
package de.vallador.shared.ui.categories

import de.vallador.shared.domain.GetCategoriesUsecase
import kotlinx.coroutines.launch

class CategoriesViewModelImp(private val getCategoriesUsecase: GetCategoriesUsecase) :
    CategoriesViewModel() {

    init {
        requestGetCategories()
    }

    override fun setInitialState(): CategoriesContract.State = CategoriesContract.State(isLoading = true)

    override fun handleEvents(event: CategoriesContract.Event) {
        when (event) {
            CategoriesContract.Event.GetCategories -> {
                requestGetCategories()
            }
            is CategoriesContract.Event.CollapseStateChanged -> {
                // Toggles the selected category and collapses all others
                setState {
                    copy(
                        categories = categories.map {
                            it.copy(
                                collapsed = event.category != it || !event.category.collapsed
                            )
                        },
                    )
                }
            }
        }
    }

    private fun requestGetCategories() {
        viewModelScope.launch {
            // The flag is set again here because a later GetCategories reload starts after the
            // first load has already cleared it.
            setState { copy(isLoading = true) }
            val categories = getCategoriesUsecase()
            setState { copy(isLoading = false, categories = categories) }
        }
    }
}
