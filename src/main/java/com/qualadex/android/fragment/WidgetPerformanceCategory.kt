/*
 * Shows a dashboard widget that lists progress for flashcard categories, with data from
 * CategoriesViewModel. newInstance puts the navigation and widget assets and a parcelable
 * repository into the arguments. onCreate reads the repository back before the view model is first
 * touched, and the view model's extras producer needs it. Data reloads on each resume, and the
 * observer pushes each result into the adapter. Clicks open the progress screen, or an upgrade
 * flow when "Progress" is not among the purchased features.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.qualadex.android.PurchaseOrderHelper
import com.qualadex.android.adapter.ProgressAdapter
import com.qualadex.android.databinding.FragmentWidgetPerformanceCategoryBinding
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.DashboardWidgetAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.ui.RecyclerViewListDivider
import com.qualadex.android.viewmodel.CategoriesViewModel

class WidgetPerformanceCategory : WidgetPerformanceBase<FragmentWidgetPerformanceCategoryBinding>(FragmentWidgetPerformanceCategoryBinding::inflate) {

	companion object {

		private const val ARGS_REPOSITORY =
			"args_widget_performance_category_repository"

		private const val LIST_LIMIT = 3

		@JvmStatic
		@JvmOverloads
		fun newInstance(
			navigationItemAsset: NavigationItemAsset,
			dashboardWidgetAsset: DashboardWidgetAsset,
			repository: CategoriesViewModel.RepositoryImpl = CategoriesViewModel.RepositoryImpl()
		) = WidgetPerformanceCategory().apply {
			setArguments(navigationItemAsset, dashboardWidgetAsset)
			arguments?.putParcelable(
				ARGS_REPOSITORY,
				repository
			)
		}
	}

	/**
	 * Recomputed from purchase data on every read, and onViewCreated reads it twice.
	 */
	private val isProgressLocked: Boolean
		get() = PurchaseOrderHelper.getInstance(activityContext).purchaseData
			.purchasedFeatures.contains("Progress").not()

	private lateinit var progressAdapter: ProgressAdapter
	private lateinit var repository: CategoriesViewModel.RepositoryImpl

	/**
	 * Built lazily on first access, and its extras read the lateinit repository, so any access
	 * before onCreate assigns it would throw.
	 */
	private val categoriesViewModel by viewModels<CategoriesViewModel>(
		extrasProducer = { CategoriesViewModel.creationExtras(repository) },
		factoryProducer = { CategoriesViewModel.Factory }
	)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Falls back to a new RepositoryImpl when the argument is absent.
		repository = getParcelable(arguments, ARGS_REPOSITORY,
			CategoriesViewModel.RepositoryImpl()
		)

		progressAdapter = ProgressAdapter(activityContext, navigationItemAsset, parentFragmentManager)

		// Observes with the fragment, not its view, as lifecycle owner, and registers once per
		// onCreate.
		categoriesViewModel.data.observe(this, Observer {
			updateCategories(it)
		})
	}

	override fun onResume() {
		super.onResume()

		// Runs on every resume, so coming back to the screen reloads the list.
		categoriesViewModel.loadData(
			activityContext,
			createNavigationItem(),
			"flashcard_categories",
			"flashcards",
			"flashcard_quickstart"
		)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		setupView()

		binding.apply {
			header.apply {
				root.setOnClickListener(createClickListenerProgress())
				viewAll.visibility = View.VISIBLE
			}
			recyclerViewProgressCategory.apply {
				addItemDecoration(RecyclerViewListDivider(activityContext))
				isNestedScrollingEnabled = false
				adapter = progressAdapter
			}
			// When locked, only this widget-wide click goes to upgrade, while the header and
			// viewAllButton still open progress.
			widgetClick.setOnClickListener(if (isProgressLocked) createClickListenerUpgrade() else createClickListenerProgress())
			viewAllButton.setOnClickListener(createClickListenerProgress())
			lockOverlay.visibility = if (isProgressLocked) View.VISIBLE else View.GONE
		}
	}

	private fun updateCategories(categoryInfoHolder: CategoryInfoHolder?) {
		// A null holder is passed on as an empty list.
		val list = categoryInfoHolder?.categoryInfoList ?: arrayListOf()
		progressAdapter.updateData(list, true, LIST_LIMIT)
	}
}
