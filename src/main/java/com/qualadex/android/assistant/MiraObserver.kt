/*
 * Wraps a String? callback as a LiveData Observer whose equality and hash code follow the wrapped
 * function, so two wrappers around the same lambda compare equal.
 */
package com.qualadex.android.assistant

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class MiraObserver(private val function: (String?) -> Unit) : Observer<String?>, FunctionAdapter {
    override fun onChanged(value: String?) = function(value)

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Equal only to another Observer that is also a FunctionAdapter with an equal function
        // delegate.
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
