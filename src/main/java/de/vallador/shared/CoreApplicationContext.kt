package de.vallador.shared

import android.content.Context

/**
 * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
 */
lateinit var coreApplicationContext: Context

// Own JVM name: the property's getter already takes getCoreApplicationContext().
@JvmName("requireCoreApplicationContext")
fun getCoreApplicationContext(): Context = coreApplicationContext
