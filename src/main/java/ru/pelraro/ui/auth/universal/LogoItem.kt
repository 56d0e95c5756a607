/*
 * Holds one logo entry: its theme, service domain, drawable, extra domains and label.
 */
package ru.pelraro.ui.auth.universal

import android.support.annotation.DrawableRes
import ru.pelraro.auth.AuthAccount

data class LogoItem(val theme: AuthAccount,  val service: String, @DrawableRes val icon: Int, val stableDomains: List<String>, val text: String = "")
