package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.qualadex.android.R
import com.qualadex.android.model.Asset
import com.qualadex.android.model.AssetDescription
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.TopicAsset

/**
 * One page of the pager: the asset's title and its text (a topic's content, a flashcard's
 * question, else its description).
 */
class AssetPageFragment : Fragment(R.layout.fragment_asset_page) {

    companion object {
        private const val ARGS_ASSET = "args_asset"

        @JvmStatic
        fun newInstance(asset: Asset) = AssetPageFragment().apply { arguments = bundleOf(ARGS_ASSET to asset) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val asset = requireArguments().getParcelable<Asset>(ARGS_ASSET)
        val (title, text) = when (asset) {
            is TopicAsset -> asset.title to asset.content
            is FlashcardAsset -> null to asset.question
            is AssetDescription -> asset.title to asset.description
            else -> null to null
        }
        view.findViewById<TextView>(R.id.title).apply {
            this.text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.text).text = HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
