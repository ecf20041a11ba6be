/*
 * Holds the album screen's selection-mode state, forwards share, delete, check and select-all
 * actions to registered listeners, and loads media lists for the screen. Listeners join through
 * addObserver with a lifecycle owner and leave when that owner is destroyed. Each on... method
 * updates state, then calls notifyEvent, which calls the listeners in the order they were added.
 * getMedia runs its query in the view model's coroutine scope and publishes the result through a
 * fresh LiveData.
 */
package com.renvofen.jlcam.ui.home.album

import android.content.Context
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvofen.jlcam.coroutine.CoroutineScopeViewMode
import com.renvofen.jlcam.ui.home.album.AlbumItemView.AlbumItem
import kotlinx.coroutines.launch
import unnamed.MLog

class AlbumViewModel : CoroutineScopeViewMode() {

    // 分享事件，删除事件、多选模式、全选、取消选择
    sealed class Event {
        object Share : Event()
        object Delete : Event()
        data class Check(val isCheck: Boolean) : Event()
        data class SelectAll(val select: Boolean) : Event()
    }

    interface ActionEvent {
        fun onActionEvent(event: Event)
    }

    internal val actionEvents = mutableListOf<ActionEvent>()

    /**
     * The listener stays in actionEvents until the owner reaches ON_DESTROY. At that point both
     * the lifecycle observer and the listener are removed.
     */
    fun addObserver(lifecycleOwner: LifecycleOwner, event: ActionEvent) {
        actionEvents.add(event)
        // listener is removed once the owner is destroyed
        val observeEvent: Lifecycle.Event? = Lifecycle.Event.ON_DESTROY
        lifecycleOwner.lifecycle.addObserver(object : GenericLifecycleObserver {
            override fun onStateChanged(source: LifecycleOwner, state: Lifecycle.Event) {
                if (state == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                }

                if (observeEvent == null || state == observeEvent) {
                    actionEvents.remove(event)
                    MLog.d("移除事件监听：$event")
                }
            }
        })
    }

    private fun notifyEvent(event: Event) {
        for (value in actionEvents) {
            value.onActionEvent(event)
        }
    }

    var isCheck: Boolean = false
        private set

    fun onCheckEvent(isCheck: Boolean) {
        this.isCheck = isCheck
        // Leaving check mode clears select-all, so the first onSelectAll after re-entering check
        // mode sends true again.
        if (!isCheck) {
            selectAll = false
        }
        notifyEvent(Event.Check(isCheck))
    }

    private var selectAll: Boolean = false

    fun onSelectAll() {
        // Toggles on each call: the first call sends SelectAll(true), the second sends
        // SelectAll(false).
        selectAll = !selectAll
        notifyEvent(Event.SelectAll(selectAll))
    }

    fun onShareEvent() {
        notifyEvent(Event.Share)
    }

    fun onDeleteEvent() {
        notifyEvent(Event.Delete)
    }

    /**
     * Each call returns a new LiveData that holds no value until the coroutine finishes. Type 1
     * reads images, and any other value reads videos.
     */
    fun getMedia(context: Context, type: Int): LiveData<List<AlbumItem>> {
        val result = MutableLiveData<List<AlbumItem>>()
        scope.launch {
            val repository = MediaRepository(context, MediaStorage.path)
            val items = if (type == 1) {
                repository.getImage {
                    AlbumItem(it.path, it.isVideo, it.path, it.date)
                }
            } else {
                repository.getVideo {
                    AlbumItem(it.path, it.isVideo, it.path, it.date)
                }
            }
            result.value = items
        }
        return result
    }

}
