package com.teldabex.android;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Robolectric's native ImageDecoder gives no decoder for a file descriptor, so ImageView.setImageURI
 * of a picked or cropped file fails on the host; this decodes the same file with BitmapFactory.
 */
@Implements(ImageView.class)
public class FileUriImageView extends ShadowView {
    @RealObject
    private ImageView realImageView;

    @Implementation
    protected void setImageURI(Uri uri) {
        // Uri.getPath of a file URI is the file path; a null URI, or a file BitmapFactory cannot
        // decode, leaves the view with no bitmap.
        realImageView.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
    }
}
