/*
 * Parcelable mutable holder for one of five filter states, starting at UNANSWERED.
 */
package com.qualadex.android.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class FilterState (var state: State = State.UNANSWERED) : Parcelable {

    enum class State {
        UNANSWERED,
        RED,
        YELLOW,
        GREEN,
        SAVED
    }
}
