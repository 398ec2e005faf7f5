/*
 * Form screen where the user enters an email address and a problem description and sends them,
 * together with the project id from the launching intent, to the report API. The email field is
 * prefilled with the last address that was sent, and both fields are kept across recreation
 * through the saved-instance bundle. sendProblemReport validates the input locally before any
 * network call and remembers the address. On success it shows a thanks message whose callback
 * closes the screen.
 */
package com.allalin.twixlreader.controllers.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseFormActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXReportAProblemAPITask;
import com.allalin.twixlreader.shared.kits.TWXMailKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.form.TWXFormButton;
import com.allalin.twixlreader.views.form.TWXFormEditText;
import com.allalin.twixlreader.views.form.TWXFormEmailEditText;

public final class TWXReportAProblemActivity extends TWXBaseFormActivity {

    /**
     * Its text is validated on send and stored in preferences as the address to prefill next time.
     */
    private TWXFormEmailEditText emailAddressView;
    private TWXFormEditText problemDescriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be null when the extra is absent; the same extra is read again from the intent when
        // sending.
        String projectId = getIntent().getStringExtra("projectId");

        setBarTitle(R.string.report_a_problem_title);
        configureWithProjectId(projectId);

        // Your Email
        addHeader(R.string.report_a_problem_your_email);

        this.emailAddressView = new TWXFormEmailEditText(this, "");
        addView(this.emailAddressView);

        // Enter problem description
        addHeader(R.string.report_a_problem_enter_problem_description);

        this.problemDescriptionView = new TWXFormEditText(this, "");
        // These three calls together turn the field into a five-line, multi-line text area instead
        // of a single-line box.
        this.problemDescriptionView.setSingleLine(false);
        this.problemDescriptionView.setLines(5);
        this.problemDescriptionView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addView(this.problemDescriptionView);

        addSpacer();

        // Send button
        TWXFormButton sendButton = new TWXFormButton(this, R.string.report_a_problem_report_button_title);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String emailAddress = emailAddressView.getText().toString();
                String problemDescription = problemDescriptionView.getText().toString();
                sendProblemReport(emailAddress, problemDescription);
            }
        });
        addView(sendButton);

        addSpacer();

        // Get last submitted email address
        String previousEmailAddress = TWXPreferences.lastReportAProblemEmail(context);
        // Prefills only when an address was stored before; restored bundle text applied below
        // replaces it.
        if (!TextUtils.isEmpty(previousEmailAddress)) {
            emailAddressView.setText(previousEmailAddress);
        }

        // Restore state if bundle isn't empty (for example device rotation)
        if (savedInstanceState != null) {
            // Saved text wins over the stored address because it is applied afterwards.
            CharSequence savedEmailAddress = savedInstanceState.getCharSequence("emailAddress");
            this.emailAddressView.setText(savedEmailAddress);

            CharSequence savedProblemDescription = savedInstanceState.getCharSequence("problemDescription");
            this.problemDescriptionView.setText(savedProblemDescription);
        }

        // Runs last so the focus choice sees the final prefilled or restored email text.
        actionResetForm();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putCharSequence("emailAddress", this.emailAddressView.getText());
        outState.putCharSequence("problemDescription", this.problemDescriptionView.getText());
    }

    /**
     * Only the email field is tested, so the description gets focus whenever an email is present,
     * even if the description is already filled.
     */
    private void actionResetForm() {
        // Focus the first empty view
        if (TextUtils.isEmpty(this.emailAddressView.getText())) {
            this.emailAddressView.focus();
        } else {
            this.problemDescriptionView.focus();
        }
    }

    /**
     * Checks run in a fixed order: empty email, malformed email via TWXMailKit.isValidEmail, then
     * empty description. The first failure shows its alert and returns, so no request is sent and
     * the address is not saved.
     */
    private void sendProblemReport(final String emailAddress, String problemDescription) {
        // Email address
        // ---------------

        if (TextUtils.isEmpty(emailAddress))
        {
            TWXAlerter.showError(R.string.report_a_problem_error_email_address_empty, context);
            return;
        }

        if (!TWXMailKit.isValidEmail(emailAddress)) {
            TWXAlerter.showError(R.string.report_a_problem_error_email_address_invalid, context);
            return;
        }

        // Problem description
        // -------------------

        if (TextUtils.isEmpty(problemDescription)) {
            TWXAlerter.showError(R.string.report_a_problem_error_description_empty, context);
            return;
        }

        // Send report
        // -----------

        TWXLogger.info("Reporting a problem: " + emailAddress);

        // Save email address
        TWXPreferences.setLastReportAProblemEmail(emailAddress, context);

        // The address was stored just above, before the request, so it is prefilled next time even
        // if sending fails.
        TWXProgressHUD.showMessage(R.string.report_a_problem_sending_report, context);
        // The project id is read from the intent again rather than kept from onCreate.
        TWXReportAProblemAPITask.reportAProblem(emailAddress, problemDescription,
                getIntent().getStringExtra("projectId"),
                context, new TWXCallbackCompletion() {
                    @Override
                    public void complete(String error) {
                        // The HUD is removed before either outcome is shown.
                        TWXProgressHUD.dismiss();
                         // Any non-empty error string counts as failure; the form stays open with
                         // its text so the user can try again.
                         if (!TextUtils.isEmpty(error)) {
                            TWXAlerter.showError(error, context, null);
                        } else {
                            // finish runs only from the message's callback, so the screen closes
                            // only once that callback fires.
                            TWXAlerter.showMessage(R.string.report_a_problem_thanks, context, new TWXCallback() {
                                @Override
                                public void callback() {
                                    finish();
                                }
                            });
                        }
                    }
                });
    }
}
