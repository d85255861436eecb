/*
 * LiveData that gives each non-null value to observers once. After delivery it posts null, which
 * the wrapper ignores, so later subscribers don't get the old value again.
 */
package com.welrolix.convesationui.structure

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SingleLiveData<T> : MutableLiveData<T>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { data ->
            data?.let {
                observer.onChanged(it)
                this.postValue(null)
            }
        })
    }
}
