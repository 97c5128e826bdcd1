/*
 * Lets the user edit their first name in a single text field and saves it when the keyboard's Done
 * action fires or when the field loses focus. On creation the field is filled from userAsset,
 * given focus, the keyboard is shown, and the cursor is posted to the end of the text. A save
 * sends a PUT request through NetworkClient and then writes the new name into the shared userAsset
 * and persists it with AssetHelper. Both save triggers go through processUpdateName, whose
 * comparison against userAsset.firstName keeps one edit from being sent twice.
 */
package com.qualadex.android.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.annotation.Api
import com.qualadex.android.databinding.FragmentEditNameProfileBinding
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.network.NetworkClient

class ProfileNameEditFragment : ProfileBaseFragment<FragmentEditNameProfileBinding>(FragmentEditNameProfileBinding::inflate) {

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileNameEditFragment().withNavigationArgs(navigationItemAsset)
        }
    }

    /*
     * Helpers
     */

    private fun processUpdateName() {
        // Clearing focus first matters: if the field was focused, the focus listener runs
        // processUpdateName again at once. That nested call sends the request and updates
        // userAsset, so when control returns here the text equals firstName and this outer call
        // stops at the no-change check.
        Debug.v()

        // Remove focus
        binding.textInputEditText.clearFocus()

        // Check inputText
        val inputText = binding.textInputEditText.text.toString()
        Debug.v("inputText: %s", inputText)
        // The stored name is the baseline, so pressing Done or leaving the field without editing
        // sends no request.
        if (inputText == userAsset.firstName) {
            // No change
            Debug.v("no change")
            return
        }

        // Update through NetworkClient
        Debug.v("Updating name")
        // The new name goes in the query string, not a body; for example "Ann Lee" is encoded as
        // "Ann%20Lee" and appended after the path read from the Api annotation on UserAsset.
        NetworkClient.Builder(activityContext)
            .method(NetworkClient.Method.PUT)
            .userAsset(userAsset)
            .url(
                String.format(
                    "%s?user.first_name=%s",
                    "https://api.example/api/v3/" + UserAsset::class.java.getAnnotation(Api::class.java)?.path,
                    Uri.encode(inputText)
                )
            )
            .buildAndExecute()

        // Update the current userAsset
        userAsset.firstName = inputText
        // The local copy is updated right after the request is built and executed, without waiting
        // on its result, so later comparisons use the new name.
        AssetHelper.saveUser(activityContext, userAsset)
    }

    fun hideKeyboard(editText: EditText) {
        Debug.v()

        val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showKeyboard() {
        Debug.v()

        val inputMethodManager = activityContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(
            binding.textInputEditText,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    fun updateNameView() {
        binding.textInputEditText.setText(userAsset.firstName ?: "")
    }

    /*
     * Overrides
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Debug.v()

        updateNameView()

        binding.textInputEditText.apply {
            requestFocus()
            // Returning true for Done consumes the action; other actions return false and keep
            // their default handling.
            setOnEditorActionListener { textView: TextView, actionId: Int, _: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Debug.v()

                    // Update Name
                    processUpdateName()

                    // Hide keyboard
                    hideKeyboard(binding.textInputEditText)

                    true
                } else {
                    false
                }
            }
            // Leaving the field, for example by tapping elsewhere, also saves, not only the Done
            // action.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    Debug.v()
                    processUpdateName()
                }
            }
        }

        // Show keyboard
        showKeyboard()

        // Move the cursor to the end of the text
        binding.textInputEditText.post {
            // Posted so the selection runs after the text set above is in place; a null text falls
            // back to position 0.
            binding.textInputEditText.setSelection(
                binding.textInputEditText.text?.length ?: 0
            )
        }
    }

    override fun updateViews() {
        Debug.v()

        updateNameView()
    }
}
