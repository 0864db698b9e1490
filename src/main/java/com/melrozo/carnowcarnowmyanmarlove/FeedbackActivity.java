/*
 * Lets the user type a message and sends it through a mail app. The subject and address come from
 * string resources, and the body comes from the text field.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/** The user writes a message, and send hands it to the mail app, addressed to feedback_email. */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupActionBar(getString(R.string.menu_report));

        final EditText message = (EditText) findViewById(R.id.feedbackMessage);
        findViewById(R.id.feedbackSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the choices to apps that handle mail
                // addresses.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                // The subject is the app name and feedback_subject joined by one space.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback_subject));
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                // A chooser titled with the send string lets the user pick the mail app each time.
                startActivity(Intent.createChooser(intent, getString(R.string.send)));
            }
        });
    }
}
