/*
 * Hosts the folders list inside a bottom drawer. The list view shows a FolderSectionListAdapter
 * whose single item wraps an AllAppsFolderAdapter of section entries, followed by a footer spacer.
 * onAttach resolves the host activity's ActivityReceiver, NavDrawerResolver and
 * BottomDrawerResolver roles and builds the folder, cross-promo and account-label delegates from a
 * located PresenterFactory. onCreate then creates the data manager, the section adapter and the
 * analytics helper, and onCreateView wires them into the list. Clicks are routed to a delegate by
 * item type, and sections arriving through showSections are applied at once or when the sheet
 * collapses, which also removes the spacer.
 */
package ru.pelraro.ui.fragments.mailbox

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Space
import android.widget.TextView

import com.my.mail.R

import java.util.LinkedHashMap

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.logic.content.BaseMailFolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.ActivityReceiver
import ru.pelraro.ui.BottomDrawerResolver
import ru.pelraro.ui.ClearTaskActivity
import ru.pelraro.ui.NavDrawerResolver
import ru.pelraro.ui.Navigator
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.account.label.AccountLabelContract
import ru.pelraro.ui.account.label.AccountLabelViewProxy
import ru.pelraro.ui.appwall.CrossPromoDelegate
import ru.pelraro.ui.bottomdrawer.BottomDrawer2
import ru.pelraro.ui.folder.FolderListController
import ru.pelraro.ui.fragments.adapter.AllAppsFolderAdapter
import ru.pelraro.ui.fragments.adapter.Banner
import ru.pelraro.ui.fragments.adapter.AdapterItemWrapper
import ru.pelraro.ui.fragments.adapter.FolderEntry
import ru.pelraro.ui.fragments.adapter.FolderItemsAdapter
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter
import ru.pelraro.utils.CastUtils
import ru.pelraro.utils.Locator

