package com.zalnevio.goodio.events

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * A JSON boolean is returned as is; a number is cut to Int first, so 1.7 gives true and 2 gives
 * false. Strings give false.
 */
class BooleanDeserializer : JsonDeserializer<Boolean> {
    // Accepts JSON booleans as well as numbers, where only 1 means true
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Boolean {
        return if (json?.asJsonPrimitive?.isBoolean!!) {
            json.asBoolean
        } else json.asJsonPrimitive?.isNumber!! && json.asInt == 1
    }

}
