package com.ixmevel.android.sdk.inject

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Walks from this class up to Object and returns the first hit; lookups that throw count as
 * misses. If nothing matches, it throws NoSuchElementException.
 */
private fun <T : Any> Class<*>.findInHierarchy(find: Class<*>.() -> T): T =
    generateSequence(this) { it.superclass }.firstNotNullOfOrNull { runCatching { it.find() }.getOrNull() }
        ?: throw NoSuchElementException("Not found in $name or its superclasses")

/** Reads a declared field, also private ones of the superclasses. */
internal fun getWithReflection(obj: Any, field: String): Any? =
    obj.javaClass.findInHierarchy<Field> { getDeclaredField(field) }
        .apply { isAccessible = true }
        .get(obj)

/** Calls a declared method, also private ones of the superclasses. */
internal fun callByReflection(obj: Any, name: String, parameterTypes: Array<Class<*>>, vararg args: Any?): Any? =
    obj.javaClass.findInHierarchy<Method> { getDeclaredMethod(name, *parameterTypes) }
        .apply { isAccessible = true }
        .invoke(obj, *args)
