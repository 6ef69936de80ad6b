/*
 * Walks from owner's class up its superclasses, checks each generic superclass's arguments in
 * order and returns the first subtype of base. For MainActivity : BaseActivity<MainVm,
 * MainBinding> with base ViewBinding it returns MainBinding; a parameterized argument counts by
 * its raw class.
 */
package com.jallenia.base.base

import java.lang.reflect.ParameterizedType

/** The first type argument in the class chain of [owner] that is a subtype of [base]. */
@Suppress("UNCHECKED_CAST")
fun <T> typeArgument(owner: Any, base: Class<T>): Class<T> {
    var type: Class<*>? = owner.javaClass
    while (type != null) {
        (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach {
            val raw = (it as? ParameterizedType)?.rawType ?: it
            if (raw is Class<*> && base.isAssignableFrom(raw)) return raw as Class<T>
        }
        type = type.superclass
    }
    throw IllegalStateException("${owner.javaClass.name} names no ${base.simpleName}")
}
