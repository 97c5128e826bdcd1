package com.qualadex.android.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.viewbinding.ViewBinding
import com.qualadex.android.activity.BaseActivity

/**
 * A [BaseFragment] whose view is a view binding, inflated in onCreateView and valid until
 * onDestroyView.
 */
abstract class BaseBindingFragment<T : ViewBinding>(
    private val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> T
) : BaseFragment() {

    private var viewBinding: T? = null

    /**
     * Throws outside the span from onCreateView to onDestroyView.
     */
    val binding: T
        get() = viewBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached: the fragment manager adds the returned root to the container itself.
        viewBinding = bindingInflater(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no views after they are destroyed.
        viewBinding = null
    }

    /**
     * Titles the hosting screen's toolbar.
     */
    fun setToolbarTitle(title: String?) {
        (activityContext as? BaseActivity)?.setToolbarTitle(title)
    }

    /**
     * The parcelable under key, or defaultValue when the bundle holds none.
     */
    fun <P : Parcelable> getParcelable(bundle: Bundle?, key: String, defaultValue: P): P =
        getParcelable(bundle, key, defaultValue.javaClass) ?: defaultValue

    /**
     * A null bundle, or one with no such key, gives null.
     */
    fun <P : Parcelable> getParcelable(bundle: Bundle?, key: String, clazz: Class<P>): P? =
        bundle?.let { BundleCompat.getParcelable(it, key, clazz) }
}
