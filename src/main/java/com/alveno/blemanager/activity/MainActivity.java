/*
 * Hosts the app's single screen. It owns one BleManager, the app preferences and a runtime
 * permission checker, and swaps fragments in one container as the navigation drawer selection
 * changes. onCreate builds the toolbar, manager, preference listener, EventBus registration,
 * drawer, and the server and log fragments, and onDestroy releases them. Fragments reach shared
 * state through the public getters and navigate with showFragment or the show methods, which
 * select a drawer item so that its click listener runs getFragment and changeFragment. Back
 * presses go to the drawer first, then to fragments, then to the back stack or the exit check.
 */
package com.alveno.blemanager.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.misc.DeviceValueProvider;
import com.alveno.blelib.misc.RuntimePermissionChecker;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.fragment.AppInfoFragment;
import com.alveno.blemanager.fragment.ConnectionsFragment;
import com.alveno.blemanager.fragment.DeviceLogFragment;
import com.alveno.blemanager.fragment.DisclaimerFragment;
import com.alveno.blemanager.fragment.HostDeviceInfoFragment;
import com.alveno.blemanager.fragment.ScannerFragment;
import com.alveno.blemanager.fragment.ServerTabFragment;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for preference changes so that edits to connection settings reach the live manager and
 * devices without a restart.
 */
