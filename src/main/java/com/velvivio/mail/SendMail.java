package com.velvivio.mail;

import android.os.AsyncTask;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one message on a background thread. Pass recipient, subject and body in that order; fewer
 * than three arguments throws before any connection is made. The result is true once the message
 * is sent and false when sending fails.
 */
public class SendMail extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        String toEmail = params[0];
        String subject = params[1];
        String body = params[2];

        Properties props = new Properties();
        props.put("mail.smtp.host", MailConfig.SMTP_HOST);
        props.put("mail.smtp.socketFactory.port", MailConfig.SMTP_PORT);
        // Wraps the socket in TLS before any SMTP traffic, as port 465 requires.
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", MailConfig.SMTP_PORT);

        // The first call in the process creates the shared default session; later calls return
        // that one and ignore these properties.
        Session session = Session.getDefaultInstance(props,
                new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(MailConfig.EMAIL, MailConfig.PASSWORD);
                    }
                });

        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(MailConfig.EMAIL));
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
            message.setSubject(subject);
            message.setText(body);

            Transport.send(message);
        } catch (MessagingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
