/*
 * A fragment that shows text taken from pre-chat data and, each time it stops, passes that data's
 * chat form to a listener. Both the data and the listener are assigned only by create, so an
 * instance built another way shows empty text and reports nothing. The listener is held weakly, so
 * a listener that has been collected is skipped without error.
 */
package com.welrolix.convesationui.bold.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garrilio.bold.boldchat.core.PreChatData
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

class PreChatFormDummy: Fragment(){

    private var data: PreChatData? = null
    private var listener: WeakReference<FormListener>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prechat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null data sets null text, which leaves the TextView empty.
        requireView().findViewById<TextView>(R.id.prechat_text).text = data?.logFormBrandings()
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so the listener can be called more than once; it is called only when
        // the data has a non-null chatForm and the listener is still reachable.
        data?.also { data ->
            data.chatForm?.let { listener?.get()?.onComplete(it) }
        }
    }

    companion object {
        @JvmStatic
        fun create(data: PreChatData, listener: FormListener): Fragment {
            return PreChatFormDummy().also {
                it.data = data
                it.listener = listener.weakRef()
            }
        }
    }

}
