/*
 * Shows an information page from the navigation item this fragment carries. The layout's own title
 * view is hidden and the body is that item's "key_content" extra, parsed as HTML in compact mode.
 * The toolbar title comes from its "key_toolbar_title" extra.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import com.qualadex.android.R
import com.qualadex.android.activity.BaseActivity
import com.qualadex.android.model.NavigationItemAsset

/**
 * An explanation screen: the toolbar title ("key_toolbar_title") and the text ("key_content") that
 * its navigation item carries.
 */
class InformationFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset) =
            InformationFragment().apply { arguments = bundleOf("key_navigation_item_asset" to navigationItemAsset) }
    }

    /**
     * A missing "key_content" extra gives an empty body rather than a failure, because null falls
     * back to an empty string before HTML parsing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_asset_page, container, false).apply {
            findViewById<View>(R.id.title).visibility = View.GONE
            findViewById<TextView>(R.id.text).text = HtmlCompat.fromHtml(
                navigationItemAsset.extraBundle.getString("key_content") ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        }

    /**
     * The title is set on every resume, not only once, so coming back to this page restores it;
     * under a host that is not a BaseActivity nothing is set.
     */
    override fun onResume() {
        super.onResume()
        (activity as? BaseActivity)?.setToolbarTitle(navigationItemAsset.extraBundle.getString("key_toolbar_title"))
    }
}
