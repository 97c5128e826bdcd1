/*
 * Shows a horizontal, snapping list of lessons for a dashboard widget and hides the whole widget
 * whenever there are no lessons to show. onCreate reads the widget asset and repository from the
 * arguments, parses the asset's JSON config for the adapter, and starts observing the view model's
 * data. onResume asks the view model to load, and each emission refills the adapter and re-runs
 * updateVisibility, which also scrolls to the current lesson once the list is visible.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.qualadex.android.adapter.WidgetLessonsAdapter
import com.qualadex.android.databinding.FragmentWidgetHorizontalCardsBinding
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.WidgetLessonConfig
import com.qualadex.android.ui.StartSnapHelper
import com.qualadex.android.viewmodel.WidgetLessonsViewModel
import kotlinx.serialization.json.Json

class WidgetLessonsFragment : BaseBindingFragment<FragmentWidgetHorizontalCardsBinding>(FragmentWidgetHorizontalCardsBinding::inflate) {

    private lateinit var dashboardWidgetAsset: DashboardWidgetAsset
    private lateinit var repository: WidgetLessonsViewModel.RepositoryImpl
    private lateinit var widgetLessonsAdapter: WidgetLessonsAdapter
    /**
     * The view model is created lazily on first access, so repository must already be assigned;
     * onCreate sets it before reading data.
     */
    private val widgetLessonsViewModel by viewModels<WidgetLessonsViewModel>(
        extrasProducer = { WidgetLessonsViewModel.creationExtras(repository) },
        factoryProducer = { WidgetLessonsViewModel.Factory }
    )
    /**
     * ignoreUnknownKeys lets a config with extra fields still decode instead of throwing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
    }

    private fun updateVisibility() {
        binding.root.visibility = if (widgetLessonsAdapter.data.lessons.isEmpty()) View.GONE else View.VISIBLE

        // scroll if lessons ready
        if (binding.root.visibility == View.VISIBLE && widgetLessonsAdapter.data.currentLessonIndex > -1) {
            val recyclerView = binding.recyclerView
            // Posting queues the scroll on the view's message queue, so it runs after the adapter
            // change is handled rather than during it.
            recyclerView.post { recyclerView.smoothScrollToPosition(widgetLessonsAdapter.data.currentLessonIndex) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dashboardWidgetAsset = getParcelable(arguments, "args_dashboard_widget", DashboardWidgetAsset())
        repository = getParcelable(arguments, ARGS_REPOSITORY, WidgetLessonsViewModel.RepositoryImpl())

        // Parse the JSON from the asset if possible.
        val dashboardWidgetConfig = try {
            json.decodeFromString(WidgetLessonConfig.serializer(), dashboardWidgetAsset.config)
        } catch (e: Exception) {
            null
        }

        widgetLessonsAdapter = WidgetLessonsAdapter(activityContext, dashboardWidgetConfig)

        widgetLessonsViewModel.data.observe(this) {
            // Populate and show / hide the list based on if there is data.
            widgetLessonsAdapter.setData(it ?: WidgetLessonsViewModel.Data())
            updateVisibility()
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume refreshes the lessons each time the screen comes back.
        widgetLessonsViewModel.loadData(activityContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sets the starting visibility from whatever the adapter already holds, before any new
        // data arrives.
        updateVisibility()

        // disable header
        binding.header.root.visibility = View.GONE

        // bind adapter to recycler view and enable snap
        binding.recyclerView.adapter = widgetLessonsAdapter
        StartSnapHelper().attachToRecyclerView(binding.recyclerView)

    }

    companion object {
        private const val ARGS_REPOSITORY = "args_lessons_repository"

        @JvmStatic
        @JvmOverloads
        fun newInstance(
                navigationItemAsset: NavigationItemAsset,
                dashboardWidgetAsset: DashboardWidgetAsset,
                repository: WidgetLessonsViewModel.RepositoryImpl = WidgetLessonsViewModel.RepositoryImpl()
        ) =
            WidgetLessonsFragment().apply {
                // These keys must match the ones onCreate reads back.
                arguments = bundleOf(
                    "key_navigation_item_asset" to navigationItemAsset,
                    "args_dashboard_widget" to dashboardWidgetAsset,
                    ARGS_REPOSITORY to repository
                )
            }
    }
}
