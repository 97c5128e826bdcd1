/*
 * Fills one pager page from the asset that the hosting ViewPagerActivity returns for the position
 * in its arguments. Title and HTML text are shown for topic and description assets. For an
 * attachment, a url whose path ends in an image extension is loaded into the image view; any other
 * url is played by an ExoPlayer on the surface view behind a play/pause button. The player starts
 * in onResume, pauses in onPause and is released with the view, and reaching the media's end asks
 * the activity for the next page.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bumptech.glide.Glide
import com.qualadex.android.R
import com.qualadex.android.activity.ViewPagerActivity
import com.qualadex.android.assistant.util.ScopeKeys
import com.qualadex.android.model.AssetDescription
import com.qualadex.android.model.AttachmentAsset
import com.qualadex.android.model.TopicAsset

/**
 * One page of the pager that is read or played: the asset's title and its text (a topic's
 * content, else its description); an attachment's image, or its media played, going on to the next
 * page when it ends.
 */
class AssetPageFragment : Fragment(R.layout.fragment_asset_page) {

    companion object {
        private const val ARGS_POSITION = "args_position"
        /**
         * Matched against the url with its query cut off, ignoring case: photo.JPG?w=2 is tested
         * as photo.JPG and counts as an image.
         */
        private val IMAGE = Regex("\\.(png|jpe?g|gif|webp|bmp)$", RegexOption.IGNORE_CASE)

        @JvmStatic
        fun newInstance(position: Int) = AssetPageFragment().apply { arguments = bundleOf(ARGS_POSITION to position) }
    }

    private var player: ExoPlayer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val asset = (requireActivity() as ViewPagerActivity).getAsset(requireArguments().getInt(ARGS_POSITION))
        // The first matching branch wins, so a TopicAsset shows its content even if it is also an
        // AssetDescription. Any other asset gets no title or text.
        val (title, text) = when (asset) {
            is TopicAsset -> asset.title to asset.content
            is AssetDescription -> asset.title to asset.description
            else -> null to null
        }
        view.findViewById<TextView>(R.id.title).apply {
            this.text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // A missing text becomes an empty string before conversion. trim drops the line breaks and
        // spaces left at either end of the converted HTML.
        view.findViewById<TextView>(R.id.text).text = HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
        val url = (asset as? AttachmentAsset)?.url
        if (url.isNullOrEmpty()) {
            return
        }
        if (IMAGE.containsMatchIn(url.substringBefore('?'))) {
            view.findViewById<ImageView>(R.id.image).let {
                it.isVisible = true
                Glide.with(it).load(url).into(it)
            }
            return
        }
        val playPause = view.findViewById<Button>(R.id.play_pause).apply { isVisible = true }
        player = ExoPlayer.Builder(requireContext()).build().also { player ->
            player.setVideoSurfaceView(view.findViewById<SurfaceView>(R.id.video).apply { isVisible = true })
            player.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    // The label follows the player's actual state, so it also flips when playback
                    // stops by itself.
                    playPause.setText(if (isPlaying) R.string.media_pause else R.string.media_play)
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        (activity as? ViewPagerActivity)?.showNextPage()
                    }
                }
            })
            player.setMediaItem(MediaItem.fromUri(url))
            // prepare loads the media without starting it; playback begins in onResume, which runs
            // after onViewCreated.
            player.prepare()
            playPause.setOnClickListener { if (player.isPlaying) player.pause() else player.play() }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? ViewPagerActivity)?.updateMiraScope(ScopeKeys.HOME)
        player?.play()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        // Cleared so onResume and onPause do nothing until a new view builds a new player.
        player = null
    }
}
