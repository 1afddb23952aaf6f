/*
 * Screen for creating a new design request or, in detail mode, viewing and then editing an
 * existing one. onCreateView fills the read-only fields either from DataMessenger's selections or
 * from the server's design detail, and builds one image slot per IMAGE_COUNT. ImageListAdapter
 * reports slot taps to OnItemClick, which either opens the guide or preview overlay or starts the
 * permission check that leads through addImage and onActivityResult to UploadImage, filling the
 * tapped slot. Submit validates the fields and slots, sends the image IDs in slot order through
 * MyAPI, and on success resets navigation to MainFragment. receipts, clickedImagePos and the
 * per-slot flag arrays are the state these steps share.
 */
package com.telbevel.isoddesign.fragments;

import android.app.Activity;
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
import com.telbevel.isoddesign.models.DeviceModel;
import com.telbevel.isoddesign.models.Images;
import com.telbevel.isoddesign.models.ImagesController;
import com.telbevel.isoddesign.models.RequestedDesignModel;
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

public class DesignRequestFragment extends Fragment implements View.OnClickListener, IOnItemClick<ImagesController>, IOnBackPressedClient {

    /**
     * Slot count; imagesInt, sampleImageString and showSampleImageBool each hold five entries
     * indexed by slot, so they must stay the same length as this.
     */
    private static final int IMAGE_COUNT = 5;

    Button feedbackBtn, submitBtn, imageGuideBtn;
    TextInputEditText designTypeET, brandNameET, modelET, messageET;
    TakeImage imageUtil;
    ImageView imageV;
    TextView sampleImageTV, rejectReasonImageTV;
    Group rejectGroup, sampleImageGroup;
    View sampleImageV;

    /**
     * One Images per slot, in slot order; submit reads imageID and status from here, and uploads
     * replace entries by slot index.
     */
    ArrayList<Images> receipts = new ArrayList<>();

    private ViewPager2 viewPager2;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private ImageListAdapter imageListAdapter;
    SliderAdapter sliderAdapter;
    List<Integer> sliderItems = new ArrayList<>();
    /**
     * Guide slides per slot, indexed by slot position; slot 4 has three slides, each of the others
     * has two.
     */
    Integer[][] imagesInt = {
            {R.drawable.design_1_full_screen_install_1_1, R.drawable.design_1_full_screen_install_1_2},
            {R.drawable.design_2_full_screen_install_2_1, R.drawable.design_2_full_screen_install_2_2},
            {R.drawable.design_3_close_up_top_install_1, R.drawable.design_3_close_up_top_install_2},
            {R.drawable.design_4_close_up_bottom_install_1, R.drawable.design_4_close_up_bottom_install_2},
            {R.drawable.design_5_full_back_install_1, R.drawable.design_5_full_back_install_2, R.drawable.design_5_full_back_install_3}
    };
    int[] sampleImageString = { R.string.image_guide_design_1, R.string.image_guide_design_2, R.string.image_guide_design_3, R.string.image_guide_design_4, R.string.image_guide_design_5 };

    /**
     * A slot's entry stays true until its guide has been shown once, so the first add tap on a
     * slot opens the guide and later taps go straight to picking; a new fragment instance starts
     * with every entry true.
     */
    boolean[] showSampleImageBool = { true, true, true, true, true };

    /**
     * Slot index from the latest item click; UploadImage writes its result to whatever index this
     * holds when the response arrives.
     */
    private int clickedImagePos;
    public boolean isDetailing = false;
    private boolean isInEditingMode = false;
    /**
     * Set when the guide was opened by an add tap, so that Got it continues into the permission
     * check and image picking.
     */
    private boolean addImageAfterSampleImage = false;

    /**
     * Builds a fragment in detail mode, in which onCreateView loads the selected requested design
     * from the server instead of using the selected device.
     */
    public static DesignRequestFragment initForDetail(boolean isDetailing) {
        DesignRequestFragment frag = new DesignRequestFragment();
        frag.isDetailing = true;
        return frag;
    }

