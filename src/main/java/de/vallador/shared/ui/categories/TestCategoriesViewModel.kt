/*
 * Stub view model whose state uses the idle defaults and which ignores every event.
 */
package de.vallador.shared.ui.categories

class TestCategoriesViewModel : CategoriesViewModel() {
    override fun setInitialState(): CategoriesContract.State = CategoriesContract.State()

    override fun handleEvents(event: CategoriesContract.Event) {}
}
