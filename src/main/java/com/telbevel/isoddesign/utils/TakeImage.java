/*
 * Lets a fragment get an image from the camera or the gallery, and writes JPEG copies into the
 * app's external Pictures directory. The camera path first creates a temp file, keeps its path in
 * mCurrentPhotoPath, and hands a FileProvider Uri to the camera. Results reach the fragment's
 * onActivityResult with request code 0 for the camera and 1 for the gallery.
 * saveTempImage(Fragment) must run after a camera capture, because it decodes mCurrentPhotoPath
 * and recompresses it into a new file.
 */
package com.telbevel.isoddesign.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.telbevel.isoddesign.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakeImage {

    public String mCurrentPhotoPath;

    public void takeImage(final Fragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.take_image);
        builder.setItems(new String[]{fragment.getString(R.string.camera), fragment.getString(R.string.gallery)}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index in the two-item array: 0 opens the camera and any
                // other index opens the gallery.
                if (which == 0)
                    dispatchTakePictureIntent(fragment);
                else
                    dispatchTakePictureFromGalleryIntent(fragment);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * No EXTRA_OUTPUT is set, so the camera returns only a small bitmap in the result extras. It
     * shares request code 0 with full-size capture.
     */
    public void dispatchTakePictureThumbNailIntent(Fragment fragment) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(takePictureIntent, 0);
        }
    }

    public void dispatchTakePictureIntent(Fragment fragment) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = null;
            try {
                // If the file cannot be created, photoFile stays null and nothing is launched,
                // with no message to the user.
                photoFile = createImageFile(fragment);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover storageDir. Any exception from this or the launch is swallowed, and the
                // camera does not open.
                Uri photoURI = FileProvider.getUriForFile(fragment.getContext(), "com.telbevel.isoddesign.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                fragment.startActivityForResult(takePictureIntent, 0);
                } catch (Exception e) {
                }
            }

        } else
            Log.d("TakePicture", "resolveActivity null");
    }

    public void dispatchTakePictureFromGalleryIntent(Fragment fragment) {
        Intent takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        takePictureIntent.setType("image/*");
        // Ensure that there's an activity to handle the intent
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            // Gallery results carry a content Uri in the result data; mCurrentPhotoPath is not
            // touched.
            fragment.startActivityForResult(takePictureIntent, 1);
        } else
            Log.d("TakePicture", "Gallery resolveActivity null");
    }

    public File createImageFile(Fragment fragment) throws IOException {

        // The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp plus "_". createTempFile adds random
        // digits before ".jpg", so two calls in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This directory is private to the app. If external storage is unavailable it can be null,
        // and createTempFile then falls back to the system temp directory.
        File storageDir = fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);

        // Overwritten on every call, including the one inside saveTempImage, so after saving it
        // points at the saved copy rather than the camera's file.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public String saveTempImage(Bitmap inImage, Fragment fragment) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG quality 50 is applied while the whole encoded image is still in memory, before any
        // file exists.
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        try {
            File file = createImageFile(fragment);
            // Closed even when writing fails.
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(bytes.toByteArray());
            }
            // Makes the new file visible to media apps; the null callback means completion is not
            // awaited.
            MediaScannerConnection.scanFile(fragment.getContext(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);

            Log.d("TAG", "File Saved::--->" + file.getAbsolutePath());

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Callers must treat an empty string as failure, whether from I/O or from running out of
        // memory on a large bitmap.
        return "";
    }

    public String saveTempImage(Fragment fragment) {
        // mCurrentPhotoPath must point to a decodable image, so a capture must have finished
        // first.
        return saveTempImage(getBitmapFromPhotoPath(), fragment);
    }

    private Bitmap getBitmapFromPhotoPath() {
        return BitmapFactory.decodeFile(mCurrentPhotoPath);
    }
}
