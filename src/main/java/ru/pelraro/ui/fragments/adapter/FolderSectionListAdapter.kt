/*
 * Wraps section entries in an AdapterItemWrapper, adding them in the order given at construction
 * or later through addItem. Each section header is rendered by filling a text view with its
 * caption.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R

class FolderSectionListAdapter(context: Context?, vararg sections: AdapterItemWrapper.Section) : AdapterItemWrapper(context) {
    init {
        sections.forEach { section -> add(section) }
    }

    fun addItem(section: AdapterItemWrapper.Section) = add(section)

    override fun getSectionView(caption: String, position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled header view when one is passed in and inflates a new one only
        // otherwise.
        val view = convertView ?: LayoutInflater.from(getContext()).inflate(R.layout.folder_list_section_item, parent, false)
        val textView = view.findViewById<TextView>(R.id.text)
        textView.text = caption
        return view
    }

    class SectionItem @JvmOverloads constructor(
         val clickAction: Runnable,
         val order: Int,
         val label: String,
         val indent: Int = 0) {

        override fun toString(): String {
            return label
        }
    }
}
