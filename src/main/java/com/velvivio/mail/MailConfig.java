/*
 * Sender address, login password, SMTP host and SSL port that SendMail uses to connect,
 * authenticate and fill in From.
 */
package com.velvivio.mail;

class MailConfig {
    static final String EMAIL = "noreply@sender.example";
    static final String PASSWORD = "YOUR_SMTP_PASSWORD";
    static final String SMTP_HOST = "smtp.sender.example";
    static final int SMTP_PORT = 465;
}
