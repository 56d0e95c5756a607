/*
 * Stand-in for the Kotlin Android Extensions' synthetic view accessors of the layout
 * fines_photo_activity (the compiler plugin is gone from Kotlin): each finds its view by the id of
 * the same name in the activity.
 */
package kotlinx.android.synthetic.main.fines_photo_activity

import android.app.Activity
import ru.pelraro.ui.CustomToolbar
import com.my.mail.R

/**
 * The plugin caches each view per activity, but this stub calls findViewById on every read.
 */
val Activity.toolbar: CustomToolbar
    get() = findViewById(R.id.toolbar)
