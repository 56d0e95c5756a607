/*
 * Bonus and PromoCode are Parcelable, while Shop and Partner are not, so a Bonus writes their
 * fields flat into its own parcel.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/** A shop of a partner, where its discount is given. */
data class Shop(val shortAddress: String, val longAddress: String, val hours: String)

/** A shop chain that gives discounts to the app's users. */
data class Partner(val name: String, val logoUrl: String, val shops: List<Shop>)

/** The code shown at the shop's till, as text and as a barcode picture. */
data class PromoCode(val id: Long, val code: String, val barcodeUrl: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads the id, code and barcode URL back in this same order.
        dest.writeLong(id)
        dest.writeString(code)
        dest.writeString(barcodeUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoCode> {
            // Every string is read as non-null, so a parcel holding null there throws on read.
            override fun createFromParcel(source: Parcel) = PromoCode(source.readLong(), source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<PromoCode>(size)
        }
    }
}

/** A discount of a partner, with its promo code and the dates it lasts. */
data class Bonus(val partner: Partner,
                 val discount: Int,
                 val discountDescription: String,
                 val actionDescription: String,
                 val coverPhotoUrl: String,
                 val startDate: Date,
                 val endDate: Date,
                 val promoCode: PromoCode) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(partner.name)
        dest.writeString(partner.logoUrl)
        // The shop count goes first so reading knows how many triples follow: 2 shops give the int
        // 2, then 6 strings.
        dest.writeInt(partner.shops.size)
        partner.shops.forEach {
            dest.writeString(it.shortAddress)
            dest.writeString(it.longAddress)
            dest.writeString(it.hours)
        }
        dest.writeInt(discount)
        dest.writeString(discountDescription)
        dest.writeString(actionDescription)
        dest.writeString(coverPhotoUrl)
        // Dates are written as milliseconds and come back as new Date objects.
        dest.writeLong(startDate.time)
        dest.writeLong(endDate.time)
        dest.writeParcelable(promoCode, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Bonus> {
            override fun createFromParcel(source: Parcel): Bonus {
                val name = source.readString()!!
                val logoUrl = source.readString()!!
                // readInt runs once to build the range; each step of the map then reads one shop's
                // three strings in the written order.
                val shops = (0 until source.readInt()).map { Shop(source.readString()!!, source.readString()!!, source.readString()!!) }
                // Kotlin evaluates arguments left to right, so these reads follow the write order:
                // discount, the two descriptions, cover URL, start, end, promo code.
                return Bonus(Partner(name, logoUrl, shops), source.readInt(), source.readString()!!, source.readString()!!, source.readString()!!,
                        Date(source.readLong()), Date(source.readLong()), source.readParcelable(PromoCode::class.java.classLoader)!!)
            }

            override fun newArray(size: Int) = arrayOfNulls<Bonus>(size)
        }
    }
}
