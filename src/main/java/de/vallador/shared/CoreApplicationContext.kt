package de.vallador.shared

import android.content.Context

/**
 * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
 */
actual lateinit var coreApplicationContext: Context
