/*
 * Hosts the app's fragments in one container and owns the shared parts around them: toolbar,
 * navigation drawer, progress overlay, dialogs, permission requests and back handling. Fragments
 * drive it through the interfaces it implements. They call navigateTo to swap screens,
 * SetNavigationIcon and SetOptionIcon to set toolbar state that the click handlers read later, and
 * setBackPressedClient to see back presses first. onCreate applies the stored locale and starts
 * with MainFragment or LoginFragment. It then builds the drawer and registers SetStoreAndEmail on
 * the static MyAPI.OnUpdateUserInf hook, which onDestroy releases.
 */
package com.telbevel.isoddesign.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.fragments.LanguageFragment;
import com.telbevel.isoddesign.fragments.LoginFragment;
import com.telbevel.isoddesign.fragments.MainFragment;
import com.telbevel.isoddesign.fragments.ProfileFragment;
import com.telbevel.isoddesign.interfaces.IAlert;
import com.telbevel.isoddesign.interfaces.IMenuDrawer;
import com.telbevel.isoddesign.interfaces.IOnBackPressedClient;
import com.telbevel.isoddesign.interfaces.IOnBackPressedManager;
import com.telbevel.isoddesign.interfaces.IOnCallBack;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IProgressBar;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.LoginResponse;
import com.telbevel.isoddesign.network.DataMessenger;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.DrawerItem;
import com.telbevel.isoddesign.utils.Utils;
import com.testfairy.TestFairy;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements
        NavigationHost,
        IMenuDrawer,
        IToolbar,
        IProgressBar,
        IAlert,
        Drawer.OnDrawerItemClickListener,
        IOnBackPressedManager {

    /**
     * Request code for requestPermissions; onRequestPermissionsResult checks for the same value.
     */
    final int PERMISSION_ALL = 1;

    private Toolbar toolbar;
    private Drawer drawer;
    private TextView storeIDTV;
    private TextView emailTV;
    private ProgressBar m_progressBar;
    /**
     * The last option kind set through SetOptionIcon; onOptionsItemSelected acts on this rather
     * than on the tapped item.
     */
    private ToolbarIcon currentOptionIcon = ToolbarIcon.None;
    /**
     * Read by NavigateOnClick at click time to decide whether the navigation button opens the
     * drawer, goes back or does nothing.
     */
    private ToolbarIcon currentNavigationIcon = ToolbarIcon.None;
    /**
     * Set by a fragment through setBackPressedClient and cleared on each navigateTo, so a replaced
     * fragment stops intercepting back.
     */
    private IOnBackPressedClient backPressedClient;
    /**
     * Set from outside to learn the outcome of checkPermissions, checkPermissionsAgain or the
     * system request; true means granted.
     */
    public IOnCallBack<Boolean> onPermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Applied before the fragment and drawer are created, so their resources resolve in the
        // stored language.
        setApplicationLocale();
        ZaggApplication.setupUI(MainActivity.this, findViewById(R.id.main_parent));
        setUpToolbar();
        setProgressBar();

        // Only on a fresh start, so a recreated activity does not ask for permissions again.
        if (savedInstanceState == null) {
            checkPermissions();
        }

        // Runs on every creation, including recreation, so any restored fragment in the container
        // is replaced by the default one.
        setDefaultFragment();
        // Stays empty if the package lookup fails, which leaves the footer text blank.
        String versionText = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText = getResources().getString(R.string.version_code) + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Create the drawer
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withHeader(R.layout.nav_header)
                .withHeaderHeight(DimenHolder.fromDp(220))
                .withStickyFooter(R.layout.items_drawer)
                .addDrawerItems(
                        new DrawerItem().withName(R.string.home).withIcon(R.drawable.home)
                                .withSelectedIcon(R.drawable.home_selected).withIdentifier(1),
                        new DrawerItem().withName(R.string.profile).withIcon(R.drawable.profile)
                                .withSelectedIcon(R.drawable.profile_selected).withIdentifier(2),
                        new DrawerItem().withName(R.string.language).withIcon(R.drawable.language)
                                .withSelectedIcon(R.drawable.language_selected).withIdentifier(4),
                        new DrawerItem().withName(R.string.logout).withIcon(R.drawable.logout)
                                .withIdentifier(5).withSelectable(false)
                )
                .withOnDrawerItemClickListener(this::onItemClick)
                .build();

        // The drawer above gives Home, Profile, Language and Logout identifiers 1, 2, 4 and 5,
        // matched in onItemClick; identifier 3 is used by addLiveChat.
        TextView versionTV = drawer.getStickyFooter().findViewById(R.id.itemTV);
        versionTV.setText(versionText);

        View headerView = drawer.getHeader();
        storeIDTV = headerView.findViewById(R.id.storeIDTV);
        emailTV = headerView.findViewById(R.id.emailTV);

        // The header views must be assigned before this point, because the callback writes into
        // them. It is called once here to fill the header from any user already stored.
        MyAPI.OnUpdateUserInf = SetStoreAndEmail;
        SetStoreAndEmail.OnCallBack();
    }

    @Override
    protected void onDestroy() {
        // Released so the static field does not keep this activity; a newer one may hold it already.
        if (MyAPI.OnUpdateUserInf == SetStoreAndEmail)
            MyAPI.OnUpdateUserInf = null;
        super.onDestroy();
    }

    /**
     * Reads the stored user and, when one exists, tags TestFairy sessions with the store ID and
     * shows the store ID and email in the drawer header. With no user the header is left as it
     * was.
     */
    IOnCallBack SetStoreAndEmail = new IOnCallBack() {
        @Override
        public void OnCallBack() {
            LoginResponse user = MyAPI.userInf();
            if (user != null) {
                TestFairy.setUserId(user.storeID);
                storeIDTV.setText(user.storeID);
                emailTV.setText(user.email);
            }
        }
    };

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        if (drawerItem != null) {
            switch ((int) drawerItem.getIdentifier()) {
                case 1://home
                    navigateTo(new MainFragment(), false);
                    break;
                case 2://profile
                    navigateTo(new ProfileFragment(), false);
                    break;
                case 4://language
                    // This picker gets a callback that finishes the activity and restarts it with
                    // its own intent, so onCreate runs again and re-reads the stored locale.
                    navigateTo(LanguageFragment.getFragment(new IOnItemClick<String>() {
                        @Override
                        public void OnItemClick(String language) {
                            MainActivity.this.finish();
                            startActivity(MainActivity.this.getIntent());
                        }
                    }), false);
                    break;
                case 5:
                    logout(true, getString(R.string.sure_logout));
                    break;
            }
        }

        // Returns false for every item, reporting the click as not consumed.
        return false;
    }

    /**
     * setCancelable(false) keeps back presses and outside taps from closing the dialog, so
     * isCancelable only decides whether a No button is offered.
     */
    private void logout(boolean isCancelable, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Yes sends the logout request, resets the DataMessenger login flags and shows
            // LoginFragment.
            MyAPI.requestLogoutResponse(this, null);
            DataMessenger.isLogin = false;
            DataMessenger.isRequestedDevicesRegistered = false;
            dialog.dismiss();
            navigateTo(new LoginFragment(), false);
        });
        if (isCancelable)
            builder.setNegativeButton(R.string.no, (dialog, which) -> {
            });
        builder.show();
    }

    private void setDefaultFragment() {
        Fragment currentFragment;
        // A stored user with a non-empty email counts as logged in; a null user or an empty email
        // leads to LoginFragment.
        if (MyAPI.userInf() != null && !MyAPI.userInf().email.isEmpty())
            currentFragment = new MainFragment();
        else
            currentFragment = new LoginFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, currentFragment)
                .commit();
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The listener is installed once, and its action is chosen at click time from
        // currentNavigationIcon.
        toolbar.setNavigationOnClickListener(NavigateOnClick);
    }

    private View.OnClickListener NavigateOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Language can be set as a navigation icon, but it has no case here, so tapping it
            // does nothing.
            switch (currentNavigationIcon) {
                case Menu:
                    // The keyboard is hidden before the drawer opens.
                    ZaggApplication.hideKeyboard(view);
                    drawer.openDrawer();
                    break;
                case None:
                    break;
                case Back:
                    onBackPressed();
                    break;

            }
        }
    };

    @Override
    public void navigateTo(Fragment fragment, boolean addToBackstack) {
        MyAPI.cancelRequest();
        backPressedClient = null;
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment);

        if (addToBackstack) {
            transaction.addToBackStack(null);
        }

        // commit is asynchronous: the swap happens when the fragment manager next runs its pending
        // transactions.
        transaction.commit();
    }

    @Override
    public void navigateTo(Fragment fragment, boolean addToBackstack, boolean isPopBack) {
        if (isPopBack) {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStack only queues a pop, so the count does not fall during the loop. With 3
            // entries it queues 3 pops, and they run before the replacement, which is queued after
            // them.
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
        }
        navigateTo(fragment, addToBackstack);
    }

    @Override
    public void setMenuSelection(MenuItemSelection menuItemSelection) {

    }

    @Override
    public void changeMenu(int position) {
        // The int is widened to the long setSelection overload, which matches item identifiers, so
        // 2 selects Profile.
        drawer.setSelection(position);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        Log.d("menu title: ", item.getTitle().toString());
        // The action depends on currentOptionIcon, not on which item was tapped. Only Language does
        // anything.
        switch (currentOptionIcon) {
            case Language:
                // The back stack is cleared first so LanguageFragment becomes the only screen.
                FragmentManager fm = getSupportFragmentManager();
                for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                    fm.popBackStack();
                }
                navigateTo(new LanguageFragment(), false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void SetOptionIcon(ToolbarIcon toolbarIcon) {
        currentOptionIcon = toolbarIcon;
        switch (currentOptionIcon) {
            case Chat:
                SetOptionIcon(R.drawable.chat_dark);
                break;
            case PAY:
                SetOptionIcon(R.drawable.app_icon);
                break;
            case Language:
                SetOptionIcon(R.mipmap.language);
                break;
            case None:
                ShowOptionIcon(false);
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The option item exists only after this inflation; SetOptionIcon and ShowOptionIcon look
        // it up in the toolbar menu and rely on this having run.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void SetOptionIcon(int resID) {
        toolbar.getMenu().findItem(R.id.optionMenuItem0).setIcon(resID);
        ShowOptionIcon(true);
    }

    @Override
    public void ShowOptionIcon(boolean show) {
        toolbar.getMenu().findItem(R.id.optionMenuItem0).setVisible(show);
    }

    @Override
    public void SetTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void SetNavigationIcon(ToolbarIcon toolbarIcon) {
        // The kind is stored for NavigateOnClick before the icon changes; None removes the icon.
        currentNavigationIcon = toolbarIcon;
        switch (currentNavigationIcon) {
            case Back:
                SetNavigationIcon(R.mipmap.back);
                break;
            case Menu:
                SetNavigationIcon(R.mipmap.menu);
                break;
            case Language:
                SetNavigationIcon(R.mipmap.language);
                break;
            case None:
                toolbar.setNavigationIcon(null);
                break;
        }
    }

    private void SetNavigationIcon(int resID) {
        toolbar.setNavigationIcon(resID);
    }

    @Override
    public void SetNavigationback() {
        SetNavigationIcon(ToolbarIcon.Back);
    }

    @Override
    public void progressBar(int visible) {//0:VISIBLE, 4:INVISIBLE, 8:GONE
        // Looked up here too, so a call made before setProgressBar still finds the view.
        if (m_progressBar == null) {
            m_progressBar = findViewById(R.id.progressBar);
        }

        if (m_progressBar != null) {
            m_progressBar.setVisibility(visible);

            // While the spinner is visible the window takes no touches, so taps cannot reach the
            // screen underneath. INVISIBLE and GONE both clear the flag.
            if (visible == View.VISIBLE) {
                getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                getWindow()
                        .clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

    @Override
    public void setProgressBar() {
        // Starts hidden, which also clears any touch-blocking flag.
        m_progressBar = findViewById(R.id.progressBar);
        progressBar(View.GONE);
    }

    @Override
    public void alert(String message) {
        Utils.createDialog(this, "", message).show();
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission fail", permission);
                    return false;
                }
                Log.d("Permission passed", permission);
            }
        }
        return true;
    }

    /**
     * Missing permissions are asked for through the system dialog, and the answer arrives in
     * onRequestPermissionsResult. If all are already granted, onPermissionGranted gets true at
     * once.
     */
    public void checkPermissions() {
        String[] permissions = getPermissions();

        if (!MainActivity.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_ALL);
        } else {
            if (onPermissionGranted != null) {
                onPermissionGranted.OnCallBack(true);
            }
        }
    }

    /**
     * f is the fragment that opens the settings page when the system dialog can no longer be
     * shown.
     */
    public void checkPermissionsAgain(Fragment f) {
        String[] permissions = getPermissions();

        if (!MainActivity.hasPermissions(this, permissions)) {
            // A false rationale for every permission asked means each was permanently denied or
            // never requested. The user is then sent to the app's settings page instead of the
            // system dialog.
            boolean showRationale = false;
            // |= queries every permission and is true if any one would show a rationale. For
            // example, false for camera and true for storage still requests again.
            for (String permission : permissions)
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (showRationale) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_ALL);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                builder.setMessage(getString(R.string.permission_uploading_photos));
                builder.setCancelable(false);
                // Opens this app's details page in system settings, where the permissions can be
                // granted by hand.
                builder.setPositiveButton(R.string.settings, (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    f.startActivity(intent);
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });
                builder.show();
            }
        } else {
            if (onPermissionGranted != null) {
                onPermissionGranted.OnCallBack(true);
            }
        }
    }

    private static String[] getPermissions() {

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        // Chosen by API level: 33 and up ask for READ_MEDIA_IMAGES and CAMERA, 29 to 32 for
        // READ_EXTERNAL_STORAGE and CAMERA, and older levels also for WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }

        return permissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            // Only the first result decides. On API 33 that is READ_MEDIA_IMAGES, so a granted
            // image permission with a denied camera still reports true. An empty result, as when
            // the request is interrupted, reports false.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (onPermissionGranted != null) {
                    onPermissionGranted.OnCallBack(true);
                }
            } else {
                if (onPermissionGranted != null) {
                    onPermissionGranted.OnCallBack(false);
                }
            }
        }
    }

    private void showSnackbar(String title, String buttonTitle, View.OnClickListener listener) {
        // An indefinite snackbar stays until it is dismissed or its action is tapped.
        Snackbar snackbar = Snackbar.make(this.findViewById(android.R.id.content), title, Snackbar.LENGTH_INDEFINITE)
                .setAction(buttonTitle, listener);

        snackbar.show();
    }

    /**
     * Set by the first back press on a screen with no back stack and cleared 4 seconds later; a
     * second press inside that window leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A registered client sees the press first, and returning true consumes it.
        if (backPressedClient != null && backPressedClient.onBackPressed()) {
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            try {
                // The spinner is hidden before popping so its touch block does not outlast the
                // screen. An IllegalStateException, as the fragment manager throws after state is
                // saved, is swallowed.
                progressBar(View.GONE);
                super.onBackPressed();
            } catch (IllegalStateException ignored) { }
            return;
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.exit_app_back_pressed, getResources().getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
        // new Handler() binds to the calling thread's looper, here the main thread; 4 * 1000 ms is
        // the exit window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 4 * 1000);

    }

    @Override
    public void addLiveChat() {
        // Identifier 3 has no case in onItemClick, so tapping Live Chat does nothing there;
        // removeLiveChat removes by the same identifier.
        drawer.addItemAtPosition(new DrawerItem().withName(R.string.live_chat).withIcon(R.drawable.live_help_48).withIdentifier(3).withSelectable(false), 3);
    }

    @Override
    public void removeLiveChat() {
        drawer.removeItem(3);
    }

    void setApplicationLocale() {
        // The stored tag, defaulting to en-US, is lowercased and passed whole to new Locale as the
        // language, so en-US becomes the language code en-us with no separate country.
        String language = Utils.getDefaultPreferences().getString(Utils.locale, "en-US");
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(language.toLowerCase()));
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void setBackPressedClient(IOnBackPressedClient client) {
        // The client stays until the next navigateTo clears it.
        backPressedClient = client;
    }

}
