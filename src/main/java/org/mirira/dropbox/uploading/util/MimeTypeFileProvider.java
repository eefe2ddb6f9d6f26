package org.mirira.dropbox.uploading.util;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * FileProvider that, when the mime type resolves to "application/octet-stream",
 * reads the image headers of the file to determine the actual image mime type.
 */


public class MimeTypeFileProvider extends FileProvider {

    //default to using the image header parser.
    private ImageHeaderParser mImageHeaderParser = new DefaultImageHeaderParser();

    /**
     * Only octet-stream results are re-checked; any other type from FileProvider is returned
     * unchanged.
     */
    @Override
    public String getType(Uri uri) {
        String type = super.getType(uri);


        //if the mime type is default, try to read the type from the image headers;
        if (TextUtils.equals(type, "application/octet-stream")) {

            //open the file descriptor for the given file.  Try with resources means we don't have to worry about closing the resource.
            try (ParcelFileDescriptor descriptor = openFile(uri, "r")) {
                // Without a descriptor the original type is kept.
                if (descriptor == null) return type;


                try (FileInputStream fis = new FileInputStream(descriptor.getFileDescriptor())) {

                    //read the type from the image headers.
                    ImageHeaderParser.ImageType mimeType = mImageHeaderParser.getType(fis);
                    // Unrecognized image types leave the octet-stream type in place.
                    type = getTypeFromImageType(mimeType, type);
                } catch (IOException e) {
                    // On read errors the octet-stream type is returned.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return type;
    }

    /**
     * Get the mime type associated with the given image type.
     *
     * @param type        the returned image type from the image headers.
     * @param defaultType the type to return for unrecognized image types.
     * @return the mime type associated with the image type's extension, or defaultType if the image type is not recognized.
     */
    private static String getTypeFromImageType(ImageHeaderParser.ImageType type, String defaultType) {
        String extension;
        // PNG_A and WEBP_A are the alpha variants and map to the same extension as their plain
        // forms.
        switch (type) {
            case GIF:
                extension = "gif";
                break;
            case JPEG:
                extension = "jpg";
                break;
            case PNG:
            case PNG_A:
                extension = "png";
                break;
            case WEBP_A:
            case WEBP:
                extension = "webp";
                break;

            default:
                return defaultType;
        }

        // Looks up the MIME type by extension, for example "png" gives image/png.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

    }
}
