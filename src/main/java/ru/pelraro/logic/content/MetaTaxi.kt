/*
 * Holds a readable address, a locale and a date string that can pass between Android components as
 * a Parcelable or be serialized.
 */
package ru.pelraro.logic.content

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class MetaTaxi(
        val readableAddress: String,
        val locale: String,
        val dateStr: String)
    : Parcelable, Serializable {

    /**
     * Fields are read in the same order writeToParcel writes them; a null string makes !! throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(readableAddress)
        parcel.writeString(locale)
        parcel.writeString(dateStr)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android's Parcelable lookup finds it as a static
     * field.
     */
    companion object CREATOR : Parcelable.Creator<MetaTaxi> {
        override fun createFromParcel(parcel: Parcel): MetaTaxi {
            return MetaTaxi(parcel)
        }

        override fun newArray(size: Int): Array<MetaTaxi?> {
            return arrayOfNulls(size)
        }
    }

}
