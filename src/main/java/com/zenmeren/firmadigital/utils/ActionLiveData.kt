package com.zenmeren.firmadigital.utils

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * MutableLiveData that only notifies that there is a change to a single observer
 * and then sets its value to null
 * (actually multiple observers can be registered but just one will be notified of changes)
 */
class ActionLiveData<T> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            Log.w(
                "ActionLiveData",
                "Multiple observers registered but only one will be notified of changes."
            )
        }

        // Null is never delivered. Clearing the value after one delivery means other observers, or
        // one re-subscribing later, see null and skip it.
        super.observe(owner, Observer<T> {
            if (it != null) {
                observer.onChanged(it)
                value = null
            }
        })
    }

    /**
     * Sets value directly, so this must be called on the main thread.
     */
    fun sendAction(data: T?) {
        value = data
    }

}
