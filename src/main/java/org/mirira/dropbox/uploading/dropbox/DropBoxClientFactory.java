/*
 * Keeps one lazily built Dropbox client in a static field. init must run before getClient, which
 * otherwise throws IllegalStateException.
 */
package org.mirira.dropbox.uploading.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

import org.mirira.dropbox.uploading.BuildConfig;

/**
 * Holds the one Dropbox client, made from the access token by init.
 */
public class DropBoxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        // Later init calls are ignored even with another token, so the first token stays in use
        // for the process.
        if (sDbxClient == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(
                    BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME).build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
