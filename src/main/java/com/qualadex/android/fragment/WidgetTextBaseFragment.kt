package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.qualadex.android.databinding.FragmentWidgetTextBinding
import com.qualadex.android.viewmodel.Repository
import com.qualadex.android.viewmodel.WidgetDataViewModel

/**
 * A widget that shows one value, computed by its repository, under its header; it stays hidden
 * while the repository finds nothing to show.
 */
abstract class WidgetTextBaseFragment<D : Any> :
    WidgetBaseFragment<FragmentWidgetTextBinding>(FragmentWidgetTextBinding::inflate) {

    /**
     * createRepository runs when the view model is first created, in onViewCreated, after the
     * arguments are set. Subclasses may therefore read dashboardWidgetAsset there.
     */
    private val widgetDataViewModel: WidgetDataViewModel<D> by viewModels(
        extrasProducer = { WidgetDataViewModel.creationExtras(createRepository()) },
        factoryProducer = { WidgetDataViewModel.Factory }
    )

    abstract fun createRepository(): Repository<D>

    /**
     * Fills the widget with what the repository found.
     */
    abstract fun showData(data: D)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView()
        // Hidden until the repository returns a non-null value.
        binding.root.isVisible = false
        widgetDataViewModel.data.observe(viewLifecycleOwner) { data ->
            binding.root.isVisible = data != null
            // showData only ever gets a non-null value. A later null hides the widget again but
            // keeps the old text.
            data?.let(::showData)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the value follows changes made on other screens.
        widgetDataViewModel.loadData(activityContext)
    }
}
