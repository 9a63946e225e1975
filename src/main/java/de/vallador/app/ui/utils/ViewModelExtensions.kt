/*
 * Gets a ViewModel inside Compose from the current ViewModelStoreOwner, building it with a caller
 * lambda through a saved-state factory. The provider keys the instance by T's class. The lambda
 * therefore runs only when the store holds no T yet; recompositions and configuration changes get
 * the stored instance.
 */
package de.vallador.app.ui.utils

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/**
 * Throws IllegalStateException when the composition provides no ViewModelStoreOwner or
 * SavedStateRegistryOwner.
 */
@Composable
inline fun <reified T : ViewModel> rememberViewModel(crossinline factory: () -> T): T =
    checkNotNull(LocalViewModelStoreOwner.current).let { viewModelStoreOwner ->
        val savedStateRegistryOwner =
            checkNotNull(LocalSavedStateRegistryOwner.current)

        val defaultArgs = Bundle()
        val viewModelFactory = object : AbstractSavedStateViewModelFactory(
            savedStateRegistryOwner,
            defaultArgs
        ) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                // The SavedStateHandle is not passed on, so the created ViewModel never receives
                // it.
                return factory() as T
            }
        }

        // A second call with the same T on this owner returns the first instance and ignores its
        // own factory.
        ViewModelProvider(
            owner = viewModelStoreOwner, factory = viewModelFactory
        )[T::class.java]
    }
