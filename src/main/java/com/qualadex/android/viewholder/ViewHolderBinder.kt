package com.qualadex.android.viewholder

/**
 * A view holder that binds its own item.
 */
interface ViewHolderBinder {
    /**
     * Takes no arguments: the holder binds the item it already holds.
     */
    fun bind()
}
