/*
 * Shows either the account's profile or a sign-in form, depending on the navigation item carried
 * in the intent. The layout is chosen with the same check. The profile path only places
 * ProfileFragment in R.id.screen. The sign-in path runs UserHelper.signIn on a worker thread, then
 * returns to the UI thread to finish with RESULT_OK or to show an error.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.ProfileFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.concurrent.Executors;

/**
 * The user's account: signing in (user action 100) with an e-mail and a password, which ends with
 * RESULT_OK once the user is signed in; or the profile (user action 106) and its screens.
 */
public class UserAccountActivity extends BaseActivity {

    public static final int USER_ACTION_PROFILE = 106;

    /**
     * isProfile reads only the intent, so this and onCreate agree on which layout's views exist.
     */
    @Override
    public int getContentView() {
        return isProfile() ? R.layout.activity_profile : R.layout.activity_user_account;
    }

    /**
     * Any missing piece gives false, and so does an item without a user action (getInt reads 0);
     * the sign-in form then shows. These missing pieces are the bundle under key_intent_extra and
     * the item inside it.
     */
    private boolean isProfile() {
        Bundle extras = getIntent().getBundleExtra("key_intent_extra");
        NavigationItemAsset navigationItemAsset = extras == null ? null : extras.getParcelable("key_navigation_item_asset");
        return navigationItemAsset != null
                && navigationItemAsset.getExtraBundle().getInt(FragmentFactory.KEY_USER_ACTION) == USER_ACTION_PROFILE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isProfile()) {
            // On recreation the fragment manager restores the profile fragment itself, so adding
            // it again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.screen, ProfileFragment.newInstance(mNavigationItemAsset))
                        .addToBackStack(null)
                        .commit();
            }
            // The profile layout has none of the sign-in views, so the lookups below must not run.
            return;
        }
        TextView message = findViewById(R.id.message);
        String text = getIntent().getStringExtra(FragmentFactory.KEY_MESSAGE);
        message.setText(text);
        // Hidden when the intent has no message, so no empty gap shows above the form.
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        findViewById(R.id.sign_in).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // Only the e-mail is trimmed; the password is taken exactly as typed.
        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        TextView error = findViewById(R.id.error);
        Button signIn = findViewById(R.id.sign_in);
        if (email.isEmpty() || password.isEmpty()) {
            error.setText(R.string.sign_in_enter_email_and_password);
            error.setVisibility(View.VISIBLE);
            return;
        }
        error.setVisibility(View.GONE);
        // Disabled while the request runs so repeat taps start no further sign-ins; re-enabled
        // whichever way it ends.
        signIn.setEnabled(false);
        // The sign-in runs off the main thread, and its result (null on failure) comes back
        // through runOnUiThread, the only thread that may change views.
        Executors.newSingleThreadExecutor().execute(() -> {
            UserAsset userAsset = UserHelper.signIn(getApplicationContext(), email, password);
            runOnUiThread(() -> {
                signIn.setEnabled(true);
                if (userAsset != null) {
                    // Tells the activity that started this one for a result that a user is now
                    // signed in.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    error.setText(R.string.sign_in_failed);
                    error.setVisibility(View.VISIBLE);
                }
            });
        });
    }
}
