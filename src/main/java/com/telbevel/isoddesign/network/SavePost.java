package com.telbevel.isoddesign.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.telbevel.isoddesign.interfaces.I_MyAPI;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Uploads the file at imagePath as the multipart part "image" to the URL given as the first
 * execute argument. On success, the first response line goes to MyAPI.getFileUploadResponse on the
 * UI thread.
 */
public class SavePost extends AsyncTask<String, Void, Boolean> {

    ProgressDialog progressDialog;
    String message, output;

    public I_MyAPI i_myAPI;
    public String imagePath;
    public AppCompatActivity activity;

    public SavePost(String path, AppCompatActivity act, I_MyAPI myAPI) {
        imagePath = path;
        activity = act;
        i_myAPI = myAPI;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Non-cancelable, so the activity is blocked until onPostExecute dismisses it, whether or
        // not the upload worked.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Uploading...");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progressDialog.dismiss();
        if (aBoolean) {

            // Only reached when the image was added and finish() returned; on any failure i_myAPI
            // is never called.
            MyAPI.getFileUploadResponse(output, i_myAPI);
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String charset = "utf-8";
        String requestURL = strings[0];
        MultipartUtility multipart;
        try {
            multipart = new MultipartUtility(requestURL, charset, MyAPI.userInf().authToken);
            try {

                multipart.addFilePart("image", new File(imagePath));
                multipart.addHeaderField("Authorization", MyAPI.userInf().authToken);
            } catch (IOException ex) {
                Log.e("Error", ex.getMessage() != null ? ex.getMessage() : "Some problem");
                ex.printStackTrace();
                // Without its image the upload has failed, so nothing is sent or reported.
                return false;
            }
            try {
                List<String> response = multipart.finish();
                // Only the first line of the response is kept.
                output = response.get(0);
                Log.e("Response", output);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage() != null ? e.getMessage() : "Some problem");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error", e.getMessage() != null ? e.getMessage() : "Some problem");
        }
        return false;
    }
}
