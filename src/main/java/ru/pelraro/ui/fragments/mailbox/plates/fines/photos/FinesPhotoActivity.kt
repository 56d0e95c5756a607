/*
 * Pages through photos of a fine, one FinesPhotoFragment per URL from the LOADED_URLS_EXTRA string
 * array sent by the caller. onCreate sets up the toolbar, reads the URLs, then attaches the
 * adapter, which reads urls for its count and items. The toolbar's home button acts as back.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.MenuItem
import com.my.mail.R
import kotlinx.android.synthetic.main.fines_photo_activity.*
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager

class FinesPhotoActivity : BaseMailActivity(), ToolbarHost {

	companion object {
		const val LOADED_URLS_EXTRA = "loaded_urls_extra"
	}

	/**
	 * Assigned in onCreate before the adapter is attached, because the adapter reads it for both
	 * its count and its items.
	 */
	private lateinit var urls: Array<String>

	private lateinit var toolbarManager: BaseToolbarPresenter

	override fun getToolbarPresenter(): BaseToolbarPresenter {
		return toolbarManager
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fines_photo_activity)

		setupToolbar()

		urls = intent.getStringArrayExtra(LOADED_URLS_EXTRA)
		val viewPager: ViewPager = findViewById(R.id.fines_view_pager)
		viewPager.adapter = PhotoPagerAdapter(supportFragmentManager)
	}

	/**
	 * Home acts as back; any other item goes to the superclass.
	 */
	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		val result = when (item?.itemId) {
			android.R.id.home -> {
				onBackPressed()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
		return result
	}

	private fun setupToolbar() {
		// toolbarManager is assigned only here, so getToolbarPresenter must not be called before
		// onCreate reaches this line.
		toolbarManager = ToolbarManager().createToolbar(this, toolbar)
		setSupportActionBar(toolbar)
		toolbar.setNavigationIcon(toolbarManager.style.searchIcon)
	}

	/**
	 * Inner so it can read urls; FragmentPagerAdapter keeps created fragments in the manager and
	 * calls getItem only for positions with no fragment yet.
	 */
	private inner class PhotoPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

		override fun getItem(position: Int): Fragment {
			return getPhotoFragment(position)
		}

		fun getPhotoFragment(position: Int): FinesPhotoFragment {
			return FinesPhotoFragment.newInstance(urls[position])
		}

		override fun getCount(): Int {
			return urls.size
		}
	}
}
