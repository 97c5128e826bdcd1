/*
 * Shows a text taken from the widget's JSON config. The repository parses the config on each load
 * and returns null, which hides the widget, when no usable text is found.
 */
package com.qualadex.android.fragment

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.Repository
import kotlinx.parcelize.Parcelize

/**
 * The "social_proof" widget: the text its config carries ({"text": "..."}); hidden without one.
 */
class WidgetSocialProofFragment : WidgetTextBaseFragment<String>() {

    @Parcelize
    class ConfigText(private val config: String?) : Repository<String> {
        override suspend fun getData(context: Context) = try {
            // A null config becomes "" and fails to parse. The parse error, a root that is not an
            // object and a text that is not a primitive all throw IllegalArgumentException, caught
            // below. A JSON null or blank text gives null, while a number such as 5 shows as "5".
            Json.parseToJsonElement(config ?: "").jsonObject["text"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    override fun createRepository() = ConfigText(dashboardWidgetAsset.config)

    override fun showData(data: String) {
        binding.text.text = data
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset, dashboardWidgetAsset: DashboardWidgetAsset) =
            WidgetSocialProofFragment().apply { setArguments(navigationItemAsset, dashboardWidgetAsset) }
    }
}
