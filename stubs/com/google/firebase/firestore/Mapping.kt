// Part of the stand-in for Cloud Firestore (not served here): how values are stored in the
// in-process store and read back. Integers are kept as Long, decimals as Double, dates as
// Timestamp, enums as their names, and other objects as the map of their getters' properties
// (getX / isX -> "x"); toObject sets a new instance's fields by property name.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Date

internal object Mapping {

    fun toStored(value: Any?, now: Timestamp = Timestamp.now()): Any? = when (value) {
        null, is String, is Boolean, is Long, is Double, is Timestamp -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is Date -> Timestamp(value)
        is FieldValue -> now
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to toStored(v, now) }
        is Iterable<*> -> value.map { toStored(it, now) }
        is Array<*> -> value.map { toStored(it, now) }
        else -> properties(value).mapValues { toStored(it.value, now) }
    }

    private fun properties(obj: Any): Map<String, Any?> {
        val map = sortedMapOf<String, Any?>()
        for (m in obj.javaClass.methods) {
            if (m.parameterCount != 0 || Modifier.isStatic(m.modifiers) || m.declaringClass == Any::class.java) continue
            val name = when {
                m.name.startsWith("get") && m.name.length > 3 -> m.name.substring(3)
                m.name.startsWith("is") && m.name.length > 2 && m.returnType.kotlin.javaObjectType == Boolean::class.javaObjectType -> m.name.substring(2)
                else -> continue
            }
            map[name.replaceFirstChar { it.lowercaseChar() }] = m.invoke(obj)
        }
        return map
    }

    /** Equality as queries see it: numbers by value, whatever their type. */
    fun same(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

    /** Order of values of one field: null, booleans, numbers, timestamps, strings, then others. */
    fun compare(a: Any?, b: Any?): Int {
        fun rank(v: Any?) = when (v) {
            null -> 0
            is Boolean -> 1
            is Number -> 2
            is Timestamp -> 3
            is String -> 4
            else -> 5
        }
        return when {
            rank(a) != rank(b) -> rank(a).compareTo(rank(b))
            a is Boolean && b is Boolean -> a.compareTo(b)
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is Timestamp && b is Timestamp -> a.compareTo(b)
            a is String && b is String -> a.compareTo(b)
            else -> 0
        }
    }

    fun <T> toObject(fields: Map<String, Any?>, valueType: Class<T>): T {
        val obj = valueType.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        var type: Class<*>? = valueType
        while (type != null && type != Any::class.java) {
            // Values go straight into declared fields, private ones included, bypassing setters,
            // unlike Firestore, which sets only through setters or public fields.
            for (f in type.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers)) continue
                // A Kotlin property isX is stored under "x" (its getter is isX()).
                val bare = if (Regex("is[A-Z].*").matches(f.name)) f.name.substring(2).replaceFirstChar { it.lowercaseChar() } else f.name
                val key = listOf(f.name, bare).firstOrNull { fields.containsKey(it) } ?: continue
                val value = fields[key] ?: if (f.type.isPrimitive) continue else null
                f.isAccessible = true
                f.set(obj, fromStored(value, f.genericType, "${valueType.simpleName}.${f.name}"))
            }
            type = type.superclass
        }
        return obj
    }

    @Suppress("UNCHECKED_CAST")
    private fun fromStored(value: Any?, type: Type, name: String): Any? {
        if (value == null) return null
        val raw = when (type) {
            is ParameterizedType -> type.rawType as Class<*>
            is WildcardType -> return fromStored(value, type.upperBounds[0], name)
            is Class<*> -> type
            else -> return value
        }
        val boxed = raw.kotlin.javaObjectType
        return when {
            List::class.java.isAssignableFrom(raw) && value is List<*> -> {
                val element = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
                value.map { fromStored(it, element, name) }
            }
            boxed.isInstance(value) -> value
            value is Number && boxed == Double::class.javaObjectType -> value.toDouble()
            value is Number && boxed == Float::class.javaObjectType -> value.toFloat()
            value is Number && boxed == Long::class.javaObjectType -> value.toLong()
            // A long outside the 32-bit range wraps silently here, unlike Firestore, which throws.
            value is Number && boxed == Int::class.javaObjectType -> value.toInt()
            value is Timestamp && raw == Date::class.java -> value.toDate()
            value is String && raw.isEnum -> raw.enumConstants.first { (it as Enum<*>).name == value }
            value is Map<*, *> && !Map::class.java.isAssignableFrom(raw) -> toObject(value as Map<String, Any?>, raw)
            else -> throw IllegalArgumentException("Could not deserialize $name: ${value.javaClass.simpleName} is not ${raw.simpleName}")
        }
    }
}
