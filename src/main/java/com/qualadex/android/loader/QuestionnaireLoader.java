/*
 * Steps a questionnaire one question forward or back on a loader thread. The constructor takes the
 * starting questionnaire from the args bundle, then from the navigation item's extra bundle.
 * Failing both, it creates a new one for the navigation item's resource id, filled with the active
 * user's data. loadInBackground then moves to the previous or next question and finalizes the
 * questionnaire when no next question is available. It stores the result back in mQuestionnaire.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Questionnaire;

public class QuestionnaireLoader extends AsyncTaskLoader<Questionnaire> {
    private Questionnaire mQuestionnaire;

    public static final String ARGS_QUESTIONNAIRE = "args_questionnaire";
    public static final String ARGS_QUESTIONNAIRE_GO_BACK = "args_questionnaire_go_back";
    public static final String ARGS_INCLUDES_WELCOME = "args_includes_welcome";
    public static final String ARGS_CATALOG_PAGE = "args_catalog_page";

    /**
     * Direction of the step: true loads the previous question, false the next.
     */
    private boolean bGoBack;
    /**
     * When true, a questionnaire on its welcome screen is returned without stepping.
     */
    private boolean bIncludesWelcome;
    private CatalogPageAsset mCatalogPageAsset;

    private final NavigationItemAsset mNavigationItemAsset;

    /**
     * Read from the navigation item's extra bundle only when args were given, otherwise null; it
     * is passed on to finalizeQuestionnaire.
     */
    private String mType;

    public QuestionnaireLoader(@NonNull Context context,
                               @NonNull NavigationItemAsset navigationItemAsset,
                               @Nullable Bundle args) {
        super(context);

        Debug.v("args: %s", args);

        mNavigationItemAsset = navigationItemAsset;

        if (args != null) {
            mQuestionnaire = args.getParcelable(ARGS_QUESTIONNAIRE);
            bGoBack = args.getBoolean(ARGS_QUESTIONNAIRE_GO_BACK);
            bIncludesWelcome = args.getBoolean(ARGS_INCLUDES_WELCOME);
            mCatalogPageAsset = args.getParcelable(ARGS_CATALOG_PAGE);
            Bundle bundle = navigationItemAsset.getExtraBundle();
            mType = bundle.getString("key_type");
        }

        // Fallback order: the args questionnaire, then the one saved in the navigation item's
        // extra bundle, then a fresh one.
        if (mQuestionnaire == null) {
            Bundle bundle = navigationItemAsset.getExtraBundle();
            mQuestionnaire = bundle.getParcelable("args_extra_bundle_questionnaire");

            if (mQuestionnaire == null) {
                mQuestionnaire = new Questionnaire();
                // A fresh questionnaire takes the navigation item's resource id; mCatalogPageAsset
                // is still null here unless args supplied it.
                mQuestionnaire.setId(navigationItemAsset.getResourceId());

                // Set up a new questionnaire with the active user's data
                QuestionnaireHelper.setupQuestionnaireWithUserData(context, mQuestionnaire,
                        AssetHelper.loadUser(context, UserHelper.getActiveUser(context)), mCatalogPageAsset);
            }
        }

        Debug.v("type: %s, goBack: %b, bIncludesWelcome: %b, questionnaire: %s, mCatalogPageAsset: %s",
                mType, bGoBack, bIncludesWelcome, mQuestionnaire, mCatalogPageAsset);
    }

    @Override
    public Questionnaire loadInBackground() {
        Debug.v();

        Context context = getContext();

        // Stepping is skipped only when the welcome screen is included and the questionnaire is
        // currently on it.
        if (!bIncludesWelcome || !QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            Debug.v("Loading question data..");

            if (bGoBack) {
                mQuestionnaire = QuestionnaireHelper.getPreviousQuestion(context, mQuestionnaire);
            } else {
                mQuestionnaire = QuestionnaireHelper.getNextQuestion(context, mQuestionnaire);

                // Finalizing happens only on a forward step that finds no further question.
                if (!QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
                    mQuestionnaire = QuestionnaireHelper.finalizeQuestionnaire(context, mQuestionnaire, mType, mCatalogPageAsset);
                }
            }
        }

        Debug.v("questionnaire: %s", mQuestionnaire);
        return mQuestionnaire;
    }
}