@SuppressWarnings("ConstantConditions")
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "MainActivity";
    /**
     * Private app preferences, also handed to fragments through getPreferences; this activity is
     * registered as their change listener from onCreate until onDestroy.
     */
    private SharedPreferences preferences;
    /**
     * The only BleManager for the activity; it is created in onCreate, shared with fragments
     * through getManager, and closed in onDestroy.
     */
    private BleManager manager;
    /**
     * Built from savedInstanceState in onCreate and saved again in onSaveInstanceState, so pending
     * permission requests survive recreation.
     */
    private RuntimePermissionChecker permissionChecker;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private Drawer drawer;
    /**
     * Drawer entries whose identifiers are the MENU_ constants below; a selected identifier goes
     * through getFragment to pick the screen.
     */
    private IDrawerItem[] menuItems;
    /**
     * Fragments are created lazily by getFragment and then reused, so each menu entry keeps one
     * instance and its state across switches.
     */
    private ScannerFragment scannerFragment;
    private ConnectionsFragment connectionsFragment;
    /**
     * Created early in onCreate so the advertiser config is set before the server screen is first
     * opened.
     */
    private ServerTabFragment serverFragment;
    private HostDeviceInfoFragment deviceInfoFragment;
    /**
     * Created and started in onCreate rather than on first selection, so the log covers events
     * from launch.
     */
    private DeviceLogFragment logFragment;
    private Fragment disclaimerFragment;
    private Fragment infoFragment;

    /**
     * Drawer item identifiers; they must match both the values given to withIdentifier in
     * createDrawer and the cases in getFragment.
     */
    private static final int MENU_SCANNER = 1;
    private static final int MENU_CONNECTIONS = 2;
    private static final int MENU_SERVER = 3;
    private static final int MENU_DEVICE_INFO = 4;
    private static final int MENU_LOG = 5;
    /**
     * The info entries use a separate range starting at 20, after the divider; only the values
     * matter, not the gap.
     */
    private static final int MENU_APP_INFO = 20;
    private static final int MENU_DISCLAIMER = 21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the manager must exist before the drawer selection and the
        // fragment setup use it, and preferences must be loaded before the external-connection
        // setting is read.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_main);

        // Set status bar and navigation bar colors.
        if (Build.VERSION.SDK_INT >= 21) {
            // Window bar colors can only be set from API 21, so older devices keep the theme
            // defaults.
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_background));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_background));
        }

        // Initialize UI.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar takes a solid color drawable from the primary color, with white title text
        // to contrast with it.
        toolbar.setBackground(new ColorDrawable(BleUI.getColorResource(getResources(), R.color.primary)));
        toolbar.setTitle(R.string.app_name);
        toolbar.setSubtitle(R.string.dialog_semiconductor);
        setSupportActionBar(toolbar);
        // Kept so that showBackIcon and showMenuIcon can switch the home-as-up arrow later.
        actionBar = getSupportActionBar();

        // Initialize BLE Manager.
        manager = new BleManager(this);

        // Initialize app preferences.
        preferences = getSharedPreferences("ble-manager-app-preferences", MODE_PRIVATE);
        // From here, onSharedPreferenceChanged runs for every key written to this preferences
        // file.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Register this activity to receive BLE events.
        EventBus.getDefault().register(this);

        // Create the runtime permission checker.
        permissionChecker = new RuntimePermissionChecker(this, savedInstanceState);

        // Add the navigation drawer menu.
        drawer = createDrawer();
        // Selecting the item goes through the drawer click listener, which is what creates the
        // scanner fragment and puts it in the container as the first screen.
        drawer.setSelection(MENU_SCANNER);

        // Create the server tab fragment.
        serverFragment = new ServerTabFragment();
        // Hands the manager's advertiser config to the server fragment before it is ever shown.
        serverFragment.initAdvertiserConfig(manager.getAdvertiser().getConfig());

        // Start app logging.
        logFragment = new DeviceLogFragment();
        // The log fragment starts collecting manager events now, even though it is not visible
        // until its menu item is chosen.
        logFragment.startLogging(manager);

        // Add back-stack change listener.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onBackStackChanged() {
                // Runs after every push or pop; only when the last entry is popped does the
                // toolbar go back from the back arrow to the drawer icon.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    showMenuIcon(); // Back-stack is empty: show the navigation drawer menu icon.
                }
            }
        });

        // Setup the device server value provider.
        DeviceValueProvider valueProvider = new DeviceValueProvider(manager);
        // Battery and time values are enabled on the provider before it becomes the manager's
        // server value provider.
        valueProvider.setBatteryEnabled(true);
        valueProvider.setTimeEnabled(true);
        manager.setServerValueProvider(valueProvider);

        // Setup connection to external BLE devices.
        boolean showExternalConnections = preferences.getBoolean("showExternalConnections", getResources().getBoolean(R.bool.default_show_external_connections));
        // The preference wins; the resource boolean is only the default when the key was never
        // saved.
        manager.setShowExternalConnections(showExternalConnections);
        // The connect attempt is posted to the manager's main handler with a 2000 ms delay rather
        // than run inside onCreate.
        if (showExternalConnections) {
            // Try to connect to external BLE devices after a short delay.
            manager.getMainHandler().postDelayed(() -> manager.connectToExternalDevices(), 2000);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Devices are disconnected first, while listeners and subscribers are still registered,
        // and super.onDestroy runs last.
        manager.disconnectAndClose(); // Close BLE Manager and disconnect all devices.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this); // Unregister from BLE events.
        unregisterFragmentsFromEvents(); // Release fragment event registrations.
        super.onDestroy();
    }

    // Release fragment event registrations.
    private void unregisterFragmentsFromEvents() {
        // Only fragments that were created and are still registered with EventBus are
        // unregistered; a null field means that screen was never opened.
        for (Fragment fragment : new Fragment[] { scannerFragment, connectionsFragment, serverFragment, deviceInfoFragment, logFragment }) {
            if (fragment != null && EventBus.getDefault().isRegistered(fragment))
                EventBus.getDefault().unregister(fragment);
        }
        // Each of these fragments is also asked to release event registrations of its own, which
        // is done separately from the EventBus check above.
        if (scannerFragment != null) {
            scannerFragment.unregisterFragmentsFromEvents();
        }
        if (connectionsFragment != null) {
            connectionsFragment.unregisterFragmentsFromEvents();
        }
        if (serverFragment != null) {
            serverFragment.unregisterFragmentsFromEvents();
        }
        if (deviceInfoFragment != null) {
            deviceInfoFragment.unregisterFragmentsFromEvents();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored next to the framework's state; onCreate passes the same bundle back to the
        // RuntimePermissionChecker constructor.
        permissionChecker.saveState(outState); // Save permission checker state.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The checker handles request codes it issued; only when it returns false does the result
        // go to the default handling.
        if (!permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so closing it never pops a fragment or exits.
        if (drawer.isDrawerOpen()) { // If the drawer menu is open, close it.
            drawer.closeDrawer();
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Fragments are asked in the manager's list order, and the first one that returns
                // true stops all further back handling.
                if (fragment instanceof OnBackPressed && ((OnBackPressed) fragment).onBackPressed()) {
                    return; // Event handled by the current fragment.
                }
            }
            // Pop back-stack or exit the application.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0 || confirmAppExit()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not listed are ignored; the three connection keys all reapply the full settings set
        // to every device.
        switch (key) {
            case "showExternalConnections":
                // The value is read from the field, which is the same preferences object the
                // listener was registered on.
                manager.setShowExternalConnections(preferences.getBoolean("showExternalConnections", getResources().getBoolean(R.bool.default_show_external_connections)));
                break;
            case "autoServiceDiscovery":
            case "autoMtuRequest":
            case "autoMtuValue":
                applyConnectionSettings();
                break;
        }
    }

    /**
     * MAIN_ORDERED makes EventBus queue delivery to the main thread, so the Toast and the fragment
     * check below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onExternalConnection(BleEvent.ExternalConnection event) {
        // Events from any other BleManager instance are ignored.
        if (manager == event.manager) {
            // When the connections screen is resumed it shows the connection itself, so no Toast
            // is needed.
            if (connectionsFragment != null && connectionsFragment.isResumed()) {
                return; // The connections fragment is shown to handle the external connection.
            }
            String name = null;
            // A null device means a generic message that external connections were found; a
            // non-null device gets a message with its name, or its address when the name is null.
            if (event.device == null) {
                // Toasts are shown only while the activity is at least RESUMED, so events arriving
                // in the background are silently dropped.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    Toast.makeText(getApplicationContext(), R.string.external_connections_found_msg, Toast.LENGTH_LONG).show();
            } else {
                name = event.device.getName();
                if (name == null)
                    name = event.device.getAddress();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    Toast.makeText(getApplicationContext(), getString(R.string.external_connection_msg, name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Create the navigation drawer menu. */
    private Drawer createDrawer() {
        // Create a profile header.
        AccountHeader header = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.colorPrimary)
                .addProfiles(new ProfileDrawerItem()
                        .withName(getString(R.string.app_name))
                        .withEmail(getString(R.string.dialog_semiconductor)))
                .withProfileImagesClickable(false)
                .withProfileImagesVisible(false)
                .withSelectionListEnabledForSingleProfile(false)
                .withTextColor(Color.WHITE)
                .build();

        // Create the drawer menu.
        menuItems = new IDrawerItem[] {
                new PrimaryDrawerItem()
                        .withName(R.string.drawer_scanner)
                        .withIcon(GoogleMaterial.Icon.gmd_bluetooth_searching)
                        .withIdentifier(MENU_SCANNER),
                new PrimaryDrawerItem()
                        .withName(R.string.drawer_connections)
                        .withIcon(GoogleMaterial.Icon.gmd_bluetooth_connected)
                        .withIdentifier(MENU_CONNECTIONS),
                new PrimaryDrawerItem()
                        .withName(R.string.drawer_server)
                        .withIcon(GoogleMaterial.Icon.gmd_wifi_tethering)
                        .withIdentifier(MENU_SERVER),
                new PrimaryDrawerItem()
                        .withName(R.string.drawer_device_info)
                        .withIcon(GoogleMaterial.Icon.gmd_phone_android)
                        .withIdentifier(MENU_DEVICE_INFO),
                new PrimaryDrawerItem()
                        .withName(R.string.drawer_log)
                        .withIcon(GoogleMaterial.Icon.gmd_view_list)
                        .withIdentifier(MENU_LOG),
                new DividerDrawerItem(),
                new PrimaryDrawerItem()
                        .withName(R.string.drawer_app_info)
                        .withIcon(R.drawable.cic_info)
                        .withSelectedIcon(R.drawable.cic_info_selected)
                        .withIdentifier(MENU_APP_INFO),
                new PrimaryDrawerItem()
                        .withName(R.string.drawer_disclaimer)
                        .withIcon(R.drawable.cic_disclaimer)
                        .withSelectedIcon(R.drawable.cic_disclaimer_selected)
                        .withIdentifier(MENU_DISCLAIMER)
        };

        // Build the navigation menu.
        Drawer drawer = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(header)
                .withToolbar(toolbar)
                .addDrawerItems(menuItems)
                .withStickyFooterShadow(false)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Each click switches the container to the fragment for the item's identifier,
                    // without adding to the back stack.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifiers are set from the int MENU_ constants, so narrowing the long
                        // value back to int loses nothing.
                        int id = (int) drawerItem.getIdentifier();
                        Log.d(TAG, "Menu ID: " + id);
                        changeFragment(getFragment(id));
                        // Returning false lets the drawer close after the switch.
                        return false; // Let the drawer close.
                    }
                })
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}
                    @Override
                    public void onDrawerClosed(@NonNull View drawerView) {}
                    @Override
                    public void onDrawerOpened(@NonNull View drawerView) {
                        // Opening the drawer hides the soft keyboard of whatever view has focus.
                        BleUI.hideKeyboard(MainActivity.this, getCurrentFocus());
                    }
                })
                .build();
        // The drawer starts with the hamburger indicator and no up arrow; showBackIcon and
        // showMenuIcon switch between the two later.
        actionBar.setDisplayHomeAsUpEnabled(false);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        return drawer;
    }

    /**
     * Return the appropriate fragment for the given menu ID.
     * @param id the selected menu ID
     * @return the fragment for the menu ID
     */
    private Fragment getFragment(int id) {
        // Each known ID also sets the matching subtitle; an unknown ID leaves the subtitle
        // unchanged and returns a new empty Fragment, giving a blank screen.
        switch (id) {
            case MENU_SCANNER:
                toolbar.setSubtitle(R.string.drawer_scanner);
                if (scannerFragment == null)
                    scannerFragment = new ScannerFragment();
                return scannerFragment;
            case MENU_CONNECTIONS:
                toolbar.setSubtitle(R.string.drawer_connections);
                if (connectionsFragment == null)
                    connectionsFragment = new ConnectionsFragment();
                return connectionsFragment;
            case MENU_SERVER:
                toolbar.setSubtitle(R.string.drawer_server);
                if (serverFragment == null)
                    serverFragment = new ServerTabFragment();
                return serverFragment;
            case MENU_DEVICE_INFO:
                toolbar.setSubtitle(R.string.drawer_device_info);
                if (deviceInfoFragment == null)
                    deviceInfoFragment = new HostDeviceInfoFragment();
                return deviceInfoFragment;
            case MENU_LOG:
                toolbar.setSubtitle(R.string.drawer_log);
                if (logFragment == null)
                    logFragment = new DeviceLogFragment();
                return logFragment;
            case MENU_APP_INFO:
                toolbar.setSubtitle(R.string.drawer_app_info);
                if (infoFragment == null)
                    infoFragment = new AppInfoFragment();
                return infoFragment;
            case MENU_DISCLAIMER:
                toolbar.setSubtitle(R.string.drawer_disclaimer);
                if (disclaimerFragment == null)
                    disclaimerFragment = new DisclaimerFragment();
                return disclaimerFragment;
            default:
                return new Fragment();
        }
    }

    /**
     * Replace the visible fragment with the given one.
     * @param fragment the fragment to replace
     */
    private void changeFragment(Fragment fragment) {
        // Replace without addToBackStack swaps the root screen; back presses will not return to
        // the previous drawer screen.
        BleUI.hideKeyboard(this, findViewById(R.id.fragment_container)); // Hide keyboard.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Show the given fragment, add it to back-stack and navigate to it.
     * @param fragment the fragment to navigate to
     */
    public void showFragment(Fragment fragment) {
        BleUI.hideKeyboard(this, findViewById(R.id.fragment_container)); // Hide keyboard.
        // The back-stack entry is named after the fragment class, so a back press pops to the
        // previous screen and the back-stack listener restores the menu icon once the stack is
        // empty.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
        // Switches the toolbar to a back arrow right after the commit; the back-stack listener
        // switches it back.
        showBackIcon();
    }

    /** Display back arrow instead of menu icon. */
    private void showBackIcon() {
        // The drawer indicator is disabled before home-as-up is enabled so the toggle stops
        // drawing the hamburger.
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Locking the drawer closed keeps it from being swiped open while a pushed screen is
        // showing.
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer.setOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
            @Override
            public boolean onNavigationClickListener(View v) {
                // The toolbar arrow runs the same path as the system back key, including the
                // fragment handlers.
                onBackPressed();
                return true; // Consume back arrow click.
            }
        });
    }

    /** Display drawer menu icon instead of back arrow. */
    private void showMenuIcon() {
        actionBar.setDisplayHomeAsUpEnabled(false);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Clearing the listener lets toolbar clicks open the drawer again instead of acting as
        // back.
        drawer.setOnDrawerNavigationListener(null);
    }

    /**
     * Set the toolbar subtitle.
     * @param subtitle the subtitle text
     */
    public void setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    /**
     * Set the toolbar subtitle.
     * @param resources the subtitle text resource
     */
    public void setSubtitle(int resources) {
        toolbar.setSubtitle(resources);
    }

    /** Apply configured connection settings to all devices of the manager. */
    private void applyConnectionSettings() {
        // Settings are read once and then applied to each device the manager holds; with no
        // devices the loop does nothing.
        Resources res = getResources();
        boolean autoServiceDiscovery = preferences.getBoolean("autoServiceDiscovery", res.getBoolean(R.bool.default_auto_service_discovery));
        boolean autoMtuRequest = preferences.getBoolean("autoMtuRequest", res.getBoolean(R.bool.default_auto_mtu_request));
        // The MTU comes from the "autoMtu" key, with the resource integer as default.
        int autoMtuValue = preferences.getInt("autoMtu", res.getInteger(R.integer.default_auto_mtu_value));
        for (BleDevice device : manager.getDevices()) {
            device.setAutoServiceDiscovery(autoServiceDiscovery);
            // The MTU request flag is always applied, but the MTU value is set only when
            // requesting is enabled, so a disabled request keeps the device's current value.
            device.requestMtu(autoMtuRequest);
            if (autoMtuRequest)
                device.setConnectionMtu(autoMtuValue);
        }
    }

    /** Apply configured connection settings to the given device. */
    private void applyConnectionSettings(BleDevice device) {
        Resources res = getResources();
        // Same reads as the all-devices version, but applied to one device, used before a connect.
        device.setAutoServiceDiscovery(preferences.getBoolean("autoServiceDiscovery", res.getBoolean(R.bool.default_auto_service_discovery)));
        boolean autoMtuRequest = preferences.getBoolean("autoMtuRequest", res.getBoolean(R.bool.default_auto_mtu_request));
        int autoMtuValue = preferences.getInt("autoMtu", res.getInteger(R.integer.default_auto_mtu_value));
        device.requestMtu(autoMtuRequest);
        if (autoMtuRequest)
            device.setConnectionMtu(autoMtuValue);
    }

    /**
     * Connect to the given device if needed and display it.
     * @param device the device to connect to
     * @param forceConnect if {@code true} a connection is requested even if the device
     *                     is already known to the manager
     */
    public void connectOrShowDevice(BleDevice device, boolean forceConnect) {
        // The manager lookup decides whether this device is already known; the manager's instance
        // is preferred over the given one for settings.
        BleDevice connectedDevice = manager.getDevice(device);
        // Example: a known device with forceConnect false skips both settings and connect and is
        // only shown; with forceConnect true, settings go to the known instance and connect is
        // called again.
        if (connectedDevice == null || forceConnect) {
            applyConnectionSettings(connectedDevice != null ? connectedDevice : device);
            connectedDevice = manager.connect(device);
        }
        // Shows the manager's device object, which is either the known one or the one returned by
        // connect.
        showDevice(connectedDevice);
    }

    /**
     * Display the information of the given device.
     * @param device the device to display
     */
    public void showDevice(BleDevice device) {
        // The selection runs the drawer click listener, which creates connectionsFragment through
        // getFragment before the next line uses it.
        drawer.setSelection(MENU_CONNECTIONS);
        connectionsFragment.showDevice(device);
    }

    /**
     * Display the BLE scan screen.
     * @param startScan passed to the scanner fragment when showing the scan screen
     */
    public void showScanScreen(boolean startScan) {
        // As in showDevice, selecting the menu item first makes sure the scanner fragment exists
        // and is in the container.
        drawer.setSelection(MENU_SCANNER);
        scannerFragment.showScanScreen(startScan);
    }

    /** Activate the server tab and display the advertiser screen. */
    public void showAdvertiserScreen() {
        drawer.setSelection(MENU_SERVER);
        // serverFragment was built in onCreate, so it is non-null here even before the server
        // screen was first opened.
        serverFragment.showAdvertiserScreen();
    }

    /** Return the current BLE Manager instance. */
    public BleManager getManager() {
        return manager;
    }

    /** Return the app-wide log fragment, which collects the log from launch. */
    public DeviceLogFragment getLogFragment() {
        return logFragment;
    }

    /** Return the application's preferences. */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Return the current activity permission checker instance. */
    public RuntimePermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    /** Check if the application can exit now, otherwise show the confirm exit dialog. */
    private boolean confirmAppExit() {
        // The stored value picks when to ask: "always" asks if the manager holds any device,
        // "connected" asks only while a device is connected, and any other value exits at once.
        switch (preferences.getString("confirmExit", getString(R.string.default_confirm_exit))) {
            case "always":
                // Example: with "always" and one known but disconnected device, the list is not
                // empty, so the dialog appears and false stops the back press.
                if (!manager.getDevices().isEmpty()) {
                    BleUI.showDialog(MainActivity.this, ConfirmExitDialog.class);
                    return false;
                }
                break;
            case "connected":
                if (manager.isConnected()) {
                    BleUI.showDialog(MainActivity.this, ConfirmExitDialog.class);
                    return false;
                }
                break;
        }
        // Reached when no case required confirmation, so the caller lets super.onBackPressed
        // finish the activity.
        return true; // Close the application.
    }

    /**
     * Confirm exit dialog box.
     */
    public static class ConfirmExitDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // OK calls back into the host activity, so this dialog must be shown from
            // MainActivity; cancel just dismisses it.
            return new AlertDialog.Builder(getContext())
                    .setTitle(R.string.confirm_exit_dialog_title)
                    .setMessage(R.string.confirm_exit_dialog_msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity)getActivity()).onConfirmExitDialogOK();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }

    /** Callback for confirm exit dialog box confirmation. */
    private void onConfirmExitDialogOK() {
        // finishAfterTransition exists from Lollipop, so older devices use plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /** Handler used in fragments to capture back presses from activity. */
    public interface OnBackPressed {
        /**
         * Indicate if this fragment wants to consume the back press or not.
         * @return {@code true} if this fragment consumed the back press, {@code false}
         * if this fragment did NOT consume the back press, or cannot consume it
         */
        boolean onBackPressed();
    }
}
