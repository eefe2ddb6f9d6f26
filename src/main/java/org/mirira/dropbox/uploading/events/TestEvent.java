/*
 * Carries one message string, fixed at construction because nothing reassigns it, and read back
 * through its getter.
 */
package org.mirira.dropbox.uploading.events;

public class TestEvent {

    private String mMessage;

    public TestEvent(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
