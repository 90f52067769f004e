/*
 * Drives RequestsActivity under Robolectric by typing into its TextInputLayouts, clicking submit
 * and answering the confirm dialog, calling Host.run after each action. A confirmed request must
 * reach a local GreenMail SMTP server as one mail with a fixed sender, recipient, subject and
 * body, then give the request_sent toast and open MainActivity. A declined request starts nothing,
 * a missing server gives request_failed, and empty required fields are flagged one at a time. Each
 * test calls open before it touches the activity.
 */
package com.velvivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.velvivio.Host;
import com.velvivio.R;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Session;

@RunWith(RobolectricTestRunner.class)
public class RequestsActivityTest {

    private RequestsActivity activity;

    @Test
    public void confirmedRequestIsMailedAndOpensTheMenu() throws Exception {
        // The host and port must match the session properties that open sets.
        GreenMail smtp = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            open();
            type(R.id.nameTextLayout, "Ada");
            type(R.id.cityTextLayout, "Lyon");
            type(R.id.songTextLayout, "Amber Coastline - Midnight Terrace");
            type(R.id.shoutOutTextLayout, "Hello");

            // Declining first must start nothing; the same filled form is then submitted again and
            // confirmed, so exactly one mail is expected.
            submitAndAnswer(DialogInterface.BUTTON_NEGATIVE);
            assertNull(shadowOf(activity).getNextStartedActivity());
            submitAndAnswer(DialogInterface.BUTTON_POSITIVE);

            smtp.waitForIncomingEmail(10000, 1);
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals(1, smtp.getReceivedMessages().length);
            assertEquals("requests@station.example", mail.getAllRecipients()[0].toString());
            assertEquals("noreply@sender.example", mail.getFrom()[0].toString());
            assertEquals("Song Request", mail.getSubject());
            // The body is compared with line ends normalised: CRLF becomes the platform separator
            // and outer whitespace is trimmed, so the check holds on any OS.
            String n = System.lineSeparator();
            assertEquals("Name : Ada" + n + "City/State : Lyon" + n + "Song : Amber Coastline - Midnight Terrace" + n
                    + "Shout-out : Hello", GreenMailUtil.getBody(mail).replace("\r\n", n).trim());
            Host.runUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.request_sent), ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            smtp.stop();
        }
    }

    @Test
    public void aRequestThatCannotBeSentIsNotShownAsSent() throws Exception {
        // No mail server listens this time.
        open();
        type(R.id.nameTextLayout, "Ada");
        type(R.id.cityTextLayout, "Lyon");
        type(R.id.songTextLayout, "Amber Coastline - Midnight Terrace");
        // Shout-out stays empty, yet submitAndAnswer still finds the confirm dialog, so that field
        // is not required.
        submitAndAnswer(DialogInterface.BUTTON_POSITIVE);
        Host.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheFirstEmptyRequiredFieldIsFlagged() {
        open();
        // Each submit flags only the first empty required field, in the order name, city, song,
        // and clears the error of a field that has since been filled.
        submit();
        assertEquals(activity.getString(R.string.name_error), error(R.id.nameTextLayout));
        assertNull(error(R.id.cityTextLayout));

        type(R.id.nameTextLayout, "Ada");
        submit();
        assertNull(error(R.id.nameTextLayout));
        assertEquals(activity.getString(R.string.city_error), error(R.id.cityTextLayout));
        assertNull(error(R.id.songTextLayout));

        type(R.id.cityTextLayout, "Lyon");
        submit();
        assertNull(error(R.id.cityTextLayout));
        assertEquals(activity.getString(R.string.song_error), error(R.id.songTextLayout));
        // No submit here passed validation, so no confirm dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void open() {
        // The first default session of the process is the one SendMail gets: it goes to the local
        // server. Its authenticator comes from the app's class loader, as SendMail's does.
        Properties local = new Properties();
        local.put("mail.smtp.host", "localhost");
        local.put("mail.smtp.port", "3025");
        Session.getDefaultInstance(local, new Authenticator() { });
        Host.install();
        activity = Robolectric.setupActivity(RequestsActivity.class);
    }

    private void type(int layout, String text) {
        ((TextInputLayout) activity.findViewById(layout)).getEditText().setText(text);
    }

    private String error(int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // getError is null when no error is set; converting to String lets it be compared with
        // getString results.
        return error == null ? null : error.toString();
    }

    private void submit() {
        activity.findViewById(R.id.submitButton).performClick();
        Host.run();
    }

    private void submitAndAnswer(int button) {
        submit();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        Host.run();
    }
}
