/*
 * Binds the base view model to the categories event, state and effect types.
 */
package de.vallador.shared.ui.categories

import de.vallador.shared.ui.base.BaseViewModel

abstract class CategoriesViewModel :
    BaseViewModel<CategoriesContract.Event, CategoriesContract.State, CategoriesContract.Effect>()
