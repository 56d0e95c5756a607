/*
 * Carries an avatar's on-screen location and size class between components as a Parcelable, with
 * value equality over both fields. The secondary constructor, which CREATOR uses, reads the fields
 * back in the same order that writeToParcel writes them.
 */
package ru.pelraro.ui.fragments.tutorial

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

internal class AvatarParams(val location: Point?, val avatarsSize: AvatarsSize) : Parcelable {

    constructor(parcel: Parcel): this(parcel.readParcelable(Point::class.java.classLoader),
            parcel.readSerializable() as AvatarsSize)

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Location is written first, then size. The Parcel constructor reads them in this same
        // order, so the two must change together.
        out.writeParcelable(location, flags)
        out.writeSerializable(avatarsSize)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AvatarParams) return false

        if (location != other.location) return false
        if (avatarsSize != other.avatarsSize) return false

        return true
    }

    override fun hashCode(): Int {
        // A null location hashes as 0. This matches equals, which treats two null locations as
        // equal.
        var result = location?.hashCode() ?: 0
        result = 31 * result + avatarsSize.hashCode()
        return result
    }

    override fun toString() = "AvatarParams(location=$location, avatarsSize=$avatarsSize)"

    companion object CREATOR : Parcelable.Creator<AvatarParams> {
        override fun createFromParcel(parcel: Parcel) = AvatarParams(parcel)

        override fun newArray(size: Int) = arrayOfNulls<AvatarParams>(size)
    }
}
