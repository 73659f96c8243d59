// Stand-in for Firebase Realtime Database's snapshot: the value at a path of the FirebaseDatabase stand-in's tree.
// getValue(Class) builds the object back through its no-argument constructor and setters.
package com.google.firebase.database

import org.json.JSONObject

/**
 * Turns the stored value back into a String, a number, a Boolean or a bean; unlike Firebase, beans
 * get their values only through setters, never through public fields.
 */
class DataSnapshot internal constructor(private val value: Any?) {

    fun exists() = value != null

    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(fromJsonValue(value, valueType))

    private fun fromJsonValue(value: Any?, type: Class<*>): Any? = when {
        value == null -> null
        type == String::class.java -> value.toString()
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> (value as Number).toLong()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as Number).toDouble()
        type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value as Boolean
        else -> type.getDeclaredConstructor().newInstance().also { bean ->
            val json = value as JSONObject
            for (key in json.keys()) {
                val setter = type.methods.firstOrNull {
                    it.name == "set" + key.replaceFirstChar { c -> c.uppercase() } && it.parameterTypes.size == 1
                } ?: continue
                setter.invoke(bean, fromJsonValue(json.get(key), setter.parameterTypes[0]))
            }
        }
    }
}
