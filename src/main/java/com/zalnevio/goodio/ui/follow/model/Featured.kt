/*
 * Gson model for a featured item. The alternate keys let title and thumbnail fill name and thumb,
 * and keys missing from the JSON keep their defaults.
 */
package com.zalnevio.goodio.ui.follow.model

import com.google.gson.annotations.SerializedName

data class Featured (

    @SerializedName("id")
    val id: String = "",

    @SerializedName(value = "name", alternate = ["title"])
    val name: String = "",

    @SerializedName(value = "slug")
    val slug: String = "",

    @SerializedName(value = "thumb", alternate = ["thumbnail"])
    val thumb: String = "",

    @SerializedName(value = "userIsSubscribed")
    var isSubscribed: Boolean = false,

    @SerializedName(value = "type")
    val type: Int = 0,

    @SerializedName(value = "txt")
    val txt: String = ""
)
