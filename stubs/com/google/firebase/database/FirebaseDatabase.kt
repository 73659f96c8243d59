// Stand-in for Firebase Realtime Database (not served here): one JSON tree kept in a file in the app's files dir.
// Value listeners get the value at their path when added and again whenever a write changes it; they and the
// write tasks (real play-services Tasks) run on the main thread.
package com.google.firebase.database

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.io.File
import java.io.IOException

class FirebaseDatabase private constructor(context: Context) {

    private val file = File(context.filesDir, "firebase-database-standin.json")
    private val root = if (file.exists()) JSONObject(file.readText()) else JSONObject()
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun setPersistenceEnabled(enabled: Boolean) {
        // The tree is always on disk in this stand-in.
    }

    internal fun addListener(path: List<String>, listener: ValueEventListener) {
        listeners.add(path to listener)
        dispatch(path, listener, valueAt(path))
    }

    internal fun removeListener(path: List<String>, listener: ValueEventListener) {
        listeners.remove(path to listener)
    }

    internal fun write(path: List<String>, value: Any?): Task<Void> {
        val before = listeners.map { valueAt(it.first)?.toString() }
        var parent = root
        for (key in path.dropLast(1)) parent = parent.optJSONObject(key) ?: JSONObject().also { parent.put(key, it) }
        if (value == null) {
            parent.remove(path.last())
            // Nodes left empty no longer exist.
            for (depth in path.size - 1 downTo 1) {
                if ((valueAt(path.take(depth)) as JSONObject).length() == 0) {
                    (valueAt(path.take(depth - 1)) as JSONObject).remove(path[depth - 1])
                }
            }
        } else {
            parent.put(path.last(), value)
        }
        val result = TaskCompletionSource<Void>()
        try {
            file.writeText(root.toString())
            mainHandler.post { result.setResult(null) }
        } catch (e: IOException) {
            mainHandler.post { result.setException(e) }
        }
        listeners.toList().forEachIndexed { i, (listenerPath, listener) ->
            val now = valueAt(listenerPath)
            if (now?.toString() != before[i]) dispatch(listenerPath, listener, now)
        }
        return result.task
    }

    private fun valueAt(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? JSONObject)?.opt(key)
        return node
    }

    private fun dispatch(path: List<String>, listener: ValueEventListener, value: Any?) {
        // A copy, so later writes don't change what this event carries.
        val snapshot = DataSnapshot(if (value is JSONObject) JSONObject(value.toString()) else value)
        mainHandler.post {
            if (listeners.contains(path to listener)) listener.onDataChange(snapshot)
        }
    }

    companion object {
        private var instance: FirebaseDatabase? = null

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance ?: FirebaseDatabase(appContext()).also { instance = it }

        private fun appContext(): Context = try {
            FirebaseApp.getInstance().applicationContext
        } catch (e: IllegalStateException) {
            // No default FirebaseApp in this process: use the running application.
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        }
    }
}
