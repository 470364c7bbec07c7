/*
 * Event carrying a type name and a mutable parameter map; withType presets the type.
 */
package com.dratavia.platform.eventbus.entities

class BaseEvent {
    var type: String? = null
    var params: MutableMap<String, Any> = HashMap()

    companion object {
        @JvmStatic
        fun withType(type: String) = BaseEvent().also { it.type = type }
    }
}
