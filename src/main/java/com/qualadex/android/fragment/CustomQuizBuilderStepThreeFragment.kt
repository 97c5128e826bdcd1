/*
 * Runs the third and last step of a custom quiz builder: it shows a summary of the chosen
 * categories from a view model, lets the user name the quiz, pick a question count on a slider and
 * choose tutor or test mode, then creates the quiz and hands it back to the hosting activity as a
 * result. onCreate reads the repository argument, starts observing view model data into the
 * adapter and starts the load. onCreateView registers inflate listeners on two view stubs, and
 * onViewCreated then inflates them and wires every control. The continue button creates the quiz
 * through CustomQuizBuilderHelper, and the network callback either reports an error or finishes
 * with RESULT_OK. Every result intent carries the analytics properties under "key_intent_extra",
 * and the cancel paths set RESULT_CANCELED.
 */
package com.qualadex.android.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import com.qualadex.android.AssetFactory
import com.qualadex.android.AssetHelper
import com.qualadex.android.CustomQuizBuilderHelper
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.adapter.CustomQuizBuilderSummaryAdapter
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.CustomQuizBuilderAdditionalOptionsBinding
import com.qualadex.android.databinding.CustomQuizBuilderQuizNameBinding
import com.qualadex.android.databinding.FragmentCustomQuizBuilderStepBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserQuizAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import com.qualadex.android.viewmodel.CustomQuizBuilderStepThreeViewModel
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class CustomQuizBuilderStepThreeFragment :
    BaseBindingFragment<FragmentCustomQuizBuilderStepBinding>(FragmentCustomQuizBuilderStepBinding::inflate) {

    companion object {
        /**
         * Bundle key for the parcelable repository; onCreate reads it back and falls back to a
         * fresh RepositoryImpl when it is absent.
         */
        private const val ARGS_REPOSITORY =
            "args_custom_quiz_builder_step_three_repository"

        /**
         * Initial slider position, clamped to the loaded maximum so it never exceeds it.
         */
        private const val SLIDER_START = 25f
        /**
         * Default question limit passed to AssetHelper.loadProductVar when the product variable
         * gives no other value.
         */
        private const val SLIDER_UPPER_LIMIT = 100f

        /**
         * Create a new instance of [CustomQuizBuilderStepThreeFragment].
         *
         * @param navigationItemAsset The source navigation property.
         * @param repository (Optional) Repository object for the view model.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            navigationItemAsset: NavigationItemAsset,
            repository: CustomQuizBuilderStepThreeViewModel.RepositoryImpl =
                CustomQuizBuilderStepThreeViewModel.RepositoryImpl()
        ): CustomQuizBuilderStepThreeFragment {
            // Both values go into the fragment arguments, so they are restored with the fragment
            // after recreation.
            return CustomQuizBuilderStepThreeFragment().apply {
                arguments = bundleOf(
                    "key_navigation_item_asset" to navigationItemAsset,
                    ARGS_REPOSITORY to repository
                )
            }
        }
    }

    /** Populated from fragment arguments. */
    private lateinit var repository: CustomQuizBuilderStepThreeViewModel.RepositoryImpl

    /**
     * The factory builds the view model from extras holding the repository, so repository must be
     * assigned before this property is first read; onCreate assigns it before touching the view
     * model.
     */
    private val customQuizBuilderStepThreeViewModel: CustomQuizBuilderStepThreeViewModel
        by viewModels(
            extrasProducer = {
                CustomQuizBuilderStepThreeViewModel.createExtras(repository)
            },
            factoryProducer = {
                CustomQuizBuilderStepThreeViewModel.Factory
            }
        )

    /**
     * Set by the stub's inflate listener and cleared in onDestroyView; the non-null accessor below
     * throws if it is used outside that window.
     */
    private var _additionalOptionsBinding: CustomQuizBuilderAdditionalOptionsBinding? = null
    private val additionalOptionsBinding: CustomQuizBuilderAdditionalOptionsBinding
        get() = _additionalOptionsBinding!!

    /**
     * Same lifecycle as the options binding, filled when the quiz name stub inflates.
     */
    private var _testNameBinding: CustomQuizBuilderQuizNameBinding? = null
    private val testNameBinding: CustomQuizBuilderQuizNameBinding
        get() = _testNameBinding!!

    private lateinit var uiAdapter: CustomQuizBuilderSummaryAdapter

    /**
     * True for test mode, where rationales are reviewed after finishing; tutor mode shows them
     * after each question.
     */
    private val isTestTypeReviewAfter: Boolean
        get() = additionalOptionsBinding.testTypeGroup.checkedButtonId == R.id.test_button

    /**
     * Rebuilt from the live UI on every read, so it needs both stub bindings and the adapter. For
     * example, slider at 25 with test mode selected gives "25" and the after-test value.
     */
    private val analyticsProperties: HashMap<String, String>
        get() {
            val properties = HashMap<String, String>()

            properties[getString(R.string.property_name_of_quiz)] =
                testNameBinding.testName.text.toString()

            properties[getString(R.string.property_category_ids_selected)] = selectedCategoryIds.toString()

            properties[getString(R.string.property_number_of_questions)] =
                additionalOptionsBinding.questionsSlider.value.toInt().toString()

            properties[getString(R.string.property_rationale_viewed_after_test_after_question)] =
                getString(if (isTestTypeReviewAfter) R.string.value_after_test else R.string.value_after_question)

            return properties
        }

    /**
     * Calculate an array of the currently selected category ids (api value only).
     */
    private val selectedCategoryIds: List<Int>
        get() = mutableListOf<Int>().also { ids ->
            uiAdapter.data.categoryItems.values
                .forEach { items ->
                    ids.addAll(
                        items
                            .filter { it.isSelected }
                            .flatMap { it.objectIds.orEmpty().filterNotNull() }
                    )
                }
        }

    /**
     * Repository, adapter, data observer and back handling are set up here, before any view
     * exists.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments fall back to a new default repository rather than failing.
        repository = getParcelable(
            arguments, ARGS_REPOSITORY, CustomQuizBuilderStepThreeViewModel.RepositoryImpl()
        )

        uiAdapter = CustomQuizBuilderSummaryAdapter(activityContext)
        // Observes with the fragment itself as lifecycle owner; each non-null emission replaces
        // the adapter data.
        customQuizBuilderStepThreeViewModel.data.observe(this@CustomQuizBuilderStepThreeFragment) {
            updateAdapter(it)
        }
        customQuizBuilderStepThreeViewModel.loadData(activityContext, navigationItemAsset)

        // If the user hits the phone back button, return a cancelled result.
        requireActivity().onBackPressedDispatcher.addCallback(this@CustomQuizBuilderStepThreeFragment) {
            // Records the cancelled result first, then disables this callback so that the
            // re-dispatched press reaches the next handler instead of looping back here.
            setCancelledIntentResult()
            isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The base class inflates the root binding; the stub listeners must be registered here,
        // before onViewCreated inflates the stubs.
        val root = super.onCreateView(inflater, container, savedInstanceState)

        binding.also {
            it.additionalOptions.setOnInflateListener { _, inflated ->
                _additionalOptionsBinding =
                    CustomQuizBuilderAdditionalOptionsBinding.bind(inflated)
            }
            it.testNameHolder.setOnInflateListener { _, inflated ->
                _testNameBinding =
                    CustomQuizBuilderQuizNameBinding.bind(inflated)
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the stub bindings with the view so the accessors cannot reach a destroyed view.
        _additionalOptionsBinding = null
        _testNameBinding = null
    }

    override fun onResume() {
        super.onResume()

        hideToolbar(true)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity().findViewById<View>(R.id.base_layout))
            .setBackgroundColor(ContextCompat.getColor(activityContext, R.color.mastery_grey_50))

        // Inflating the stubs fires the listeners from onCreateView, and that fills both bindings;
        // all later code in this method depends on it.
        binding.also {
            it.additionalOptions.inflate()
            it.testNameHolder.inflate()
        }

        // Header.
        binding.header.also {
            // Routes through the dispatcher so the callback from onCreate sets the cancelled
            // result.
            it.backIcon.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
            // Close skips the back stack: it sets the cancelled result itself and finishes the
            // activity at once.
            it.closeIcon.setOnClickListener {
                setCancelledIntentResult()
                requireActivity().finish()
            }
            it.step.setText(R.string.step_3_of_3)
            it.title.setText(R.string.create_your_session)
            it.subtitle.setText(R.string.name_and_tailor_session)
        }

        // Options.
        additionalOptionsBinding.also {
            // The maximum comes from a product variable, defaulting to 100 when none is given; it
            // sets the slider range and the label.
            val max = AssetHelper.loadProductVar(
                activityContext,
                getString(R.string.custom_quiz_questions_limit),
                SLIDER_UPPER_LIMIT
            )
            it.maxQuestions.also { maxTextView ->
                maxTextView.isSelected = true
                maxTextView.text = getString(R.string.custom_quiz_max, max.toInt())
            }
            it.questionsSlider.also { slider ->
                slider.valueTo = max
                // The listener is added before the value is set below, so the initial value
                // already fills the time estimate and the button count.
                slider.addOnChangeListener { _, value, _ ->
                    val intValue = value.toInt()
                    it.timeEstimate.text = getString(R.string.est_x_min, intValue)
                    // Locale.US keeps the count in ASCII digits whatever the device locale.
                    binding.continueButtonHolder.continueCount.text =
                        String.format(Locale.US, "%d", intValue)
                }
                // Slider should never be higher than the number of questions.
                slider.value = SLIDER_START.coerceAtMost(max)
            }

            val elevationSmall = resources.getDimension(R.dimen.elevation_small)

            it.testTypeGroup.also { toggles ->
                toggles.addOnButtonCheckedListener { _, checkedId, isChecked ->
                    val elevation = if (isChecked) elevationSmall else 0f
                    // The listener fires for the button being checked and for the one being
                    // unchecked, so elevation is raised or reset per button, while the description
                    // changes only on a check.
                    when (checkedId) {
                        R.id.tutor_button -> {
                            it.tutorButton.also { button ->
                                button.elevation = elevation
                                if (isChecked) {
                                    it.testTypeDescription.setText(R.string.rationales_appear_after_each_question)
                                }
                            }
                        }
                        R.id.test_button -> {
                            it.testButton.also { button ->
                                button.elevation = elevation
                                if (isChecked) {
                                    it.testTypeDescription.setText(R.string.rationales_hidden_until_test_review)
                                }
                            }
                        }
                    }
                }
                // Checked after the listener is attached, so tutor mode starts with its elevation
                // and description applied.
                toggles.check(R.id.tutor_button)
            }

            // The first dispatched press reaches the callback from onCreate, which records a
            // cancelled result and disables itself before passing the press on.
            it.editQuestionPool.setOnClickListener {
                // Go back twice so that the user returns to the first step and can
                // re-evaluate their options and make changes as needed.
                for (i in 0..1) {
                    (activityContext as FragmentActivity).onBackPressedDispatcher.onBackPressed()
                }
            }
        }

        // List.
        binding.recyclerView.also { recyclerView ->
            recyclerView.adapter = uiAdapter
        }

        // Quiz name.
        testNameBinding.also { nameBinding ->
            nameBinding.testName.also { testName ->
                testName.setText(
                    getString(
                        R.string.custom_test_x,
                        AssetHelper.loadUserQuizzesCount(activityContext) + 1
                    )
                )
                // The default name set above is the saved quiz count plus one, so three saved
                // quizzes give number 4. An empty name shows an error and re-evaluates the
                // continue button.
                testName.doOnTextChanged { text, _, _, _ ->
                    nameBinding.testNameLayout.error = if (text.isNullOrEmpty()) {
                        getString(R.string.give_test_name)
                    } else {
                        null
                    }
                    updateContinueButtonEnabled()
                }
            }
        }

        // Button.
        binding.continueButtonHolder.also { buttonHolder ->
            buttonHolder.continueText.setText(R.string.start_session)
            // The count view shows the slider value that the slider listener writes into it.
            buttonHolder.continueCount.also {
                it.visibility = View.VISIBLE
                it.isSelected = true
            }
            buttonHolder.continueButton.also { continueButton ->
                continueButton.setOnClickListener {
                    // Disable button to prevent double taps.
                    continueButton.isEnabled = false

                    // The slider value is a float; toInt truncates it to the requested count.
                    val numberOfQuestions: Int =
                        additionalOptionsBinding.questionsSlider.value.toInt()
                    // Returns the question ids for the selected categories, which can be fewer
                    // than requested.
                    val questions = CustomQuizBuilderHelper.loadProductAssociations(
                        context = activityContext,
                        navigationItemAsset = navigationItemAsset,
                        categoryIds = selectedCategoryIds,
                        numberOfQuestions = numberOfQuestions
                    )
                    // Cancelling the dialog re-enables the button, because no quiz creation was
                    // started.
                    val noContinue = {
                        Analytics.trackEvent(
                            activityContext,
                            getString(R.string.event_dismissed_question_count_modal),
                            mapOf(
                                getString(R.string.property_action) to getString(R.string.value_cancel)
                            )
                        )
                        continueButton.isEnabled = true
                    }
                    // Continuing accepts the shorter list and creates the quiz with whatever
                    // questions were found.
                    val yesContinue = {
                        Analytics.trackEvent(
                            activityContext,
                            getString(R.string.event_dismissed_question_count_modal),
                            mapOf(
                                getString(R.string.property_action) to getString(R.string.value_continue)
                            )
                        )
                        createQuiz(questions)
                    }

                    // For example, 25 requested and 18 found shows the warning dialog, while 25
                    // found creates the quiz directly.
                    if (questions.size < numberOfQuestions) {
                        CustomDialogFragment.Builder(activityContext)
                            .setIcon(R.drawable.ic_alert_large)
                            .setIconHeight(R.dimen.custom_quiz_alert_icon_size)
                            .setTitle(R.string.question_count)
                            .setSubTitle(R.string.too_few_questions)
                            .setPositiveButton(
                                R.string.continue_text
                            ) { _, _ ->
                                yesContinue()
                            }
                            .setNegativeButton(
                                R.string.pop_message_cancel
                            ) { _, _ ->
                                noContinue()
                            }
                            .create()
                            .show()
                    } else {
                        createQuiz(questions)
                    }
                }
            }
        }

        // Sets the initial enabled state from the default name and whatever adapter data is
        // already present.
        updateContinueButtonEnabled()
    }

    /**
     * Create a quiz with data that has been selected by the user.
     */
    private fun createQuiz(questionIds: IntArray) {
        // The progress bar is hidden only on failure; on success the activity finishes instead.
        binding.progressBar.visibility = View.VISIBLE

        CustomQuizBuilderHelper.createUserQuiz(
            context = activityContext,
            quizName = testNameBinding.testName.text.toString(),
            questionIds = questionIds,
            reviewAfterFinish = isTestTypeReviewAfter,
            callback = object : NetworkClient.Callback {
                // Restores the UI so the user can retry, since the click handler disabled the
                // button.
                override fun failed(response: Response) {
                    binding.progressBar.visibility = View.GONE
                    binding.continueButtonHolder.continueButton.isEnabled = true

                    // A missing connection gets its own title; every other status shares a generic
                    // one.
                    AlertDialog.Builder(activityContext)
                        .setTitle(
                        if (response.status == Response.STATUS_NO_CONNECTION) {
                            R.string.check_your_internet_connection
                        } else {
                            R.string.something_went_wrong
                        }
                        )
                        .setPositiveButton(R.string.okay, null)
                        .show()

                }

                // Parses the response content into user quiz assets and uses only the first one.
                override fun success(response: Response) {
                    // If a quiz has been created successfully, use that data to process a nav item
                    // to send in the results intent. This is needed so that the quiz can be started.
                    val result = AssetFactory.createAssetsFromResponse(
                        UserQuizAsset::class.java,
                        response.content
                    )

                    result.assets.firstOrNull()?.also { userQuizAsset ->
                        val item = NavigationItemAsset().also {
                            it.id = userQuizAsset.quizId
                            it.name = userQuizAsset.quizName
                            // The destination string depends on whether review happens after
                            // finishing, so the started quiz runs in the matching style.
                            it.navigationDestination =
                                if (userQuizAsset.isReviewAfterFinish) {
                                    "internal_user_quiz_item_quiz_style"
                                } else {
                                    "internal_user_quiz_item_questions_style"
                                }
                            it.resourceId = userQuizAsset.categoryId
                        }

                        // Transfer bundle extra from provided asset before making changes.
                        Utils.copyDashboardNameBundleExtra(navigationItemAsset, item)

                        // The new item and the analytics properties travel together in one bundle
                        // under "key_intent_extra".
                        val intent = Intent().also { i ->
                            i.putExtra("key_intent_extra", bundleOf(
                                "key_navigation_item_asset" to item,
                                "key_analytics_properties" to analyticsProperties
                            ))
                        }

                        // The result is set before finishing so the caller receives it.
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        requireActivity().finish()
                    } ?: failed(response) // A response without a quiz is shown as a failure.
                }
            }
        )
    }

    /**
     * Only sets the result; callers either finish the activity or let the back press continue.
     */
    private fun setCancelledIntentResult() {
        val intent = Intent().also { i ->
            // Always include analytics data if user cancels process.
            i.putExtra("key_intent_extra", bundleOf(
                "key_analytics_properties" to analyticsProperties
            ))
        }
        requireActivity().setResult(Activity.RESULT_CANCELED, intent)
    }

    @SuppressLint("SetTextI18n")
    private fun updateAdapter(data: CustomQuizBuilderStepThreeViewModel.Data?) {
        // Null emissions are ignored and leave the current adapter data in place.
        if (data != null) {
            uiAdapter.data = data

            updateContinueButtonEnabled()
        }
    }

    /**
     * Reads testNameBinding, so it relies on the name stub already being inflated. It enables the
     * button and the count together.
     */
    fun updateContinueButtonEnabled() {
        // At least one flashcard status item in the adapter data is required, along with a
        // non-empty name.
        val selectedItemsToContinue = uiAdapter.data.flashcardStatusItems.isNotEmpty()
        val hasValidTestName = testNameBinding.testName.text?.isNotEmpty() == true
        val enabled = selectedItemsToContinue && hasValidTestName
        binding.continueButtonHolder.also {
            it.continueButton.isEnabled = enabled
            it.continueCount.isEnabled = enabled
        }
    }
}
