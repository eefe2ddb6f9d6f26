/*
 * Stores the list of content items and the target zip file path given to the constructor in
 * private fields.
 */
package org.mirira.dropbox.uploading.util;

import java.util.List;

import org.mirira.dropbox.uploading.model.ContentModel;

public class Compress {

    private static final int BUFFER = 2048;
    private List<ContentModel> _files;
    private String _zipFile;

    public Compress(List<ContentModel> files, String zipFile) {
        _files = files;
        _zipFile = zipFile;
    }

    public void zip() {
    }
}
