/*
 * Base of the pushes that travel as Parcelables; each subclass routes itself to its own visitor
 * method.
 */
package ru.pelraro.util.push

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.Future

/** A push the app received, with its id; a [PushMessageVisitor] gives it the handling of its kind. */
abstract class PushMessage : Parcelable {

    val id: Int

    constructor(id: Int) {
        this.id = id
    }

    /**
     * Reads the id first, matching writeToParcel, so subclasses must read their fields after it in
     * the order they write them.
     */
    protected constructor(parcel: Parcel) {
        id = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
    }

    abstract fun accept(visitor: PushMessageVisitor): Future<Void>
}
