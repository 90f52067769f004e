/*
 * Collects a song request from four text fields and mails it to the station after the user
 * confirms. Clicks on all four buttons arrive at one onClick handler and are told apart by view
 * id. The submit path first runs validateRequest, then shows a yes/no dialog. On yes,
 * formatRequest builds the mail body, a SendMail task is started, and the app goes back to
 * MainActivity without waiting for the result. The other three buttons just open the menu, player
 * or archive screen.
 */
package com.velvivio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvivio.R;
import com.velvivio.mail.SendMail;

public class RequestsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Recipient and subject are fixed for every request; only the body from formatRequest changes.
     */
    private static final String REQUEST_SUBJECT = "Song Request";
    private static final String REQUEST_EMAIL = "requests@station.example";

    /**
     * Name, city and song are required by validateRequest; the shout-out is optional and is only
     * read when the body is built.
     */
    private TextInputLayout nameTextLayout;
    private TextInputLayout cityTextLayout;
    private TextInputLayout songTextLayout;
    private TextInputLayout shoutOutTextLayout;

    private Button menuButton;
    private Button radioButton;
    private Button archiveButton;
    private Button submitButton;
    private boolean mailSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, or they cannot find
        // these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);

        nameTextLayout = findViewById(R.id.nameTextLayout);
        cityTextLayout = findViewById(R.id.cityTextLayout);
        songTextLayout = findViewById(R.id.songTextLayout);
        shoutOutTextLayout = findViewById(R.id.shoutOutTextLayout);

        menuButton = findViewById(R.id.menuButton);
        // All four buttons share this activity as their listener, so each new button also needs a
        // branch in onClick.
        menuButton.setOnClickListener(this);
        radioButton = findViewById(R.id.radioButton);
        radioButton.setOnClickListener(this);
        archiveButton = findViewById(R.id.archiveButton);
        archiveButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click gives haptic feedback before it is routed, including clicks on submit that
        // then fail validation.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        if (view.getId() == R.id.submitButton) {
            // When validation fails, no dialog opens; the error text is already shown on the first
            // empty field.
            if (validateRequest()) {
                new AlertDialog.Builder(RequestsActivity.this)
                        .setMessage(R.string.confirm_request)
                        .setIcon(R.drawable.ic_launcher_round)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The anonymous subclass only overrides onPostExecute, and
                                        // sent chooses between the success and failure toast. The
                                        // application context is used because this screen has
                                        // already opened the menu by the time the result arrives.
                                        SendMail mail = new SendMail() {
                                            @Override
                                            protected void onPostExecute(Boolean sent) {
                                                Toast.makeText(getApplicationContext(), getString(sent
                                                        ? R.string.request_sent : R.string.request_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        };
                                        // SendMail receives its values in this order: recipient,
                                        // subject, body.
                                        String[] details = {REQUEST_EMAIL, REQUEST_SUBJECT, formatRequest()};
                                        mail.execute(details);
                                        // The move to the menu does not wait for the result; the
                                        // toast tells it once the mail is sent or has failed.
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        } else if (view.getId() == R.id.menuButton) {
            // Each navigation button starts its screen without finishing this one, so back returns
            // here.
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.radioButton) {
            Intent i = new Intent(this, PlayerActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.archiveButton) {
            Intent i = new Intent(this, ArchivesActivity.class);
            startActivity(i);
        }
    }

    private boolean validateRequest() {
        // Old errors are cleared first, so a field the user has since filled no longer shows its
        // message on the next try.
        nameTextLayout.setErrorEnabled(false);
        cityTextLayout.setErrorEnabled(false);
        songTextLayout.setErrorEnabled(false);

        boolean valid = true;

        // Because this is an else-if chain, only the first empty field in the order name, city,
        // song is marked. With name and song both empty, only name gets an error. A field holding
        // only spaces counts as filled.
        if (nameTextLayout.getEditText().getText().toString().equals("")) {
            nameTextLayout.setError(getString(R.string.name_error));
            valid = false;
        } else if (cityTextLayout.getEditText().getText().toString().equals("")) {
            cityTextLayout.setError(getString(R.string.city_error));
            valid = false;
        } else if (songTextLayout.getEditText().getText().toString().equals("")) {
            songTextLayout.setError(getString(R.string.song_error));
            valid = false;
        }

        return valid;
    }

    /**
     * Builds four labeled lines, each ending with the platform line separator. A layout without an
     * EditText adds an empty value instead of failing.
     */
    private String formatRequest() {
        EditText nameEditText = nameTextLayout.getEditText();
        EditText cityEditText = cityTextLayout.getEditText();
        EditText songEditText = songTextLayout.getEditText();
        EditText shoutOutEditText = shoutOutTextLayout.getEditText();

        String name = nameEditText != null ? nameEditText.getText().toString() : "";
        String city = cityEditText != null ? cityEditText.getText().toString() : "";
        String song = songEditText != null ? songEditText.getText().toString() : "";
        String shoutOut = shoutOutEditText != null ? shoutOutEditText.getText().toString() : "";

        StringBuilder request = new StringBuilder();
        // With name "A", city "B", song "C" and no shout-out on a device whose separator is "\n",
        // the result is "Name : A\nCity/State : B\nSong : C\nShout-out : \n".
        request.append("Name : ").append(name);
        request.append(System.getProperty("line.separator"));
        request.append("City/State : ").append(city);
        request.append(System.getProperty("line.separator"));
        request.append("Song : ").append(song);
        request.append(System.getProperty("line.separator"));
        request.append("Shout-out : ").append(shoutOut);
        request.append(System.getProperty("line.separator"));

        return request.toString();
    }
}
