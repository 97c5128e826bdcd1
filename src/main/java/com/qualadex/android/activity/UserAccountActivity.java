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
import com.qualadex.android.model.UserAsset;

import java.util.concurrent.Executors;

/**
 * The user's account: signing in (user action 100) with an e-mail and a password; it ends with
 * RESULT_OK once the user is signed in.
 */
public class UserAccountActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_user_account;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = findViewById(R.id.message);
        String text = getIntent().getStringExtra(FragmentFactory.KEY_MESSAGE);
        message.setText(text);
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        findViewById(R.id.sign_in).setOnClickListener(v -> signIn());
    }

    private void signIn() {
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
        signIn.setEnabled(false);
        Executors.newSingleThreadExecutor().execute(() -> {
            UserAsset userAsset = UserHelper.signIn(getApplicationContext(), email, password);
            runOnUiThread(() -> {
                signIn.setEnabled(true);
                if (userAsset != null) {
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
