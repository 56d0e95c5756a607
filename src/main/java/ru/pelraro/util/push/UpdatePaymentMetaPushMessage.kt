/*
 * Carries a single payment metadata update from a push, holding the same seven values
 * UpdatePaymentMetaJob takes, with the update body kept as raw JSON text. It reaches its handler
 * through accept, which passes itself to the visitor's visit overload. As a Parcelable it is
 * written by writeToParcel and rebuilt by the private Parcel constructor through CREATOR; both
 * append their fields after the base class data in one fixed order.
 */
package ru.pelraro.util.push

import android.os.Parcel
import android.os.Parcelable

import java.util.concurrent.Future

import ru.pelraro.logic.content.MailPaymentsMeta

class UpdatePaymentMetaPushMessage : PushMessage, Parcelable {

    val account: String
    val messageId: String
    val threadId: String?
    val folderId: Long
    val metaType: MailPaymentsMeta.Type
    val index: Int
    val updatedFieldsJson: String

    constructor(
        id: Int,
        account: String,
        messageId: String,
        threadId: String?,
        folderId: Long,
        metaType: MailPaymentsMeta.Type,
        index: Int,
        updatedFieldsJson: String
    ) : super(id) {
        this.account = account
        this.messageId = messageId
        this.threadId = threadId
        this.folderId = folderId
        this.metaType = metaType
        this.index = index
        this.updatedFieldsJson = updatedFieldsJson
    }

    /**
     * Parcel reads are positional: these must follow writeToParcel's order exactly after
     * super(parcel) consumes the base data, or every later field is misread. Missing strings fall
     * back to defaults, except threadId, which stays nullable.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        account = parcel.readString() ?: ""
        messageId = parcel.readString() ?: ""
        threadId = parcel.readString()
        folderId = parcel.readLong()
        // valueOf throws IllegalArgumentException for any name that is not a constant of Type.
        metaType = MailPaymentsMeta.Type.valueOf(parcel.readString() ?: "")
        index = parcel.readInt()
        updatedFieldsJson = parcel.readString() ?: ""
    }

    override fun accept(visitor: PushMessageVisitor): Future<Void> {
        return visitor.visit(this)
    }

    override fun toString(): String {
        return "UpdatePaymentMetaPushMessage(" +
                "account='$account', " +
                "messageId='$messageId', " +
                "threadId='$threadId', " +
                "folderId=$folderId, " +
                "metaType=$metaType, " +
                "index=$index, " +
                "updatedFieldsJson='$updatedFieldsJson'" +
                ")"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        with(dest) {
            writeString(account)
            writeString(messageId)
            writeString(threadId)
            writeLong(folderId)
            // The enum travels by name, so the reader's valueOf must find the same constant name.
            writeString(metaType.name)
            writeInt(index)
            writeString(updatedFieldsJson)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdatePaymentMetaPushMessage> =
            object : Parcelable.Creator<UpdatePaymentMetaPushMessage> {
                override fun createFromParcel(parcel: Parcel) = UpdatePaymentMetaPushMessage(parcel)
                override fun newArray(size: Int): Array<UpdatePaymentMetaPushMessage?> = arrayOfNulls(size)
            }
    }
}
