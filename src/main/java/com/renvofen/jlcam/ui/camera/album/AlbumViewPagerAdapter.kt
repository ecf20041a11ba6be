/*
 * Supplies two album pages, photos and videos. Each page is a CameraAlbumFragment created for its
 * WifiCamera media type, and its title comes from a string resource.
 */
package com.renvofen.jlcam.ui.camera.album

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.renvofen.jlcam.R
import com.renvofen.jlcam.camera.WifiCamera

class AlbumViewPagerAdapter(val context: Context, fm: FragmentManager?) :
    FragmentPagerAdapter(fm) {
    private val titles = intArrayOf(R.string.camera_album_photo, R.string.camera_album_video)
    /**
     * Parallel to titles: position 0 is the photo type, position 1 the video type.
     */
    private val types = intArrayOf(WifiCamera.MEDIA_TYPE_PHOTO, WifiCamera.MEDIA_TYPE_VIDEO)

    /**
     * Out-of-range positions return 0 instead of throwing, unlike getItem and getPageTitle.
     */
    fun getPageId(position: Int) = types.getOrNull(position) ?: 0

    override fun getItem(position: Int): Fragment = CameraAlbumFragment.new(types[position])

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence? = context.getString(titles[position])


}
