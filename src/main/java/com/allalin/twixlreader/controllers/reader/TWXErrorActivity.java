package com.allalin.twixlreader.controllers.reader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

/**
 * Shows why the app failed to start (extra "errorMessage", may be null). It is a plain
 * AppCompatActivity, because the startup that failed is what TWXBaseActivity relies on.
 */
public final class TWXErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String errorMessage = getIntent().getStringExtra("errorMessage");
        // An empty button label leaves the button out.
        setContentView(new TWXErrorWithButtonView(this, TWXTranslationKit.translate(this, R.string.error_view_title), errorMessage, "", null));
    }
}
