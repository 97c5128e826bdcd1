/*
 * Shows performance statistics: percent correct on a progress ring and as text, unique questions
 * answered out of all questions, correct answers out of all answers, an average time, and a
 * longest streak. setData derives these numbers from a CategoryInfoHolder. It then either writes
 * the texts at once or hands them to startPerformanceSectionAnimations. That method builds one
 * ValueAnimator per statistic, each counting up from zero, and plays them all together under one
 * duration and interpolator.
 */
package com.qualadex.android.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.databinding.PerformanceStatsViewBinding
import com.qualadex.android.model.CategoryInfo
import com.qualadex.android.model.CategoryInfoHolder
import com.qualadex.android.model.NavigationItemAsset
import java.text.NumberFormat
import kotlin.math.roundToInt

class PerformanceStatsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: PerformanceStatsViewBinding = PerformanceStatsViewBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    /**
     * Animates the total from 0 to totalAnswers and scales correctAnswers by the same animated
     * fraction, so both numbers reach their final values together. For example, with 30 correct of
     * 40 at fraction 0.5, it shows 15 of 20.
     */
    private fun answeredCorrectAnimator(correctAnswers: Int, totalAnswers: Int): Animator {
        val numberFormat = NumberFormat.getInstance()
        // The format strings are read once here, not on every animation frame.
        val xValue = context.getString(R.string.x_value)
        val ofX = context.getString(R.string.of_x)
        return (ValueAnimator.ofInt(0, totalAnswers).apply {
            addUpdateListener { animation ->
                binding.answeredCorrectly.text = String.format(
                    xValue, numberFormat.format((correctAnswers * animation.animatedFraction).toLong())
                )
                binding.answeredTotal.text = String.format(
                    ofX, numberFormat.format((animation.animatedValue as Int).toLong())
                )
            }
        })
    }

    /**
     * The animated value is split into whole sixties and a remainder for the format. For example,
     * 125 shows as 2 and 5.
     */
    private fun avgTimeAnimator(avgTime: Int): Animator {
        val timeFormat = context.getString(R.string.time_format)
        return ValueAnimator.ofInt(0, avgTime).apply {
            addUpdateListener { animation ->
                binding.time.text = String.format(
                    timeFormat,
                    (animation.animatedValue as Int).toLong() / 60,
                    (animation.animatedValue as Int).toLong() % 60
                )
            }
        }
    }

    /**
     * This follows the same pattern as answeredCorrectAnimator. The question total counts up to
     * totalQuestions while totalAnswers is scaled by the animated fraction.
     */
    private fun uniqueQuestionsAnsweredAnimator(totalAnswers: Int, totalQuestions: Int): Animator {
        val numberFormat = NumberFormat.getInstance()
        val xValue = context.getString(R.string.x_value)
        val ofX = context.getString(R.string.of_x)
        return (ValueAnimator.ofInt(0, totalQuestions).apply {
            addUpdateListener { animation ->
                binding.uniqueQuestionsAnswered.text = String.format(
                    xValue, numberFormat.format((totalAnswers * animation.animatedFraction).toLong())
                )
                binding.questionsTotal.text = String.format(
                    ofX, numberFormat.format((animation.animatedValue as Int).toLong())
                )
            }
        })
    }

    /**
     * This generic counter formats the animated integer as a Long into the given string resource.
     */
    private fun valueAnimator(view: TextView, @StringRes stringRes: Int, finalValue: Int): Animator {
        val format = context.getString(stringRes)
        return ValueAnimator.ofInt(0, finalValue).apply {
            addUpdateListener { animation ->
                view.text = String.format(format, (animation.animatedValue as Int).toLong())
            }
        }
    }

    /**
     * isTest only controls whether the unique-questions row and its label are visible. All numbers
     * are computed either way.
     */
    fun setData(
        navigationItemAsset: NavigationItemAsset,
        totalCategoryInfoHolder: CategoryInfoHolder?,
        categoryInfo: CategoryInfo?,
        isTest: Boolean,
        animate: Boolean
    ) {
        binding.uniqueQuestionsHolder.isVisible = isTest
        binding.lblUniqueQuestionsAnswered.isVisible = isTest
        val correctAnswers: Int
        val totalAnswers: Int
        val questions: Int
        val avgTime: Int
        val longestStreak: Int
        val percentCorrect: Int
        // A null holder leaves every statistic at zero.
        if (totalCategoryInfoHolder != null) {
            correctAnswers = totalCategoryInfoHolder.allCorrectTotal
            // The total is correct plus incorrect answers. Both the average and the percent guard
            // against it being zero to avoid dividing by zero.
            totalAnswers = correctAnswers + totalCategoryInfoHolder.allIncorrectTotal
            // For example, allTime 250 over 3 answers gives 83.33, which rounds to 83.
            avgTime =
                (if (totalAnswers != 0) (totalCategoryInfoHolder.allTime.toDouble() / totalAnswers).roundToInt() else 0)
            // For example, 7 correct of 9 gives 100 / 9 * 7 = 77.78, which rounds to 78.
            percentCorrect =
                (if (totalAnswers != 0) (100.0f / totalAnswers * totalCategoryInfoHolder.allCorrectTotal).roundToInt() else 0)
            // The question count is the sum of the unanswered, red, yellow and green totals.
            questions =
                totalCategoryInfoHolder.allUnansweredTotal + totalCategoryInfoHolder.allRedTotal + totalCategoryInfoHolder.allYellowTotal + totalCategoryInfoHolder.allGreenTotal
            // A supplied categoryInfo takes precedence. Otherwise, a navigation asset with
            // resourceId 0 reads the streak from AssetHelper, and any other asset uses the
            // holder's allLongestStreak.
            longestStreak = if (categoryInfo != null) categoryInfo.longestStreak
            else (if (navigationItemAsset.resourceId == 0) AssetHelper.getLongestStreak(
                context, null
            ) else totalCategoryInfoHolder.allLongestStreak)
        } else {
            percentCorrect = 0
            correctAnswers = 0
            totalAnswers = 0
            questions = 0
            avgTime = 0
            longestStreak = 0
        }
        if (animate) {
            // percentCorrect is not passed on here. startPerformanceSectionAnimations recomputes
            // it from correctAnswers and totalAnswers with the same formula.
            startPerformanceSectionAnimations(
                correctAnswers = correctAnswers,
                totalAnswers = totalAnswers,
                questions = questions,
                avgTime = avgTime,
                longestStreak = longestStreak
            )
        } else {
            val numberFormat = NumberFormat.getInstance()
            // Passing false sets the ring's progress immediately, without its own animation.
            binding.progressRing.setProgress(percentCorrect.toFloat(), false)
            binding.percentCorrect.text =
                context.getString(R.string.value_percent, percentCorrect)
            binding.uniqueQuestionsAnswered.text = context.getString(
                R.string.x_value, numberFormat.format(totalAnswers.toLong())
            )
            binding.questionsTotal.text = context.getString(
                R.string.of_x, numberFormat.format(questions.toLong())
            )
            binding.answeredCorrectly.text = context.getString(
                R.string.x_value, numberFormat.format(correctAnswers.toLong())
            )
            binding.answeredTotal.text = context.getString(
                R.string.of_x, numberFormat.format(totalAnswers.toLong())
            )
            // This uses the same split into whole sixties and a remainder as avgTimeAnimator.
            binding.time.text =
                context.getString(R.string.time_format, avgTime / 60, avgTime % 60)
            binding.longestStreak.text = longestStreak.toString()
        }
    }

    fun setLongestStreakVisible(visible: Boolean) {
        binding.longestStreakGroup.isVisible = visible
    }

    /**
     * A null title hides the view, but the click listener is attached regardless.
     */
    fun setTitle(title: String?, buttonClickListener: View.OnClickListener) {
        binding.overallPerformance.isVisible = title != null
        binding.overallPerformance.text = title
        binding.overallPerformance.setOnClickListener(buttonClickListener)
    }

    /**
     * This method is public, so callers can replay the count-up with their own numbers.
     * longestStreak defaults to 0 when omitted.
     */
    fun startPerformanceSectionAnimations(
        correctAnswers: Int, totalAnswers: Int, questions: Int, avgTime: Int, longestStreak: Int = 0
    ) {
        val percentCorrect =
            if (totalAnswers != 0) (100.0f / totalAnswers * correctAnswers).roundToInt() else 0
        val animators = ArrayList<Animator>()
        animators.add(valueAnimator(binding.percentCorrect, R.string.value_percent, percentCorrect))
        animators.add(uniqueQuestionsAnsweredAnimator(totalAnswers, questions))
        animators.add(answeredCorrectAnimator(correctAnswers, totalAnswers))
        animators.add(avgTimeAnimator(avgTime))
        animators.add(valueAnimator(binding.longestStreak, R.string.x_value, longestStreak))
        // The ring runs its own animator, using ProgressRing's default animate flag, outside the
        // AnimatorSet below.
        binding.progressRing.setProgress(percentCorrect.toFloat())
        val animatorSet = AnimatorSet()
        // The set's interpolator and duration are applied to every child animator, so all counters
        // move in step.
        animatorSet.playTogether(animators)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration =
            resources.getInteger(R.integer.progress_animation_duration).toLong()
        animatorSet.start()
    }
}
