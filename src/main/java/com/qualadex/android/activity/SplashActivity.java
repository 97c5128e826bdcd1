package com.qualadex.android.activity;

import android.content.Intent;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.assistant.Mira;
import com.qualadex.android.sync.SyncUtils;

/**
 * The launcher: signs the user in if no one is, gets the content on the first start (the upgrading
 * dialog shows meanwhile, and this screen starts afresh when it ends), starts the assistant, then
 * opens the home screen.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Content is asked for once a process, so a failed sync does not start over without end.
     */
    private static boolean sContentRequested;

    private boolean mSigningIn;

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 0 means no one is signed in.
        if (UserHelper.getActiveUser(this) == 0) {
            // onResume runs again when the sign-in screen returns. The flag keeps a second sign-in
            // screen from starting while one is open.
            if (!mSigningIn) {
                mSigningIn = true;
                FragmentFactory.startUserAccountActivityForResults(this, getIntent(), null, null,
                        FragmentFactory.USER_ACTION_SIGN_IN);
            }
        } else if (AssetHelper.loadNavigationItems(this, "home").isEmpty() && !sContentRequested) {
            sContentRequested = true;
            SyncUtils.syncContent();
        } else if (!isUpdateInProgress()) {
            Mira.Companion.initialize(this);
            Mira.Companion.scheduleAssistantWorker(getApplicationContext());
            FragmentFactory.startHomeActivity(this, new Intent(), null, null);
            // Finished so that back from the home screen does not land here.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FragmentFactory.REQUEST_CODE_USER_ACCOUNT) {
            // Cleared whatever the result, so the next onResume asks for sign-in again if still no
            // one is signed in.
            mSigningIn = false;
        }
    }
}
