/*
 * Configures FolderItemsAdapter for the all-apps folder, starting from an empty list and supplying
 * its icon, banner layout and section layout resources.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import com.my.mail.R

class AllAppsFolderAdapter(context: Context) : FolderItemsAdapter(context, ArrayList()) {

    override fun getIconRes() = R.drawable.leeloo_ic_all_apps
    override fun getBannerLayoutRes() = R.layout.leeloo_folder_list_banner_item
    override fun getSectionLayoutRes() = R.layout.leeloo_folder_list_section_item
}
