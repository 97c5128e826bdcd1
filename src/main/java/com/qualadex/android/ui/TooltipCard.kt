package com.qualadex.android.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView

/**
 * A card that points out a feature; its layout holds the text, and the screen shows and hides it.
 */
class TooltipCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MaterialCardView(context, attrs)