    /**
     * Back first closes the guide or preview overlay, dropping any picking that Got it would have
     * started. Returning true reports that the press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        boolean closeSampleImageFrame = sampleImageV.getVisibility() == View.VISIBLE;
        if (closeSampleImageFrame) {
            sampleImageV.setVisibility(View.GONE);
            addImageAfterSampleImage = false;
        }
        return closeSampleImageFrame;
    }

    /**
     * Entering editing mode enables the message and relabels submit; passing false only disables
     * the message and keeps the label set in onCreateView.
     */
    private void editRequest(boolean inEditingMode) {
        isInEditingMode = inEditingMode;
        messageET.setEnabled(inEditingMode);
        if (inEditingMode) {
            submitBtn.setText(R.string.update_request);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_request_design, container, false);

        // Taps anywhere outside the text fields hide the keyboard.
        ZaggApplication.setupUI(getActivity(), rootView);

        designTypeET = rootView.findViewById(R.id.designTypeET);
        brandNameET = rootView.findViewById(R.id.brandNameET);
        modelET = rootView.findViewById(R.id.modelET);
        messageET = rootView.findViewById(R.id.messageET);

        // Brand and design type are always read-only, and the model field is editable only if
        // editing mode was on when the view was built.
        brandNameET.setEnabled(false);
        modelET.setEnabled(isInEditingMode);
        designTypeET.setEnabled(false);

        sampleImageV = rootView.findViewById(R.id.sampleImageFrameLayout);
        imageV = rootView.findViewById(R.id.imageV);
        sampleImageTV = rootView.findViewById(R.id.sampleImageTitle);
        imageGuideBtn = rootView.findViewById(R.id.imageGuideBtn);

        rejectReasonImageTV = rootView.findViewById(R.id.rejectReasonText);

        rejectGroup = rootView.findViewById(R.id.rejectGroup);
        sampleImageGroup = rootView.findViewById(R.id.sampleImageGroup);

        submitBtn = rootView.findViewById(R.id.submitBtn);
        // In detail mode the first submit tap switches to editing instead of sending.
        submitBtn.setText(isDetailing ? R.string.edit_request : R.string.submit_request);
        submitBtn.setOnClickListener(this::onClick);
        rootView.findViewById(R.id.gotItBtn).setOnClickListener(this::onClick);

        imageGuideBtn.setOnClickListener(this::onClick);

        recyclerView = rootView.findViewById(R.id.recyclerView_image);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);

