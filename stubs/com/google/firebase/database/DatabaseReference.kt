// Stand-in for Firebase Realtime Database's reference: a path in the FirebaseDatabase stand-in's tree. setValue
// writes an object's bean properties (getX/isX) as JSON; null removes the node.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import org.json.JSONObject
import java.lang.reflect.Modifier

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    fun child(pathString: String) = DatabaseReference(database, path + pathString.split("/").filter { it.isNotEmpty() })

    fun keepSynced(keepSynced: Boolean) {
        // Everything is local in this stand-in, so it is always in sync.
    }

    fun addValueEventListener(listener: ValueEventListener) {
        database.addListener(path, listener)
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.removeListener(path, listener)
    }

    fun setValue(value: Any?): Task<Void> = database.write(path, toJsonValue(value))

    private fun toJsonValue(value: Any?): Any? = when (value) {
        null, is String, is Boolean, is Number -> value
        else -> JSONObject().also { json ->
            value.javaClass.methods
                .filter { it.parameterTypes.isEmpty() && !Modifier.isStatic(it.modifiers) && it.name != "getClass" }
                .mapNotNull { method -> GETTER.matchEntire(method.name)?.let { it.groupValues[2] to method } }
                .sortedBy { it.first }
                .forEach { (name, getter) ->
                    json.put(name.replaceFirstChar { it.lowercase() }, toJsonValue(getter.invoke(value)))
                }
        }
    }

    private companion object {
        val GETTER = Regex("(get|is)([A-Z].*)")
    }
}
