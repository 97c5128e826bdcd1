/*
 * Serves as the base for full-height modal bottom sheets that share one layout with a close button
 * and return a result when dismissed. In onCreate it applies a transparent style, takes the host
 * context as the listener if the host implements the interface, and reads the navigation asset
 * from the arguments. The view binding exists only between onCreateView and onDestroyView, and
 * onViewCreated uses it to wire the close button. When the sheet is dismissed for any reason, the
 * listener receives the result Bundle that subclasses filled in.
 */
package com.qualadex.android.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentBottomSheetModalBinding
import com.qualadex.android.model.NavigationItemAsset

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Can be set by the caller, but onCreate replaces it when the host context implements the
     * interface.
     */
    var onDismissWithResultListener: OnDismissWithResultListener? = null

    /**
     * All information are added to this [Bundle] which need to be retrieved after modal
     * is dismissed.
     */
    val result = Bundle()

    private var _fragmentBottomSheetModalBinding: FragmentBottomSheetModalBinding? = null

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    val fragmentBottomSheetModalBinding
        get() = _fragmentBottomSheetModalBinding!!

    lateinit var navigationItemAsset : NavigationItemAsset

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here because the dialog itself is built later, after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.HLT_Transparent)
        if (context is OnDismissWithResultListener) {
            onDismissWithResultListener = context as OnDismissWithResultListener
        }

        // Falls back to a default asset when there are no arguments or nothing is stored under the
        // key, so the lateinit property is always set once onCreate has run.
        navigationItemAsset = arguments?.getParcelable<NavigationItemAsset>("key_navigation_item_asset") ?: NavigationItemAsset()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _fragmentBottomSheetModalBinding =
            FragmentBottomSheetModalBinding.inflate(inflater, container, false)
        return fragmentBottomSheetModalBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references, because the fragment can outlive its view.
        _fragmentBottomSheetModalBinding = null
    }

    /**
     * Runs for every kind of dismissal, such as the close button, a drag or a tap outside, so the
     * listener gets whatever subclasses stored so far.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Deliver the info added by the child classes to this [Bundle] to the
        // [OnDismissWithResultListener].
        onDismissWithResultListener?.onDismissWithResult(result)
    }

    /**
     * The setup below runs only when the dialog is a BottomSheetDialog; otherwise the close button
     * gets no click listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (dialog as? BottomSheetDialog)?.let { bottomSheetDialog ->
            val parentLayout: ViewGroup? =
                bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            parentLayout?.run {
                // MATCH_PARENT makes the sheet fill the screen height, and the small top padding
                // leaves a gap above it.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                // Show this view with little padding top
                setPadding(0, resources.getDimensionPixelSize(R.dimen.global_padding_small), 0, 0)
                // Disable clipping from padding
                clipToPadding = false
                // Add animation for the smooth sliding up animation
                startAnimation(
                    AnimationUtils.loadAnimation(
                        requireContext(),
                        R.anim.slide_in_bottom
                    )
                )
            }

            val behavior: BottomSheetBehavior<FrameLayout?> = bottomSheetDialog.behavior
            // Opening expanded with skipCollapsed set means a downward drag dismisses the sheet
            // instead of stopping at its peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            fragmentBottomSheetModalBinding.btnClose.setOnClickListener {
                bottomSheetDialog.dismiss()
            }
        }
    }

    /**
     * The tag is the runtime subclass's simple name, so two instances of the same subclass share
     * one tag.
     */
    fun show(activity: FragmentActivity) {
        show(
            activity.supportFragmentManager,
            this.javaClass.simpleName
        )
    }
}
