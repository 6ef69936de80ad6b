/*
 * A place that goes through a Parcel field by field, so it can travel in an Intent or Bundle. The
 * write order and the read order mirror each other.
 */
package com.jallenia.base.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A region of the place list: [id] is its area id (110100 = 北京市), [level] "1" a province,
 * "2" a city, "3" an area (final). [distance] is set while places are sorted by nearness.
 */
class Place(
    val id: Int,
    var name: String,
    val level: String?,
    val lon: String?,
    val lat: String?,
    val parentName: String?,
    var distance: Double? = null
) : Parcelable {
    /** Area id of the parent place, 0 for a province. */
    var parentId: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(level)
        dest.writeString(lon)
        dest.writeString(lat)
        dest.writeString(parentName)
        // writeValue tags the value with its type, so a null distance survives the round trip and
        // readValue returns a Double or null.
        dest.writeValue(distance)
        dest.writeInt(parentId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Place> {
        /**
         * Reads follow the write order exactly. parentId is not a constructor parameter, so it is
         * read last inside apply, matching its last write. name is never written as null, so ?: ""
         * only satisfies its non-null type.
         */
        override fun createFromParcel(p: Parcel) = Place(
            p.readInt(), p.readString() ?: "", p.readString(), p.readString(), p.readString(),
            p.readString(), p.readValue(Double::class.java.classLoader) as Double?
        ).apply { parentId = p.readInt() }

        override fun newArray(size: Int): Array<Place?> = arrayOfNulls(size)
    }
}
