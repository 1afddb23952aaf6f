/*
 * Shows the device request form with four image slots, either blank for a new request or filled
 * from the server for an existing one. A slot tap goes through OnItemClick, which first opens a
 * guide overlay with that slot's sample pictures. Got it, or a later tap, asks MainActivity for
 * permissions, and the granted callback starts picking through TakeImage. The picked image comes
 * back through onActivityResult, is uploaded, and replaces slot clickedImagePos in both receipts
 * and the adapter. Submit checks the text fields and the slots, then registers a new request or
 * updates the existing one, sending the four image IDs as a JSON array.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.telbevel.isoddesign.GlideApp;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.activities.MainActivity;
import com.telbevel.isoddesign.adapter.ImageListAdapter;
import com.telbevel.isoddesign.adapter.SliderAdapter;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IOnBackPressedClient;
import com.telbevel.isoddesign.interfaces.IOnBackPressedManager;
import com.telbevel.isoddesign.interfaces.IOnCallBack;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.I_MyAPI;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.Images;
import com.telbevel.isoddesign.models.ImagesController;
import com.telbevel.isoddesign.models.RequestedDeviceModel;
import com.telbevel.isoddesign.models.response.ResponseBasic;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.TakeImage;
import com.telbevel.isoddesign.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * The host activity is cast to IProgressBar, IAlert, IOnBackPressedManager, NavigationHost,
 * IToolbar and MainActivity, so it must be all of these or the casts throw ClassCastException.
 */
public class RequestDeviceFragment extends Fragment implements View.OnClickListener, IOnItemClick<ImagesController>, IOnBackPressedClient {

    TextInputEditText deviceTypeET;
    TextInputEditText brandNameET;
    TextInputEditText modelET;
    TextInputEditText messageET;
    private TabLayout tabLayout;

    //view block
    ImageView imageV;
    Group sampleImageGroup;
    TextView sampleImageTV;
    View sampleImageV;
    Button submitBtn;
    Button imageGuideBtn;
    TextView rejectReasonImageTV;
    Button feedbackBtn;
    Group rejectGroup;
    private ViewPager2 viewPager2;
    private RecyclerView recyclerView;
    private ImageListAdapter imageListAdapter;
    private int clickedImagePos;
    /**
     * Holds the current image for each slot at index 0 to 3. Submit checks these entries for blank
     * IDs and rejected status, then reads exactly four of them into the JSON array.
     */
    ArrayList<Images> receipts = new ArrayList<>();
    SliderAdapter sliderAdapter;
    TakeImage imageUtil;
    /**
     * Drawable IDs shown by the slider. The adapter holds this same list, so it is changed in
     * place and then notified.
     */
    List<Integer> sliderItems = new ArrayList<>();

    /**
     * One row per slot, indexed by slot position. Each row gives the three sample drawables that
     * load into the slider when that slot's guide opens.
     */
    Integer[][] imagesInt = {
            {R.drawable._1_full_mat_screen, R.drawable.sample1_m12, R.drawable.sample1_m4},
            {R.drawable._2_full_body_screen, R.drawable.sample2_m12, R.drawable.sample2_m4},
            {R.drawable._3_close_up, R.drawable.sample3_m12, R.drawable.sample3_m4},
            {R.drawable._4_full_body_back, R.drawable.sample4_m12, R.drawable.sample4_m4},
    };
    /**
     * Guide title for each slot, shown in the overlay and also handed to the image list adapter.
     */
    int[] sampleImageString = {
            R.string.image_guide_01,
            R.string.image_guide_02,
            R.string.image_guide_03,
            R.string.image_guide_04
    };
    /**
     * For each slot, records whether the guide must still open before the first pick. It is
     * cleared once the guide is shown from an add tap or from the sample button. It lives in this
     * instance only, so a new fragment shows every guide again.
     */
    boolean[] showSampleImageBool = {true, true, true, true};