class FoldersDrawerFragment : BottomDrawer2(),
        AdapterView.OnItemClickListener,
        AccountLabelContract.AccountLabelListener,
        Navigator,
        FoldersCallbacks {
    private lateinit var dataManager: CommonDataManager

    private lateinit var sectionsAdapter: FolderItemsAdapter

    private lateinit var foldersListView: ListView

    private var accountLoginView: TextView? = null
    private lateinit var folderSectionView: FolderListController
    private lateinit var myTargetSectionView: CrossPromoDelegate
    private lateinit var accountLabelSectionView: AccountLabelViewProxy

    /**
     * Set only when showSections finds the sheet already collapsed or expanded, so the pending
     * collapse callback does not apply the same list a second time.
     */
    private var sectionsLoaded = false

    /**
     * Footer spacer footerPadding pixels tall; onCreateView adds it and updateSections removes it
     * once real sections arrive.
     */
    private lateinit var space: View
    private var footerPadding = 0
    private lateinit var navigationResolver: NavDrawerResolver
    private lateinit var bottomDrawerResolver: BottomDrawerResolver
    private lateinit var foldersAnalytic: FoldersAnalytic


    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        // This needs a context, so it runs in onAttach, where the delegates below also get the
        // activity as their host.
        footerPadding = context!!.resources.getDimensionPixelSize(R.dimen.folder_section_padding_bottom)
        space = Space(context).apply {
            layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerPadding)
        }
        // checkedCastTo is applied to the same activity for each role, so the host activity is
        // expected to implement ActivityReceiver, NavDrawerResolver and BottomDrawerResolver.
        val activityReceiver = CastUtils.checkedCastTo(activity!!, ActivityReceiver::class.java)
        navigationResolver = CastUtils.checkedCastTo(activity, NavDrawerResolver::class.java)
        bottomDrawerResolver = CastUtils.checkedCastTo(activity, BottomDrawerResolver::class.java)
        val applicationContext = activity.applicationContext
        val presenterFactory = Locator.from(applicationContext).locate(PresenterFactory::class.java)
        // Built with the application context, with this fragment passed in as listener and
        // navigator; errorDelegate() is asserted non-null, so it must already be available during
        // onAttach.
        folderSectionView = FolderListController(applicationContext, this, presenterFactory,
                lifecycle(), accessState(),
                errorDelegate()!!, activityReceiver, this)
        myTargetSectionView = CrossPromoDelegate(this,
                accessorComponent(),
                this,
                presenterFactory,
                errorDelegate()!!,
                this)

        accountLabelSectionView = AccountLabelViewProxy(this, presenterFactory, lifecycle(), accessState(), errorDelegate()!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FoldersAnalytic receives the same sectionsAdapter that onCreateView later wraps inside
        // optionsAdapter.
        dataManager = CommonDataManager.from(activity)
        sectionsAdapter = AllAppsFolderAdapter(activity!!)
        foldersAnalytic = FoldersAnalytic(activity, sectionsAdapter, dataManager, errorDelegate())

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        accountLoginView = view.findViewById(R.id.current_account_login)
        accountLoginView?.setOnClickListener {
            // The callback is registered before showAccountDrawer is called, so no later state
            // change is missed; it removes itself on the first hidden state seen while the
            // fragment is added.
            bottomDrawerResolver.configure {
                // Report the click and close navigation once the drawer has been hidden
                addBottomSheetCallback {
                    onStateChanged { _, newState ->
                        if (newState == BottomSheetBehavior.STATE_HIDDEN && isAdded) {
                            removeBottomSheetCallback(this)
                            trackHeaderClick(context!!)
                            navigationResolver.closeNavigationDrawer()
                        }
                    }
                }
                navigationResolver.showAccountDrawer()
            }
        }
        foldersListView = view.findViewById(R.id.folder_list)
        // optionsAdapter is first assigned here, so it is uninitialised before onCreateView. The
        // folder controller receives it before the section adapter is added as its only wrapped
        // item.
        optionsAdapter = FolderSectionListAdapter(activity)
        folderSectionView.attachOptionsAdapter(optionsAdapter)
        optionsAdapter.add(AdapterItemWrapper.Item(sectionsAdapter))
        foldersListView.adapter = optionsAdapter
        foldersListView.onItemClickListener = this
        // The spacer reserves footerPadding below the list until updateSections removes it.
        foldersListView.addFooterView(space)
        foldersAnalytic.onFoldersShown()
        folderSectionView.onPause()
        return view
    }

    @Analytics
    private fun trackHeaderClick(context: Context) {
        // The params map is always empty, and the event is sent only when the context does not
        // implement AnalyticsAware.
        val params = LinkedHashMap<String, String>()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).trackEvent("Folders_Drawer_Header_Click_Action", params)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        folderSectionView.onStart()
        super.onViewCreated(view, savedInstanceState)
    }


    override fun onStart() {
        super.onStart()
        myTargetSectionView.showCrossPromo()
    }

    override fun onResume() {
        super.onResume()
        accountLabelSectionView.refresh()
    }

    /**
     * Only the login is displayed; the first and last time values are ignored.
     */
    override fun showLabel(login: String, firstTime: String?, lastTime: String?) {
        accountLoginView?.text = login
    }

    override fun onDestroyView() {
        super.onDestroyView()
        folderSectionView.onResume()
    }


    override fun onDetach() {
        super.onDetach()
        folderSectionView.detachListener()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Dispatches on the runtime type of the clicked item. Any other item, such as the footer
        // spacer's null data, falls through the when and nothing happens.
        val item = parent.getItemAtPosition(position)
        when (item) {
            is Banner -> {
                myTargetSectionView.bindBanner(sectionsAdapter, item, position)
            }
            is FolderEntry -> {
                // A FolderEntry click passes its id and title to the cross-promo delegate.
                val sectionId = item.id
                val title = item.title
                myTargetSectionView.updateItem(sectionId, title)

            }
            is BaseMailFolder -> {
                folderSectionView.onItemClick(parent, position)
            }
        }
    }

    override fun showSections(sectionList: List<FolderEntry>) {
        // Show sections right away if the drawer is already open, otherwise once it collapses
        when (displayMode) {
            BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_EXPANDED -> {
                sectionsLoaded = true
                updateSections(sectionList)
            }
        }

        // The callback removes itself on the first state change of any kind, and it applies the
        // list only when that change is to collapsed and the sections were not already applied.
        // For example, if the sheet is hidden when this is called and then collapses, the list is
        // applied once through the callback. If the sheet is expanded when this is called, the
        // list is applied at once and the callback skips it.
        addBottomSheetCallback {
            onStateChanged { _, newState ->
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && !sectionsLoaded) {
                    updateSections(sectionList)
                }
                removeBottomSheetCallback(this)
            }
        }
    }

    private fun updateSections(sections: List<FolderEntry>) {
        // Replaces the adapter's entries. If the spacer is already gone, ListView.removeFooterView
        // just returns false with no effect, so repeated calls are harmless.
        sectionsAdapter.setEntries(sections)
        foldersListView.removeFooterView(space)
    }

    override val layoutRes: Int
        get() = R.layout.fragment_folders_drawer

    override fun restartApp() {
        // Only runs while the fragment is added, because activity can be null otherwise.
        // CLEAR_TASK together with NEW_TASK clears the current task so ClearTaskActivity becomes
        // its root, and then the host is finished.
        if (isAdded) {
            val intent = Intent(activity, ClearTaskActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
            activity?.finish()
        }
    }

    override fun onRequestResult(requestCode: RequestCode, resultCode: Int, intent: Intent?) {
        // Only a RESULT_OK result for bin or spam clearing is reported, and every result still
        // reaches the superclass afterwards.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RequestCode.CLEAR_BIN -> foldersAnalytic.onBinCleared()
                RequestCode.CLEAR_SPAM -> foldersAnalytic.onSpamCleared()
                else -> {}
            }
        }
        super.onRequestResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed(): Boolean {
        // Returns true after the same clear-task restart as restartApp when the fragment is added,
        // and false otherwise so the caller handles back itself.
        if (isAdded) {
            val intent = Intent(activity, ClearTaskActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity?.startActivity(intent)
            activity?.finish()
            return true
        }
        return false
    }

    /**
     * Declared last but first assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var optionsAdapter: FolderSectionListAdapter

}