        viewPager2 = rootView.findViewById(R.id.viewPagerImageSlider);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        // Starts with one slide so the pager and tabs have content before any guide is opened;
        // OnItemClick later swaps this list.
        sliderItems.add(R.drawable._1_full_mat_screen);
        sliderAdapter = new SliderAdapter(sliderItems, viewPager2);
        viewPager2.setAdapter(sliderAdapter);
        // The mediator adds one tab per slider page; the empty lambda leaves the tabs without
        // text.
        new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> {
                }
        ).attach();

        TextView title = rootView.findViewById(R.id.uploadTV);
        // Formats the title with the slot count, here 5.
        title.setText(getString(R.string.upload_images, IMAGE_COUNT));

        if(isDetailing) {
            title.setText(R.string.uploaded_images);
            editRequest(false);

            ((IProgressBar)getActivity()).progressBar(View.VISIBLE);
            // The request id is turned into a string by concatenation.
            MyAPI.requestDesignDetail(DataMessenger.selectedRequestedDesign.id + "", new I_MyAPI() {
                @Override
                public <T> void onResult(T result) {
                    // Guards against the host no longer being available when the response arrives.
                    try {
                        ((IProgressBar) getActivity()).progressBar(View.GONE);
                    }catch (Exception ex){}

                    RequestedDesignModel requestedDesignModel = (RequestedDesignModel) result;

                    designTypeET.setText(requestedDesignModel.design);
                    brandNameET.setText(requestedDesignModel.brand);
                    modelET.setText(requestedDesignModel.model);
                    messageET.setText(requestedDesignModel.message);

                    // Replaces both the adapter's list and receipts with the server's images, so a
                    // later update sends these image IDs unless a slot is uploaded again.
                    imageListAdapter.SetList(requestedDesignModel.images);
                    receipts.clear();
                    receipts.addAll(requestedDesignModel.images);
                }

                @Override
                public void onError(String error) {
                    try {
                        ((IProgressBar) getActivity()).progressBar(View.GONE);
                        ((IAlert)getActivity()).alert(error);
                    }catch (Exception ex){

                    }
                }
            });
        } else {
            // For a new request, the device and design chosen earlier are read from DataMessenger.
            DeviceModel device = DataMessenger.selectedDevice;

            designTypeET.setText(DataMessenger.selectedDesign.name);
            brandNameET.setText(device.brandName);
            modelET.setText(device.name);
        }
        // Adds one blank placeholder per slot, shared between the adapter's list and receipts, so
        // an empty imageID marks a slot with no upload. A view made again starts receipts anew.
        ArrayList<Images> imageModelList = new ArrayList<>();
        receipts.clear();
        for (int i = 0; i < IMAGE_COUNT; i++) {
            imageModelList.add(new Images("", ""));
            receipts.add(imageModelList.get(i));
        }

        // The adapter gets the guide strings, the placeholder list shared with receipts, this
        // fragment as its click receiver, and the detail flag.
        imageListAdapter = new ImageListAdapter(getActivity(), sampleImageString, imageModelList, this, isDetailing);
        recyclerView.setAdapter(imageListAdapter);

        ((IOnBackPressedManager)getActivity()).setBackPressedClient(this::onBackPressed);
        // Only a new request shows the install message on opening.
        if(!isDetailing)
            alert(getString(R.string.install_shield_message));
        return rootView;
    }

    /**
     * Created once and kept, because onActivityResult calls saveTempImage on this same instance.
     */
    private void addImage() {
        if (imageUtil == null)
            imageUtil = new TakeImage();
        imageUtil.takeImage(this);
    }

    /**
     * MainActivity calls this after its permission check; when the flag is false, nothing is
     * picked.
     */
    private final IOnCallBack<Boolean> onPermissionGranted = new IOnCallBack<Boolean>() {
        @Override
        public void OnCallBack(Boolean flag) {
            if (flag)
                addImage();
        }
    };

    /**
     * Works out which kind of tap this is from the controller's flags. For example, on a new
     * request the first add tap on slot 2 opens the guide with imagesInt[2], clears
     * showSampleImageBool[2], and sets addImageAfterSampleImage, so Got it starts picking. A
     * second add tap on slot 2 sets isClickToAddImage and goes straight to the permission check.
     */
    @Override
    public void OnItemClick(int position, ImagesController controller) {
        clickedImagePos = position;
        boolean isClickSampleImage = controller.sampleBtnClick;
        // In read-only detail mode, an add tap previews the uploaded image instead of picking a
        // new one.
        boolean isClickForImagePreview = controller.addImageBtnClick && isDetailing && !isInEditingMode;
        boolean isClickToShowSampleImage = controller.addImageBtnClick && (isInEditingMode || !isDetailing) && showSampleImageBool[clickedImagePos];
        // This can be true together with the preview case; the if/else order lets the overlay
        // branch win, so read-only detail mode never starts picking.
        boolean isClickToAddImage = controller.addImageBtnClick && !showSampleImageBool[position];

        if (isClickSampleImage || isClickForImagePreview || isClickToShowSampleImage) {
            sampleImageV.setVisibility(View.VISIBLE);
            sampleImageTV.setText(sampleImageString[position]);

            if (isClickForImagePreview) {
                // Status "0" marks a rejected image, the same test isAnyImageFaulty uses; the
                // reject group then shows the server's reason.
                boolean isRejected = controller.image.status.equals("0");
                imageV.setVisibility(View.VISIBLE);
                rejectGroup.setVisibility(isRejected ? View.VISIBLE : View.GONE);
                sampleImageGroup.setVisibility(View.GONE);
                rejectReasonImageTV.setText(controller.image.reason);
                GlideApp
                        .with(getContext())
                        .load(controller.image.imagePath)
                        .fitCenter().
                        into(imageV);
            } else {
                imageV.setVisibility(View.GONE);
                rejectGroup.setVisibility(View.GONE);
                sampleImageGroup.setVisibility(View.VISIBLE);
                // Returns to the first page before swapping slides, since slot 4 has three pages
                // while the others have two.
                viewPager2.setCurrentItem(0);
                sliderItems.clear();
                sliderItems.addAll(Arrays.asList(imagesInt[position]));
                sliderAdapter.notifyDataSetChanged();
            }

            // The guide is shown once per slot; the pending flag makes Got it continue to picking.
            if (isClickToShowSampleImage) {
                showSampleImageBool[position] = false;
                addImageAfterSampleImage = true;
            }
            // Opening the guide through the sample button also counts as seen, so a later add tap
            // on that slot skips the overlay.
            if (isClickSampleImage) {
                showSampleImageBool[position] = false;
            }
        }
        else if (isClickToAddImage) {
            ((MainActivity) getActivity()).onPermissionGranted = onPermissionGranted;
            ((MainActivity) getActivity()).checkPermissionsAgain(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedbackBtn:
                ((NavigationHost) getActivity()).navigateTo(RequestFeedbackFragment.init(DataMessenger.selectedRequestedDevicesListModel.id), true);
                break;

            case R.id.gotItBtn:
                // Got it always closes the overlay, and it starts picking only when the overlay
                // came from an add tap.
                sampleImageV.setVisibility(View.GONE);
                if (addImageAfterSampleImage) {
                    addImageAfterSampleImage = false;
                    ((MainActivity) getActivity()).onPermissionGranted = onPermissionGranted;
                    ((MainActivity) getActivity()).checkPermissionsAgain(this);
                }
            break;

            case R.id.imageGuideBtn:
                // Sets the guide document location that WebViewFragment is expected to load.
                DataMessenger.guidePDFURL = "https://docs.google.com/gview?embedded=true&url=https://guide-host.example/RequestDevice/public/assets/Guide.pdf";
                ((NavigationHost) getActivity()).navigateTo(new WebViewFragment(), true);
            break;

            case R.id.submitBtn:

                // First tap in read-only detail mode only unlocks editing; the next tap validates
                // and sends.
                if (isDetailing && !isInEditingMode) {
                    editRequest(true);
                    return;
                }

                String designType = designTypeET.getText().toString();
                String brandName = brandNameET.getText().toString();
                String model = modelET.getText().toString();
                String message = messageET.getText().toString();

                // Checks run in this order, and the first one that fails shows its alert and stops
                // the submit.
                if (brandName.isEmpty()) {
                    alert(getString(R.string.enter_brand_name));
                    return;
                }

                if (designType.isEmpty()) {
                    alert(getString(R.string.enter_device_name));
                    return;
                }

                if (model.isEmpty()) {
                    alert(getString(R.string.enter_model));
                    return;
                }

                if (message.isEmpty()) {
                    alert(getString(R.string.please_enter_message));
                    return;
                }

                // A new request's slots keep an empty imageID until an upload replaces them.
                if (isAnyImageBlank()) {
                    alert(getString(R.string.add_images, IMAGE_COUNT));
                    return;
                }

                // Any slot whose status is "0" (rejected) must be replaced before sending.
                if(isAnyImageFaulty()) {
                    alert(getString(R.string.re_upload_rejected_photos));
                    return;
                }

                ((IProgressBar)getActivity()).progressBar(View.VISIBLE);

                // Collects image IDs in slot order, so five filled slots become a five-element
                // JSON array sent as one string.
                JSONArray jsonArray = new JSONArray();
                for (Images images : receipts) {
                    jsonArray.put(images.imageID);
                }
                Log.d("jsonArray", jsonArray.toString());

                if (isDetailing) {
                    MyAPI.designUpdate(DataMessenger.selectedRequestedDesign.id + "", message, jsonArray.toString(), new I_MyAPI() {
                        @Override
                        public <T> void onResult(T result) {
                            // The activity may be gone by the time the response arrives.
                            if (getActivity() == null) return;
                            ResponseBasic responseBasic = (ResponseBasic) result;
                            Utils.createDialog(getActivity(), "", responseBasic.message).show();
                            // Clears the whole back stack, then shows a fresh MainFragment.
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
                } else {
                    MyAPI.designRegister(DataMessenger.selectedDevice.id, DataMessenger.selectedDesign.id, message, jsonArray.toString(), new I_MyAPI() {
                        @Override
                        public <T> void onResult(T result) {
                            // The try block swallows any failure, for example when the activity is
                            // gone by the time the response arrives.
                            try {
                                ResponseBasic responseBasic = (ResponseBasic) result;
                                Utils.createDialog(getActivity(), "", responseBasic.message).show();
                                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                ((NavigationHost) getActivity()).navigateTo(new MainFragment(), false);
                                ((IProgressBar) getActivity()).progressBar(View.GONE);
                            } catch (Exception ex) {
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

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and a result other than OK, such as a cancel, leaves
        // the slot unchanged.
        switch (requestCode) {
            // camera capture
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // saveTempImage returns the path of the saved file, which is then
                        // uploaded.
                        UploadImage(imageUtil.saveTempImage(this));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        alert(getString(R.string.image_not_read));
                    }
                }
                break;

            // gallery pick
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contentURI = data.getData();
                    try {
                        // A gallery pick is decoded into a bitmap and saved to a temporary file
                        // before upload.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                        UploadImage(imageUtil.saveTempImage(bitmap, this));
                    } catch (IOException e) {
                        e.printStackTrace();
                        alert(getString(R.string.image_not_read));
                    }
                }
                break;
        }
    }

    private void UploadImage(String path) {
        MyAPI.uploadImage(path, (MainActivity) getActivity(), new I_MyAPI() {
            @Override
            public <T> void onResult(T result) {
                // Writes the same result to receipts and to the adapter, so submit and the
                // displayed list agree.
                receipts.set(clickedImagePos, (Images) result);
                imageListAdapter.SetListItem(clickedImagePos, (Images) result);
            }

            @Override
            public void onError(String error) {
                alert(error);
            }
        });
    }

    /**
     * An empty imageID marks a placeholder that has not been uploaded.
     */
    private boolean isAnyImageBlank() {
        for (Images image : receipts) {
            if (image.imageID.equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status "0" marks an image the server rejected.
     */
    private boolean isAnyImageFaulty() {
        for (Images image : receipts) {
            if (image.status.equals("0")) {
                return true;
            }
        }
        return false;
    }

    private void alert(String message) {
        Utils.createDialog(getActivity(), "", message).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so that onPrepareOptionsMenu runs and configures the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, the host toolbar is set to show no option icon, this
        // screen's title and back navigation.
        final IToolbar iToolbar = (IToolbar) getActivity();
        iToolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);
        iToolbar.SetTitle(getString(R.string.request_design));
        iToolbar.SetNavigationback();
        super.onPrepareOptionsMenu(menu);
    }
}
