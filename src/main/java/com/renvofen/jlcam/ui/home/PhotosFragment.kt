/*
 * Hosts a two-page pager of album lists with a tab strip and a selection toolbar, and forwards
 * user actions to an AlbumViewModel that it shares with every AlbumFragment page. The select
 * button and the toolbar menu call the view model's check, select-all, delete and share methods,
 * and the view model then notifies its observers. On a Check event this fragment swaps the toolbar
 * for the tabs, locks paging and informs the host activity through AlbumEventDelegate. The
 * delegate is held only while the fragment is attached, and only if the activity implements it.
 */
package com.renvofen.jlcam.ui.home

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.renvofen.jlcam.R
import com.renvofen.jlcam.ui.BaseFragment
import com.renvofen.jlcam.ui.home.album.AlbumFragment
import com.renvofen.jlcam.ui.home.album.AlbumViewModel
import com.renvofen.jlcam.ui.widget.XViewPager

class PhotosFragment : BaseFragment() {

    private var albumEventDelegate: AlbumEventDelegate? = null

    /**
     * Scoped to the activity, so this fragment and each AlbumFragment page get one shared instance
     * and see the same events.
     */
    private val viewModel: AlbumViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(AlbumViewModel::class.java)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // If the host does not implement the interface, check-mode changes are simply not
        // forwarded.
        if (context is AlbumEventDelegate) albumEventDelegate = context
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a detached fragment keeps no reference to its old activity.
        albumEventDelegate = null
    }

    override fun onViewInit() {
        super.onViewInit()

        requireView().findViewById<XViewPager>(R.id.viewPagerView).apply {
            // Uses childFragmentManager because the pages are nested inside this fragment.
            adapter = ViewPagerAdapter(requireContext(), childFragmentManager)
        }

        requireView().findViewById<TabLayout>(R.id.tabLayoutView).apply {
            // Tabs read their titles from the adapter's getPageTitle, so this must run after the
            // adapter is set.
            setupWithViewPager(requireView().findViewById<XViewPager>(R.id.viewPagerView))
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.menu_local_album)
        }.setNavigationOnClickListener {
            // The navigation icon leaves selection mode.
            viewModel.onCheckEvent(false)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_done_all -> {
                        // Toggles the item: for example, unchecked becomes checked and shows the
                        // check-circle icon.
                        item.isChecked = !item.isChecked

                        item.setIcon(if (!item.isChecked) R.drawable.ic_radio_button_unchecked_black_24dp else R.drawable.ic_check_circle_black_24dp)

                        // mutate() keeps the white tint from changing the shared drawable used
                        // elsewhere.
                        DrawableCompat.setTint(item.icon.mutate(), Color.WHITE)

                        viewModel.onSelectAll()

                    }
                    R.id.menu_delete -> viewModel.onDeleteEvent()
                    R.id.menu_share -> viewModel.onShareEvent()
                }

                // Returning false reports the click as not consumed.
                false
            }

        requireView().findViewById<ImageButton>(R.id.selectActionButton)
            .setOnClickListener {
                // Resets select-all to unchecked before entering selection, so an earlier checked
                // state does not carry over.
                requireView().findViewById<Toolbar>(R.id.toolbar).menu?.apply {
                    findItem(R.id.menu_done_all)?.apply {
                        isChecked = false

                        setIcon(R.drawable.ic_radio_button_unchecked_black_24dp)
                    }
                }

                viewModel.onCheckEvent(true)
            }

        val actionEvent = object : AlbumViewModel.ActionEvent {
            override fun onActionEvent(event: AlbumViewModel.Event) {
                // Only Check is handled here; the visible page reacts to share, delete and
                // select-all.
                if (event is AlbumViewModel.Event.Check) {
                    checkView(event.isCheck)
                    albumEventDelegate?.onItemCheckableChange(event.isCheck)

                    /*禁止viewPager滑动*/
                    requireView().findViewById<XViewPager>(R.id.viewPagerView)
                        .scrollEnable = !event.isCheck
                }
            }
        }

        viewModel.addObserver(this, actionEvent)
    }

    /**
     * open=true shows the toolbar and hides the tabs, and false does the reverse.
     */
    private fun checkView(open: Boolean) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)

        toolbar.visibility = if (open) View.VISIBLE else View.GONE

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayoutView)

        tabLayout.visibility = if (open) View.GONE else View.VISIBLE
    }

    override fun layout(): Int {
        return R.layout.frg_photos
    }


    class ViewPagerAdapter(val context: Context, fm: FragmentManager?) :
        FragmentPagerAdapter(fm) {

        /**
         * Index-aligned with types: position 0 gives title_album with type 1, and position 1 gives
         * camera_album_video with type 2.
         */
        private val titles = intArrayOf(
            R.string.title_album,
            R.string.camera_album_video
        )

        private val types = intArrayOf(
            1, 2
        )

        fun getPageId(position: Int): Int {
            // Returns 0 for a position outside the table, for example 5.
            return types.getOrNull(position) ?: 0
        }

        override fun getItem(position: Int): Fragment {
            // Indexes directly, so it would throw outside 0 until getCount().
            return AlbumFragment.new(types[position])
        }

        override fun getCount(): Int {
            // The page count comes from the titles table, so both tables must stay the same
            // length.
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return context.getString(titles[position])
        }
    }

    /**
     * Implemented by the host activity to learn when list items become checkable.
     */
    interface AlbumEventDelegate {
        fun onItemCheckableChange(enable: Boolean)
    }
}