    /**
     * Builds the fragment for an existing request, which onCreateView reads from
     * DataMessenger.selectedRequestedDevicesListModel. The flags are plain fields set before the
     * view is made; isStatusLive only decides whether the feedback button shows.
     */
    public static RequestDeviceFragment initForDetail(boolean isStatusLive) {

        RequestDeviceFragment fragment = new RequestDeviceFragment();
        fragment.isDetailing = true;
        fragment.isStatusLive = isStatusLive;
        return fragment;
    }

    public boolean isDetailing = false;

    /**
     * Becomes true after Edit Request is pressed on an existing request. It reopens the fields and
     * lets add taps pick new images.
     */
    private boolean isInEditingMode = false;
    private boolean isStatusLive = false;

    /**
     * Consumes the back press only to close the guide overlay, dropping any picking that Got it
     * would have started. It returns false otherwise, so the host handles the press.
     */
    @Override
    public boolean onBackPressed() {
        boolean returnValue = sampleImageV.getVisibility() == View.VISIBLE;
        if (returnValue) {
            sampleImageV.setVisibility(View.GONE);
            addImageAfterSampleImage = false;
        }
        return returnValue;
    }

    /**
     * Enables or locks the four text fields. Only enabling changes the submit label; when locking,
     * the label set in onCreateView stays.
     */
    private void editRequest(boolean enable) {
        isInEditingMode = enable;
        deviceTypeET.setEnabled(enable);
        brandNameET.setEnabled(enable);
        modelET.setEnabled(enable);
        messageET.setEnabled(enable);
        if (enable)
            submitBtn.setText(R.string.update_request);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_device, container, false);
        ZaggApplication.setupUI(getActivity(), rootView);
        deviceTypeET = rootView.findViewById(R.id.deviceTypeET);
        brandNameET = rootView.findViewById(R.id.brandNameET);
        modelET = rootView.findViewById(R.id.modelET);
        messageET = rootView.findViewById(R.id.messageET);
        sampleImageV = rootView.findViewById(R.id.sampleImageFrameLayout);
        imageV = rootView.findViewById(R.id.imageV);
        sampleImageTV = rootView.findViewById(R.id.sampleImageTitle);
        imageGuideBtn = rootView.findViewById(R.id.imageGuideBtn);
        rejectReasonImageTV = rootView.findViewById(R.id.rejectReasonText);
        rejectGroup = rootView.findViewById(R.id.rejectGroup);
        sampleImageGroup = rootView.findViewById(R.id.sampleImageGroup);
        submitBtn = rootView.findViewById(R.id.submitBtn);
        // An existing request starts read-only, so the button first reads Edit, and the first
        // press only unlocks the form.
        submitBtn.setText(isDetailing ? R.string.edit_request : R.string.submit_request);
        feedbackBtn = rootView.findViewById(R.id.feedbackBtn);
        // The feedback button shows only for a live request and opens RequestFeedbackFragment for
        // the selected request.
        feedbackBtn.setVisibility(isStatusLive ? View.VISIBLE : View.GONE);
        feedbackBtn.setOnClickListener(this::onClick);
        submitBtn.setOnClickListener(this::onClick);
        rootView.findViewById(R.id.gotItBtn).setOnClickListener(this::onClick);
        imageGuideBtn.setOnClickListener(this::onClick);

        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        viewPager2 = rootView.findViewById(R.id.viewPagerImageSlider);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        // Gives the slider a first item. OnItemClick replaces it with the tapped slot's three
        // samples.
        sliderItems.add(R.drawable._1_full_mat_screen);
        sliderAdapter = new SliderAdapter(sliderItems, viewPager2);
        viewPager2.setAdapter(sliderAdapter);

        // The empty tab configurator keeps one unlabeled tab per slider page, in step with the
        // pager.
        new TabLayoutMediator(tabLayout, viewPager2, (tab1, position) -> {
        }).attach();

        TextView uploadText = rootView.findViewById(R.id.uploadTV);
        // The 4 fills the count in the upload prompt and matches the four slots.
        uploadText.setText(getString(R.string.upload_images, 4));

