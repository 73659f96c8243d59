/*
 * Builds one instance lazily with double-checked locking; the volatile field skips the lock once
 * set, and the creator is dropped after use.
 */
package com.zenmeren.firmadigital.utils

/** A Singleton holder. */
open class SingletonHolder<out T: Any>(creator: () -> T) {
    private var creator: (() -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(): T {
        if (instance != null) return instance!!

        synchronized(this) {
            if (instance == null) {
                instance = creator!!()
                creator = null
            }
            return instance!!
        }
    }
}
