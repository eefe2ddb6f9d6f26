/*
 * Sends one HTML mail on a background thread. doInBackground gets an addressed message from
 * newMessage, sets a UTF-8 HTML body and passes it to Transport.send. A MessagingException is
 * logged and turned into false. newMessage is shared with the attachment sender, so both use the
 * same SMTP settings and account.
 */
package org.mirira.dropbox.uploading.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.mirira.dropbox.uploading.BuildConfig;

/**
 * Sends one HTML mail from the app's account, off the main thread. The SMTP server is
 * smtp.gmail.com:587 unless the system properties mail.smtp.host and mail.smtp.port say otherwise.
 */
public class SendingEmailTread extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SendingEmailTread";

    private final String message;
    private final String subject;
    private final String toEmail;

    public SendingEmailTread(Context context, String message, String subject, String toEmail) {
        this.message = message;
        this.subject = subject;
        this.toEmail = toEmail;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MimeMessage mail = newMessage(toEmail, subject);
            mail.setContent(message, "text/html; charset=utf-8");
            Transport.send(mail);
            return true;
        } catch (MessagingException e) {
            Log.e(TAG, "Sending mail to " + toEmail + " failed", e);
            return false;
        }
    }

    /**
     * A message from the app's account to toEmail, in a session with the SMTP settings.
     */
    static MimeMessage newMessage(String toEmail, String subject) throws MessagingException {
        Properties props = new Properties();
        // The system properties are read on every call, so setting mail.smtp.host and
        // mail.smtp.port before a send redirects it, for example to a local server.
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        // With auth on, the session asks the Authenticator below for the account. starttls.enable
        // upgrades the plain connection to TLS before logging in.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // getInstance builds a fresh session on each call rather than the shared default one, so
        // changed properties take effect.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(BuildConfig.EMAIL_ID, BuildConfig.EMAIL_PASSWORD);
            }
        });
        MimeMessage mail = new MimeMessage(session);
        mail.setFrom(new InternetAddress(BuildConfig.EMAIL_ID));
        // InternetAddress.parse accepts a comma-separated list, so toEmail may name several
        // recipients. A malformed address throws AddressException, which is a MessagingException.
        mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail));
        mail.setSubject(subject);
        return mail;
    }
}
