/*
 * Collects feedback on an existing device request: a message and one image. The image button asks
 * MainActivity for permissions, and the granted callback starts a pick through TakeImage.
 * onActivityResult then saves and uploads the result, and the upload's image ID and preview are
 * kept. Submit needs both a message and an uploaded image ID, then sends them with the request ID
 * given to init.
 */
package com.telbevel.isoddesign.fragments;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.telbevel.isoddesign.GlideApp;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.activities.MainActivity;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.interfaces.IOnCallBack;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.Images;
import com.telbevel.isoddesign.models.response.ResponseBasic;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.TakeImage;
import com.telbevel.isoddesign.utils.Utils;

import java.io.IOException;

public class RequestFeedbackFragment extends Fragment implements View.OnClickListener {

    TextInputEditText messageET;
    Button submitBtn;
    ImageButton imageBtn;
    TakeImage imageUtil;
    private String requestID;
    /**
     * Server ID of the uploaded image. It is null until the first upload succeeds and is replaced
     * by each later one.
     */
    private String imageID;

    /**
     * Sets the request ID as a plain field before the view is made; RequestDeviceFragment passes
     * the selected request's ID.
     */
    public static RequestFeedbackFragment init(String requestID) {
        RequestFeedbackFragment fragment = new RequestFeedbackFragment();
        fragment.requestID = requestID;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_feedback, container, false);
        ZaggApplication.setupUI(getActivity(), rootView);
        messageET = rootView.findViewById(R.id.messageET);
        submitBtn = rootView.findViewById(R.id.submitBtn);
        imageBtn = rootView.findViewById(R.id.imageBtn);

        submitBtn.setOnClickListener(this::onClick);
        imageBtn.setOnClickListener(this::onClick);

        return rootView;
    }

    /**
     * Keeps one TakeImage, so onActivityResult reads from the same instance that started the pick.
     */
    private void addImage() {
        if (imageUtil == null)
            imageUtil = new TakeImage();
        imageUtil.takeImage(this);
    }

    @Override
    public void onClick(View v) {
        // The callback is handed over before the check, so a granted result reaches this fragment.
        if (v.getId() == R.id.imageBtn) {
            ((MainActivity) getActivity()).onPermissionGranted = onPermissionGranted;
            ((MainActivity) getActivity()).checkPermissionsAgain(RequestFeedbackFragment.this);
        } else if (v.getId() == R.id.submitBtn) {
            String message = messageET.getText().toString();
            // The message is checked first, then the image.
            if (message.isEmpty())
                alert(getString(R.string.enter_feedback));
            else if (imageID == null || "".equals(imageID))
                alert(getString(R.string.add_image));
            else {
                ((IProgressBar) getActivity()).progressBar(View.VISIBLE);
                // On success, all back-stack entries are popped and MainFragment opens. Exceptions
                // in that sequence, such as from a detached fragment, are swallowed; the progress
                // bar is hidden before the steps that may throw.
                MyAPI.designPatternFeedback(requestID, message, imageID, new I_MyAPI() {
                    @Override
                    public <T> void onResult(T t) {
                        try {
                            ResponseBasic responseBasic = (ResponseBasic) t;
                            Utils.createDialog(getActivity(), "", responseBasic.message).show();
                            ((IProgressBar) getActivity()).progressBar(View.GONE);
                            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            ((NavigationHost) getActivity()).navigateTo(new MainFragment(), false);
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The error may arrive after the fragment detached.
                        if (getActivity() == null) return;
                        ((IProgressBar) getActivity()).progressBar(View.GONE);
                        Utils.createDialog(getActivity(), "", error).show();
                    }
                });
            }
        }
    }

    /**
     * A granted permission result starts the pick; a denied one does nothing.
     */
    private IOnCallBack<Boolean> onPermissionGranted = new IOnCallBack<Boolean>() {
        @Override
        public void OnCallBack(Boolean aBoolean) {
            if (aBoolean) {
                addImage();
            }
        }
    };

    /**
     * Code 0 reads the image held by imageUtil. Code 1 reads the Uri from the intent. When reading
     * or saving fails, nothing is uploaded and the user is told.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        // imageUtil here is the instance that addImage used to start the pick.
                        UploadImage(imageUtil.saveTempImage(this));
                    } catch (Exception e) {
                        alert(getString(R.string.image_not_read));
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        UploadImage(imageUtil.saveTempImage(bitmap, this));
                    } catch (IOException e) {
                        alert(getString(R.string.image_not_read));
                    }
                }
                break;
        }
    }

    /**
     * On success the new ID replaces imageID and the uploaded image is shown inside the image
     * button. On error any earlier image ID stays.
     */
    private void UploadImage(String path) {
        MyAPI.uploadImage(path, (MainActivity) getActivity(), new I_MyAPI() {
            @Override
            public <T> void onResult(T t) {
                Images images = (Images) t;
                Log.d("file storeName", images.imagePath);
                imageID = images.imageID;
                GlideApp.with(getContext()).load(images.imagePath).fitCenter().into(imageBtn);
            }

            @Override
            public void onError(String error) {
                alert(error);
            }
        });
    }

    private void alert(String msg) {
        Utils.createDialog(getActivity(), "", msg).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and sets the feedback title and back
        // navigation.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        IToolbar toolbar = (IToolbar) getActivity();
        toolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        toolbar.SetTitle(getString(R.string.feedback));
        toolbar.SetNavigationback();
        super.onPrepareOptionsMenu(menu);
    }
}
