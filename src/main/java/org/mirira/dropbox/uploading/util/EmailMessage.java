/*
 * Static builders for upload notification email subjects and bodies. The initial and success
 * bodies are fixed HTML fragments broken with <br> tags. The fail, half-hour and finished notices
 * put the customer's email in front of a fixed phrase.
 */
package org.mirira.dropbox.uploading.util;

public class EmailMessage {

    public static String getUploadFailEmailMessage(String customerEmail) {
        // The Java literal \\( gives a single backslash, so for customer x the text reads "x
        // Failed to Slide \(SLIDE) upload file".
        return customerEmail + " Failed to Slide \\(SLIDE) upload file";
    }

    public static String getUploadHalfHourPassedMessage(String customerEmail) {
        // Two spaces follow the email here, while the fail and finished messages use one.
        return customerEmail + "  Uploading is passed 30 minutes!";
    }

    public static String getUploadHalfHourPassedSuccessMessage(String customerEmail) {
        return customerEmail + " Uploading is finished!";
    }


    /**
     * Subjects for the fail, half-hour and finished notices are just the customer's email.
     */
    public static String getUploadFailEmailSubject(String customerEmail) {
        return customerEmail;
    }

    public static String getUploadHalfHourPassedSubject(String customerEmail) {
        return customerEmail;
    }

    public static String getUploadHalfHourPassedSuccessSubject(String customerEmail) {
        return customerEmail;
    }

    /**
     * The line breaks render only when the mail is sent as HTML, because they are <br> tags; no
     * customer data is inserted.
     */
    public static String getUploadInitialEmailMessage() {
        return "Hello,<br><br>Thank you for using our App.<br><br>Your uploading has been initiated. You will receive a confirmation email once we receive your presentation request.<br><br>Warm Regards,<br>DeckStudio";
    }

    public static String getUploadInitialEmailSubject() {
        return "DeckStudio Design Service Request";
    }


    public static String getUploadSuccessEmailMessage() {

        // The \n after each <br> shapes only the raw source; an HTML client takes its breaks from
        // the <br> tags.
        String message = "Hello,<br><br>\n" +
                "Thanks for choosing <b>DeckStudio App</b> to design your presentation!<br><br>\n";

        message += "Our team of professional designers will get started on reviewing your content right away (if they haven't already). We will get in touch with you if we need any clarification or input from your side.<br><br>\n" +
                "While we work on your presentation, we would like you to check out our <a href=\"https://www.deckstudio.example/\">awesome collection</a> (over 200,000 designs) of high quality, professionally designed PowerPoint Templates and Diagrams. They might come in handy for your next presentation!<br><br>\n" +
                "\n" +
                "Warm Regards,<br>\n" +
                "DeckStudio";

        return message;
    }

    public static String getUploadSuccessEmailSubject() {
        return "Thanks! We have received your request.";
    }
}