        if (isDetailing) {
            uploadText.setText(R.string.uploaded_images);
            editRequest(false);
            ((IProgressBar) getActivity()).progressBar(View.VISIBLE);
            // Loads the stored request. On success the progress bar is hidden, with a missing
            // activity ignored, and the text fields are filled. Both the adapter list and receipts
            // then take the server's images, replacing the four blank slots set up below.
            MyAPI.requestDeviceDetail(DataMessenger.selectedRequestedDevicesListModel.id, new I_MyAPI() {
                @Override
                public void onError(String error) {
                    try {
                        ((IProgressBar) getActivity()).progressBar(View.GONE);
                        ((IAlert) getActivity()).alert(error);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public <T> void onResult(T t) {
                    try {
                        ((IProgressBar) getActivity()).progressBar(View.GONE);
                    } catch (Exception ignored) {

                    }
                    RequestedDeviceModel requestedDeviceModel = (RequestedDeviceModel) t;
                    deviceTypeET.setText(requestedDeviceModel.deviceType);
                    brandNameET.setText(requestedDeviceModel.brand);
                    modelET.setText(requestedDeviceModel.model);
                    messageET.setText(requestedDeviceModel.message);
                    imageListAdapter.SetList(requestedDeviceModel.images);
                    receipts.clear();
                    receipts.addAll(requestedDeviceModel.images);
                }
            });
        } else {
            // A new request opens with a reminder about uploading images.
            alert(getString(R.string.ensure_upload_message));
        }
        // Four blank slots, each shared by the adapter list and receipts. Uploads replace them by
        // position. A view made again (back from the guide) starts receipts anew.
        ArrayList<Images> dummy = new ArrayList<>();
        receipts.clear();
        for (int i = 0; i < 4; i++) {
            dummy.add(new Images("", ""));
            receipts.add(dummy.get(i));
        }
        // isDetailing tells the adapter which slot mode to draw. SetList and SetListItem later
        // change this adapter's list.
        imageListAdapter = new ImageListAdapter(getActivity(), sampleImageString, dummy, this, isDetailing);
        recyclerView.setAdapter(imageListAdapter);
        ((IOnBackPressedManager) getActivity()).setBackPressedClient(this::onBackPressed);
        return rootView;
    }

    /**
     * Reuses one TakeImage, so onActivityResult reads the image through the same imageUtil that
     * started the pick.
     */
    private void addImage() {
        if (imageUtil == null)
            imageUtil = new TakeImage();
        imageUtil.takeImage(this);
    }

    /**
     * Set when the guide was opened by an add tap, so Got it continues to the permission check and
     * the pick. A back press that closes the guide clears it.
     */
    private boolean addImageAfterSampleImage = false;

    @Override
    public void OnItemClick(int pos, ImagesController imagesController) {
        // Kept so the upload result lands in this slot. A later tap before the upload returns
        // moves the target.
        clickedImagePos = pos;
        boolean sampleImagePressed = imagesController.sampleBtnClick;
        // Add tap on an existing request that is not being edited. It shows the uploaded image,
        // plus the reason if the image was rejected, instead of picking.
        boolean isStatusInReview = imagesController.addImageBtnClick && isDetailing && !isInEditingMode;
        // Add tap while picking is allowed, when this slot's guide has not been shown yet.
        boolean sampleImageNotShown = imagesController.addImageBtnClick && (isInEditingMode || !isDetailing) && showSampleImageBool[pos];
        // Add tap after the guide was shown. It reaches the pick only when the first branch does
        // not match. For example, on a new request the first tap on slot 2 opens its guide and Got
        // it picks; a second tap on slot 2 goes straight to the permission check.
        boolean isSampleImageShown = imagesController.addImageBtnClick && !showSampleImageBool[pos];
        if (sampleImagePressed || isStatusInReview || sampleImageNotShown) {

            // The same overlay shows one of two things: the stored image with its reject state, or
            // the sample slider.
            sampleImageV.setVisibility(View.VISIBLE);
            sampleImageTV.setText(sampleImageString[pos]);

            if (isStatusInReview) {
                // Status "0" marks a rejected image, as in isAnyImageFaulty.
                boolean isRejected = imagesController.image.status.equals("0");
                imageV.setVisibility(View.VISIBLE);
                rejectGroup.setVisibility(isRejected ? View.VISIBLE : View.GONE);
                sampleImageGroup.setVisibility(View.GONE);
                rejectReasonImageTV.setText(imagesController.image.reason);
                GlideApp.with(getContext()).load(imagesController.image.imagePath).fitCenter().into(imageV);
            } else {
                imageV.setVisibility(View.GONE);
                rejectGroup.setVisibility(View.GONE);
                sampleImageGroup.setVisibility(View.VISIBLE);
                // Returns the pager to its first page before the list is swapped for this slot's
                // three samples.
                viewPager2.setCurrentItem(0);
                sliderItems.clear();
                sliderItems.addAll(Arrays.asList(imagesInt[pos]));
                sliderAdapter.notifyDataSetChanged();
            }

            if (sampleImageNotShown) {
                showSampleImageBool[pos] = false;
                addImageAfterSampleImage = true;
            }
            // Viewing samples from the sample button also counts as shown, so the next add tap
            // picks directly. The button itself starts no pick.
            if (sampleImagePressed)
                showSampleImageBool[pos] = false;

        } else if (isSampleImageShown) {
            ((MainActivity) getActivity()).onPermissionGranted = onPermissionGranted;
            ((MainActivity) getActivity()).checkPermissionsAgain(RequestDeviceFragment.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the guide continues to a pick only if an add tap opened the guide.
            case R.id.gotItBtn:
                sampleImageV.setVisibility(View.GONE);
                if (addImageAfterSampleImage) {
                    addImageAfterSampleImage = false;
                    ((MainActivity) getActivity()).onPermissionGranted = onPermissionGranted;
                    ((MainActivity) getActivity()).checkPermissionsAgain(RequestDeviceFragment.this);
                }
                break;
            case R.id.imageGuideBtn:
                // Stores the guide document's viewer address in DataMessenger, then opens
                // WebViewFragment.
                DataMessenger.guidePDFURL = "https://docs.google.com/gview?embedded=true&url=https://files.example/RequestDevice/public/assets/Guide.pdf";
                ((NavigationHost) getActivity()).navigateTo(new WebViewFragment(), true);
                break;
            case R.id.feedbackBtn:
                ((NavigationHost) getActivity()).navigateTo(RequestFeedbackFragment.init(DataMessenger.selectedRequestedDevicesListModel.id), true);
                break;
            case R.id.submitBtn:
                // On an existing request, the first press only unlocks the form and relabels the
                // button. The next press submits.
                if (isDetailing && !isInEditingMode) {
                    editRequest(true);
                    return;
                }

                String device_type = deviceTypeET.getText().toString();
                String brandName = brandNameET.getText().toString();
                String modelName = modelET.getText().toString();
                String message = messageET.getText().toString();

                // Checks run in this order and stop at the first failure. The message field is
                // optional.
                if (brandName.isEmpty()) {
                    alert(getString(R.string.enter_brand_name));
                } else if (device_type.isEmpty()) {
                    alert(getString(R.string.enter_device_name));
                } else if (modelName.isEmpty()) {
                    alert(getString(R.string.enter_model));
                } else if (isAnyImageBlank()) {
                    alert(getString(R.string.add_images, 4));
                } else if (isAnyImageFaulty()) {
                    alert(getString(R.string.re_upload_rejected_photos));
                } else {
                    ((IProgressBar) getActivity()).progressBar(View.VISIBLE);
                    // Collects the image IDs in slot order; for example, IDs a, b, c and d give
                    // ["a","b","c","d"], which is sent as a string. Blank and rejected slots never
                    // get this far.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < 4; i++)
                        jsonArray.put(receipts.get(i).imageID);
                    Log.d("jsonArray", jsonArray.toString());
                    if (isDetailing) {
                        MyAPI.modelUpdate(DataMessenger.selectedRequestedDevicesListModel.id, device_type, brandName, modelName, message, jsonArray.toString(), new I_MyAPI() {
                            @Override
                            public <T> void onResult(T t) {
                                // The callback may arrive after the fragment has detached; in that
                                // case nothing is shown.
                                if (getActivity() == null) return;
                                ResponseBasic responseBasic = (ResponseBasic) t;
                                Utils.createDialog(getActivity(), "", responseBasic.message).show();
                                // Clears every back-stack entry before MainFragment opens. The
                                // progress bar is hidden last.
                                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                ((NavigationHost) getActivity()).navigateTo(new MainFragment(), false);
                                ((IProgressBar) getActivity()).progressBar(View.GONE);
                            }

                            @Override
                            public void onError(String error) {
                                if (getActivity() == null) return;
                                ((IProgressBar) getActivity()).progressBar(View.GONE);
                                Utils.createDialog(getActivity(), "", error).show();
                            }
                        });
                    }
                    else {
                        MyAPI.modelRegister(device_type, brandName, modelName, message, jsonArray.toString(), new I_MyAPI() {
                            @Override
                            public <T> void onResult(T t) {
                                // Unlike the update path, this has no detach check. Any exception
                                // in these steps is swallowed, and the steps after it are skipped.
                                try {
                                    ResponseBasic responseBasic = (ResponseBasic) t;
                                    Utils.createDialog(getActivity(), "", responseBasic.message).show();
                                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    ((NavigationHost) getActivity()).navigateTo(new MainFragment(), false);
                                    ((IProgressBar) getActivity()).progressBar(View.GONE);
                                } catch (Exception ignored) {

                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (getActivity() == null) return;
                                ((IProgressBar) getActivity()).progressBar(View.GONE);
                                Utils.createDialog(getActivity(), "", error).show();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Handed to MainActivity before each permission check; a granted result starts the pick.
     */
    private final IOnCallBack<Boolean> onPermissionGranted = new IOnCallBack<Boolean>() {
        @Override
        public void OnCallBack(Boolean aBoolean) {
            if (aBoolean) {
                addImage();
            }
        }
    };

    /**
     * Code 0 reads the image captured through imageUtil. Code 1 loads the chosen Uri as a bitmap
     * and has imageUtil save it. Either way the temp path is uploaded, and read failures are
     * reported to the user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        UploadImage(imageUtil.saveTempImage(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        alert(getString(R.string.image_not_read));
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = intent.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        UploadImage(imageUtil.saveTempImage(bitmap, this));
                    } catch (IOException e) {
                        e.printStackTrace();
                        alert(getString(R.string.image_not_read));
                    }
                }
                break;
        }
    }

    /**
     * On success the result replaces slot clickedImagePos in both receipts and the adapter. On
     * error the slot keeps its old image and the message is shown.
     */
    private void UploadImage(String path) {
        MyAPI.uploadImage(path, (MainActivity) getActivity(), new I_MyAPI() {
            @Override
            public <T> void onResult(T t) {
                Images image = (Images) t;
                receipts.set(clickedImagePos, image);
                imageListAdapter.SetListItem(clickedImagePos, image);
            }

            @Override
            public void onError(String error) {
                alert(error);
            }
        });
    }

    /**
     * A slot counts as blank when its imageID is the empty string, like the blank slots made in
     * onCreateView.
     */
    private boolean isAnyImageBlank() {
        boolean isAnyImageLeft = false;
        for (Images receipt : receipts) {
            if (receipt.imageID.equals("")) {
                isAnyImageLeft = true;
                break;
            }
        }
        return isAnyImageLeft;
    }

    /**
     * Returns true if any slot has status "0", the rejected mark; such slots must be replaced
     * before submit.
     */
    private boolean isAnyImageFaulty() {
        boolean isAnyImageRejected = false;
        for (Images receipt : receipts) {
            if (receipt.status.equals("0")) {
                isAnyImageRejected = true;
                break;
            }
        }
        return isAnyImageRejected;
    }

    private void alert(String msg) {
        Utils.createDialog(getActivity(), "", msg).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and sets up the toolbar for this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        IToolbar toolbar = (IToolbar) getActivity();
        toolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        toolbar.SetTitle(getString(R.string.request_device));
        toolbar.SetNavigationback();
        super.onPrepareOptionsMenu(menu);
    }
}
