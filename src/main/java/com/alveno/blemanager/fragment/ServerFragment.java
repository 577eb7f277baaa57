/*
 * Shows and edits the GATT server configurations held by a BleManager, keeping a working copy
 * (serverConfig) apart from the list last read from the manager (serverConfigOrg) until the user
 * applies or reverts. Four nested RecyclerView adapters draw configurations, services,
 * characteristics and descriptors. Their rows open the dialog fragments defined below, whose OK
 * handlers change the chosen object and call the matching onAdd or onEdit method of the target
 * ServerFragment. Most edits end in configModified, which compares the two lists to show or hide
 * the revert/apply buttons. Expand states live in ServerConfigInfo and ServiceInfo lists that must
 * stay index aligned with the configurations and their services, while EventBus events and
 * Gson-based JSON import/export arriving through onActivityResult also feed the working list.
 */
package com.alveno.blemanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.GattPermissions;
import com.alveno.blelib.gatt.GattProperties;
import com.alveno.blelib.gatt.GattServerConfig;
import com.alveno.blelib.gatt.GattServerConfig.Characteristic;
import com.alveno.blelib.gatt.GattServerConfig.Descriptor;
import com.alveno.blelib.gatt.GattServerConfig.Service;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.GattSpec.ObjectSpec;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blelib.misc.FileUtil.FileRef;
import com.alveno.blelib.spec.BleSpec.Uuid;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blelib.ui.BleUI.DialogFragmentState;
import com.alveno.blelib.ui.BleUI.InputFilterBase;
import com.alveno.blelib.ui.BleUI.RecyclerViewVerticalDragAdapter;
import com.alveno.blelib.ui.BleUI.UuidAutoCompleteAdapter;
import com.alveno.blelib.ui.BleWriteValueDialog;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment representing the server configuration screen.
 * This fragment contains controls that handles the server database configuration.
 */
public class ServerFragment extends Fragment {

    /** The tag of this fragment. */
    public static final String TAG = "ServerFragment";

    /** BLE manager. */
    private BleManager manager;

    /** Server data config. */
    private ArrayList<GattServerConfig> serverConfig;
    /** Server data config on BLE manager. */
    private ArrayList<GattServerConfig> serverConfigOrg;
    /** Info for {@link #serverConfig}. */
    private ArrayList<ServerConfigInfo> serverConfigInfo;

    /** Main activity. */
    private MainActivity activity;

    // Views:
    /** Server configuration list container. */
    private View serverConfigListContainer;
    /** Server configuration list view. */
    private RecyclerView serverConfigList;
    /** No configuration available view. */
    private View noServerConfigView;
    /** Revert/apply buttons container. */
    private View buttonsContainer;
    /** "Revert" button. */
    private Button revert;
    /** "Apply" button. */
    private Button apply;

    /** Adapter for {@link #serverConfigList}. */
    private ServerConfigListAdapter serverConfigListAdapter;

    /** Temporary saved configuration until export completes. */
    private GattServerConfig exportConfig;

    /** Gson instance used for configuration import/export. */
    private Gson gson;

    /**
     * Create a new {@link ServerFragment} instance.
     */
    public ServerFragment() {
        // Required empty public constructor.
    }

    /**
     * Turns on the options menu so onCreateOptionsMenu is called, and registers this fragment with
     * the default EventBus. The isRegistered guard matters because greenrobot EventBus throws when
     * the same subscriber is registered twice, which could otherwise happen if onCreate runs again
     * for the same instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // One Gson instance serves both directions: toJson when exporting and fromJson with a
        // TypeToken when importing in onActivityResult.
        gson = new Gson();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only inflates the layout; view references are taken in onViewCreated and wired in
     * onActivityCreated, which runs after both, so the listeners and adapter are set up once the
     * views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server, container, false);
    }

    /**
     * Caches the views that onActivityCreated and the refresh helpers use; updateConfigList and
     * configModified dereference them, which is why both return early when the fragment is not
     * added.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Find views.
        noServerConfigView = view.findViewById(R.id.noServerConfigView);
        serverConfigListContainer = view.findViewById(R.id.serverConfigListContainer);
        serverConfigList = view.findViewById(R.id.serverConfigListView);
        buttonsContainer = view.findViewById(R.id.buttonsContainer);
        revert = view.findViewById(R.id.revert);
        apply = view.findViewById(R.id.apply);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be MainActivity, since the cast fails otherwise; the manager it returns is
        // the only one whose events the subscribers below accept.
        activity = (MainActivity) getActivity();
        manager = activity.getManager();

        // A single top-level adapter serves the whole fragment; createTouchHelper attaches the
        // drag helper that the move handles later start through touchHelper.
        serverConfigListAdapter = new ServerConfigListAdapter();
        serverConfigListAdapter.createTouchHelper(serverConfigList);

        serverConfigList.setLayoutManager(new LinearLayoutManager(getContext()));
        serverConfigList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        serverConfigList.setAdapter(serverConfigListAdapter);

        // Revert drops the working copy by copying serverConfigOrg again, then rebuilds the info
        // list, which keeps expand states where an index or an equal configuration matches, and
        // refreshes the list and button visibility. The info list must be rebuilt before the
        // refresh because the adapter reads serverConfigInfo by position alongside serverConfig.
        revert.setOnClickListener(v -> {
            serverConfig = GattServerConfig.arrayCopy(serverConfigOrg);
            initServerConfigInfo();
            updateConfigList();
            configModified();
        });
        // Apply only hands the working list to the manager; this listener itself updates neither
        // the lists nor the button visibility.
        apply.setOnClickListener(v -> manager.setServerConfig(serverConfig));

        // The applied list is read again on every activity creation, but a working copy is only
        // built while serverConfig is still null. When the view is rebuilt for the same fragment
        // instance, unapplied edits and expand states therefore survive, and the buttons show
        // again if they still differ from the manager's list.
        serverConfigOrg = manager.getServerConfig();
        if (serverConfig == null) {
            serverConfig = GattServerConfig.arrayCopy(serverConfigOrg);
            initServerConfigInfo();
        }

        // Both refreshes run unconditionally so the empty placeholder and the revert/apply buttons
        // match the lists right after the view is built or rebuilt.
        updateConfigList();
        configModified();
    }

    @Override
    public void onPause() {
        getView().clearFocus(); // remove cursor focus
        super.onPause();
    }

    // Options menu:

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the add, import and export items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.server_config, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true and anything else falls through to the superclass.
        // Passing null to setData puts ServerConfigDialog in add mode with a fresh
        // GattServerConfig, so its OK button ends in onAddConfig; import opens a file chooser
        // whose result comes back in onActivityResult as CHOOSE_FILE_REQUEST.
        if (id == R.id.menu_server_config_add) {
            // Add new server configuration.
            BleUI.showDialog(this, ServerConfigDialog.class).setData(null);
            return true;
        } else if (id == R.id.menu_server_config_import) {
            // Import server configuration.
            FileUtil.chooseFile(this, null);
            return true;
        } else if (id == R.id.menu_server_config_export) {
            // Export server configuration.
            FileUtil.createFile(this, FileUtil.fileNameDate("ServerConfig_", new Date(), "json"), null);
            // The menu export leaves exportConfig null, which onActivityResult reads as a request
            // to write the whole working list; the file name is built by fileNameDate from the
            // prefix, the current date and the json extension.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Activity results:

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Both file requests finish here. For an export, exportConfig separates the two cases:
        // null writes the whole serverConfig list, while a row's export button sets it so only
        // that configuration is written, wrapped in a singleton list so every exported file holds
        // a JSON array, the shape the import parser expects.
        if (requestCode == FileUtil.CREATE_FILE_REQUEST) { // file created for export
            // The write runs asynchronously, so its callback checks isAdded before building a
            // toast; the success flag chooses between the exported and the failure message.
            if (resultCode == Activity.RESULT_OK && resultData != null)
                if (exportConfig == null)
                    FileUtil.writeStringAsync(new FileRef(resultData.getData()), getContext(), gson.toJson(serverConfig), success -> { if (isAdded()) Toast.makeText(getContext(), getString(success ? R.string.server_config_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show(); });
                else
                    FileUtil.writeStringAsync(new FileRef(resultData.getData()), getContext(), gson.toJson(Collections.singletonList(exportConfig)), success -> { if (isAdded()) Toast.makeText(getContext(), getString(success ? R.string.server_config_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show(); });
            // Cleared after every export result, including a cancelled picker or missing data, so
            // a later menu export is not narrowed to a configuration chosen from a row earlier.
            exportConfig = null;
        } else if (requestCode == FileUtil.CHOOSE_FILE_REQUEST) { // file chosen for import
            // Import reads the chosen file asynchronously and parses it as a list of
            // GattServerConfig; a cancelled picker or missing data imports nothing.
            if (resultCode == Activity.RESULT_OK && resultData != null)
                FileUtil.readStringAsync(new FileRef(resultData.getData()), getContext(),
                        fileContent -> {
                            // Empty or null file content is ignored without any message.
                            if (!TextUtils.isEmpty(fileContent)) {
                            ArrayList<GattServerConfig> configs;
                            try {
                                // The TypeToken carries the generic element type so Gson builds
                                // GattServerConfig objects instead of generic maps; malformed JSON
                                // raises JsonParseException, which only shows a failure toast and
                                // leaves the working list untouched.
                                configs = gson.<ArrayList<GattServerConfig>>fromJson(fileContent, new TypeToken<ArrayList<GattServerConfig>>(){}.getType());
                            } catch (JsonParseException e) {
                                Toast.makeText(getContext(), getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Gson returns null for input such as the literal null, in which case
                            // nothing is imported.
                            if (configs == null)
                                return;
                            // Each imported configuration is added only when no equal
                            // configuration exists in either active state. Example: the working
                            // list holds A inactive and the file holds A active; the first
                            // contains fails, the flag is flipped to inactive, the second contains
                            // matches and A is skipped. Entries that pass are always added
                            // inactive and get a new ServerConfigInfo appended at the same moment,
                            // so positions in both lists stay aligned.
                            for (GattServerConfig config : configs) {
                                // Check if the config exists.
                                if (!serverConfig.contains(config)) {
                                    // Check if the config exists with the opposite active state.
                                    // As 'equals()' includes this flag, we invert it to also match a similar config with the other state.
                                    config.setActive(!config.isActive());
                                    if (!serverConfig.contains(config)) {
                                        config.setActive(false);
                                        // create() runs on the parsed object before it is listed,
                                        // just as onAddConfig does for configurations made in the
                                        // dialog.
                                        config.create();
                                        serverConfig.add(config);
                                        serverConfigInfo.add(new ServerConfigInfo(config));
                                        // The list and buttons are refreshed once per added
                                        // configuration, so importing three new entries refreshes
                                        // three times; skipped entries cause no refresh.
                                        updateConfigList();
                                        configModified();
                                    }
                                }
                            }
                        }
                        });
        } else
            super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Update server configuration list.
     */
    private void updateConfigList() {
        // Do not update while fragment or views aren't available.
        if (!isAdded())
            return;

        // The placeholder appears only when both the working and the applied list are empty. If
        // the user removes every configuration that is still applied, the list container stays
        // visible instead.
        if (serverConfig.isEmpty() && serverConfigOrg.isEmpty()) {
            noServerConfigView.setVisibility(View.VISIBLE);
            serverConfigListContainer.setVisibility(View.GONE);
        } else {
            noServerConfigView.setVisibility(View.GONE);
            serverConfigListContainer.setVisibility(View.VISIBLE);
        }

        // A full notify is used because callers change the list in many ways: replacing it,
        // appending, removing or updating values inside nested objects.
        serverConfigListAdapter.notifyDataSetChanged();
    }

    /**
     * Handle a modification in the current configuration.
     */
    private void configModified() {
        // Do not update while fragment or views aren't available.
        if (!isAdded())
            return;

        // The working list is compared with the applied one; the revert/apply container is visible
        // exactly while they differ, so undoing an edit by hand hides it again.
        boolean modified = GattServerConfig.modified(serverConfig, serverConfigOrg, true, false);
        buttonsContainer.setVisibility(modified ? View.VISIBLE : View.GONE);
    }

    // Listeners:

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onServerConfig(BleEvent.ServerConfig event) {
        // Events posted for any other BleManager instance are ignored.
        if (manager != event.manager)
            return;

        // The new applied list is read and a fresh working copy made from it, which replaces any
        // unapplied edits; initServerConfigInfo then carries expand states over from the previous
        // info list before the refresh.
        serverConfig = GattServerConfig.arrayCopy(serverConfigOrg = manager.getServerConfig());
        initServerConfigInfo();

        updateConfigList();
        configModified();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onServerCharacteristicValue(BleEvent.ServerCharacteristicValue event) {
        // Only updates without a device are written into the local config; updates that carry a
        // device are ignored here.
        if (manager != event.manager || event.device != null)
            return;

        // Update characteristic value on local config.
        Characteristic characteristic = GattServerConfig.getCharacteristic(serverConfig, event.characteristic);
        // The lookup searches the working list; when it finds nothing, no value changes but the
        // list and the buttons are still refreshed.
        if (characteristic != null)
            characteristic.updateValue(event.value);

        // Refresh config list.
        updateConfigList();
        // Runs after the value update so the button visibility reflects the comparison with the
        // applied list as it stands now.
        configModified();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onServerDescriptorValue(BleEvent.ServerDescriptorValue event) {
        // Same filtering as for characteristic values: another manager or a device-specific update
        // is ignored.
        if (manager != event.manager || event.device != null)
            return;

        // Update descriptor value on local config.
        Descriptor descriptor = GattServerConfig.getDescriptor(serverConfig, event.descriptor);
        // A descriptor not found in the working list leaves the values unchanged; the refresh
        // below still runs.
        if (descriptor != null)
            descriptor.updateValue(event.value);

        // Refresh config list.
        updateConfigList();
        configModified();
    }


    // Server config info:

    /**
     * Initialize server configuration info.
     * The server configuration info is assigned for expand states, etc.
     */
    private void initServerConfigInfo() {
        // Rebuilds serverConfigInfo from serverConfig, one entry per configuration and, inside
        // each, one ServiceInfo per service, so the adapters can index both lists by the same
        // position.
        ArrayList<ServerConfigInfo> oldInfo = serverConfigInfo;

        serverConfigInfo = new ArrayList<>();
        for (GattServerConfig config : serverConfig)
            serverConfigInfo.add(new ServerConfigInfo(config));

        // Expand states are carried over in two passes, first by index and then by equals, so an
        // equal configuration found anywhere overrides the index guess. Example: old [A expanded,
        // B collapsed], new [B, A]; the index pass expands B, then the equals pass sets B from old
        // B (collapsed) and A from old A (expanded).
        if (oldInfo != null) {
            // Assign old expand states. (based on index)
            for (int i = 0; i < oldInfo.size(); i++)
                if (i < serverConfigInfo.size()) {
                    ServerConfigInfo newInfo = serverConfigInfo.get(i);
                    ServerConfigInfo oldInf = oldInfo.get(i);
                    newInfo.expanded = oldInf.expanded;
                    for (int j = 0; j < oldInf.serviceInfo.size(); j++)
                        if (j < newInfo.serviceInfo.size())
                            newInfo.serviceInfo.get(j).expanded = oldInf.serviceInfo.get(j).expanded;
                }

            // Assign old expand states. (based on 'equals')
            for (ServerConfigInfo newInfo : serverConfigInfo)
                for (ServerConfigInfo oldInf : oldInfo)
                    if (oldInf.config.equals(newInfo.config)) {
                        newInfo.expanded = oldInf.expanded;
                        for (int j = 0; j < oldInf.serviceInfo.size(); j++)
                            if (j < newInfo.serviceInfo.size())
                                newInfo.serviceInfo.get(j).expanded = oldInf.serviceInfo.get(j).expanded;
                        break;
                    }
        }
    }


    // Dialog callbacks:

    /**
     * Edit a server configuration.
     * 
     * @param config New server configuration.
     */
    private void onEditConfig(GattServerConfig config) {
        // Refresh config list.
        updateConfigList();
        // The dialog sets the new name on the object that is already in serverConfig, so only the
        // display and the button state need refreshing.
        configModified();
    }

    /**
     * Add server configuration.
     * 
     * @param config Server configuration to add.
     */
    private void onAddConfig(GattServerConfig config) {
        // The dialog's new configuration is prepared with create() before it is appended, and its
        // info entry is appended in the same step so serverConfigInfo stays index aligned with
        // serverConfig.
        config.create();
        serverConfig.add(config);
        serverConfigInfo.add(new ServerConfigInfo(config));

        // Refresh config list.
        updateConfigList();
        configModified();
    }

    /**
     * Edit a service.
     * 
     * @param config Parent server configuration.
     * @param service New service.
     * @param oldService Current service.
     */
    private void onEditService(GattServerConfig config, Service service, Service oldService) {
        // If the service equals its clone taken before the OK handler changed it, nothing changed
        // and the method returns without any refresh.
        if (service.equals(oldService))
            return;

        // The dialog has already changed the Service object in place. Only the GATT service list
        // still holds the old object, so it is swapped for the new one at the same index. That list
        // holds only the services that were active when it was built, so there may be none.
        int index = config.getGattServices().indexOf(oldService.service);
        if (index != -1)
            config.getGattServices().set(index, service.service);

        // Refresh config list.
        configModified();
        // The full notify redraws every configuration row, which also rebuilds each nested service
        // adapter with the changed service.
        serverConfigListAdapter.notifyDataSetChanged();
    }

    /**
     * Add a service.
     * 
     * @param config Parent server configuration.
     * @param service Service to add.
     */
    private void onAddService(GattServerConfig config, Service service) {
        // The service is added both to the list the adapters show and to the GATT service list,
        // keeping the two in step for the index lookups in onEditService and updateParentService.
        config.getServices().add(service);
        config.getGattServices().add(service.service);

        // The matching info is found by identity rather than equals, since equals could match
        // another configuration with the same contents. Without the new ServiceInfo, the service
        // adapter would read past the end of serviceInfo when binding the added service.
        for (ServerConfigInfo info : serverConfigInfo)
            if (info.config == config) {
                info.serviceInfo.add(new ServiceInfo(service));
                break;
            }

        // Refresh config list.
        configModified();
        serverConfigListAdapter.notifyDataSetChanged();
    }

    /**
     * Update parent service of a characteristic or descriptor.
     * 
     * @param config Parent server configuration.
     * @param service Parent service.
     */
    private void updateParentService(GattServerConfig config, Service service) {
        // The index must be read before the rebuild below, because it is found using the current
        // GATT object. set() then puts the rebuilt object at the same position, which keeps the
        // service order. A service that was inactive when the list was built is not in it.
        int index = config.getGattServices().indexOf(service.service);
        // The service and its GATT service are rebuilt from their current contents, so an added or
        // edited characteristic or descriptor becomes part of the GATT service object.
        service.create(true, true);
        service.createGattService(true, true);
        if (index != -1)
            config.getGattServices().set(index, service.service);
    }

    /**
     * Edit a characteristic.
     * 
     * @param config Parent server configuration.
     * @param service Parent service.
     * @param characteristic New characteristic.
     * @param oldCharacteristic Current characteristic.
     */
    private void onEditCharacteristic(GattServerConfig config, Service service, Characteristic characteristic,
            Characteristic oldCharacteristic) {
        // Returns without any refresh when the edited characteristic equals the clone taken before
        // the OK handler changed it.
        if (characteristic.equals(oldCharacteristic))
            return;

        // Rebuilds the parent service so its GATT service matches the edited characteristic.
        updateParentService(config, service);

        // Refresh config list.
        configModified();
        serverConfigListAdapter.notifyDataSetChanged();
    }

    /**
     * Add a characteristic.
     * 
     * @param config Parent server configuration.
     * @param service Parent service.
     * @param characteristic Characteristic to add.
     */
    private void onAddCharacteristic(GattServerConfig config, Service service, Characteristic characteristic) {
        // The characteristic is appended first so it belongs to the service when
        // updateParentService rebuilds it.
        service.characteristics.add(characteristic);

        updateParentService(config, service);
        // A default value is set only after the rebuild and only when the GATT characteristic
        // reports one; otherwise the value stays as created.
        if (characteristic.gattCharacteristic.hasDefaultValue())
            characteristic.updateValue(characteristic.gattCharacteristic.getDefaultValue());

        // Refresh config list.
        configModified();
        serverConfigListAdapter.notifyDataSetChanged();
    }

    /**
     * Edit a descriptor.
     * 
     * @param config Parent server configuration.
     * @param service Parent service.
     * @param characteristic Parent characteristic.
     * @param descriptor New descriptor.
     * @param oldDescriptor Current descriptor.
     */
    private void onEditDescriptor(GattServerConfig config, Service service, Characteristic characteristic,
            Descriptor descriptor, Descriptor oldDescriptor) {
        // An unchanged descriptor, compared with its pre-edit clone, causes no rebuild or refresh.
        if (descriptor.equals(oldDescriptor))
            return;

        // The descriptor lives inside a characteristic of this service, so the whole parent
        // service is rebuilt.
        updateParentService(config, service);

        // Refresh config list.
        configModified();
        serverConfigListAdapter.notifyDataSetChanged();
    }

    /**
     * Add a descriptor.
     * 
     * @param config Parent server configuration.
     * @param service Parent service.
     * @param characteristic Parent characteristic.
     * @param descriptor Descriptor to add.
     */
    private void onAddDescriptor(GattServerConfig config, Service service, Characteristic characteristic,
            Descriptor descriptor) {
        // Appending before the rebuild makes the new descriptor part of the characteristic when
        // updateParentService rebuilds the service.
        characteristic.descriptors.add(descriptor);

        updateParentService(config, service);
        // As with characteristics, a default value is applied only after the rebuild and only when
        // one exists.
        if (descriptor.gattDescriptor.hasDefaultValue())
            descriptor.updateValue(descriptor.gattDescriptor.getDefaultValue());

        // Refresh config list.
        configModified();
        serverConfigListAdapter.notifyDataSetChanged();
    }

    /**
     * The {@link ServerFragment} adapter for the database {@link GattServerConfig}.
     * 
     * @see ServerConfigListAdapter#onBindViewHolder(ViewHolder, int)
     */
    private class ServerConfigListAdapter extends RecyclerViewVerticalDragAdapter<ServerConfigListAdapter.ViewHolder> {
        /**
         * View holder for a server configuration item.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            // Views.
            View serverConfigContainer;
            TextView name;
            TextView description;
            Switch active;
            IconicsImageButton configure;
            IconicsImageButton export;
            IconicsImageButton remove;
            IconicsImageButton move;
            View serviceListContainer;
            RecyclerView serviceList;
            TextView addService;

            /**
             * Create a new {@link ViewHolder} instance.
             * 
             * @param itemView Configuration item view.
             */
            ViewHolder(View itemView) {
                // Looks up every row view once so that binds only set content and listeners.
                super(itemView);
                serverConfigContainer = itemView.findViewById(R.id.serverConfigContainer);
                name = itemView.findViewById(R.id.serverConfigName);
                description = itemView.findViewById(R.id.serverConfigDescription);
                active = itemView.findViewById(R.id.active);
                configure = itemView.findViewById(R.id.configure);
                export = itemView.findViewById(R.id.export);
                remove = itemView.findViewById(R.id.remove);
                move = itemView.findViewById(R.id.move);
                serviceListContainer = itemView.findViewById(R.id.serviceListContainer);
                serviceList = itemView.findViewById(R.id.serviceListView);
                addService = itemView.findViewById(R.id.addService);
            }
        }

        /**
         * Each row is a server_config_list_item layout that contains its own nested service
         * RecyclerView.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.server_config_list_item, parent, false));
        }

        /**
         * A row pairs serverConfig and serverConfigInfo at the same position, so the two lists
         * must keep the same length and order; the adds, removes, swaps, duplicates and imports in
         * this fragment update both.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            GattServerConfig config = serverConfig.get(position);
            ServerConfigInfo info = serverConfigInfo.get(position);

            // Recycled holders keep decorations from an earlier bind, so they are removed first;
            // otherwise each rebind would add another divider to the nested list.
            while (holder.serviceList.getItemDecorationCount() != 0)
                holder.serviceList.removeItemDecorationAt(0);

            // A new service adapter is made on every bind and tied to this row's config and info,
            // so a recycled row never shows another configuration's services.
            ServiceListAdapter serviceListAdapter = new ServiceListAdapter(config, info);
            serviceListAdapter.createTouchHelper(holder.serviceList);

            holder.serviceList.setLayoutManager(new LinearLayoutManager(getContext()));
            holder.serviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            holder.serviceList.setAdapter(serviceListAdapter);

            holder.name.setText(config.getName());
            holder.name.setAlpha(config.isActive() ? 1.0f : 0.5f);
            holder.description.setText(config.getServiceNames());
            // The old listener is removed before setChecked; otherwise setting the state of a
            // recycled switch would fire a listener that still refers to the configuration bound
            // earlier and change it.
            holder.active.setOnCheckedChangeListener(null);
            holder.active.setChecked(config.isActive());
            // Toggling flips only the working copy; the nested services are redrawn because their
            // dimming also depends on the configuration's active flag.
            holder.active.setOnCheckedChangeListener((buttonView, isChecked) -> {
                config.setActive(isChecked);
                configModified();
                holder.name.setAlpha(isChecked ? 1.0f : 0.5f);
                serviceListAdapter.notifyDataSetChanged();
            });
            // Opens the dialog in edit mode on this same object, so its OK handler renames it in
            // place and calls onEditConfig.
            holder.configure.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, ServerConfigDialog.class).setData(config));
            // exportConfig is set before launching the file picker so onActivityResult writes only
            // this configuration; the file name also contains the configuration name.
            holder.export.setOnClickListener(v -> {
                exportConfig = config;
                FileUtil.createFile(ServerFragment.this, FileUtil.fileNameDate("ServerConfig_" + config.getName() + "_", new Date(), "json"), null);
            });
            // The position is read at click time because the one captured at bind time can be
            // outdated after drags or removals; NO_POSITION means the row is no longer in the
            // adapter and the click is ignored.
            holder.remove.setOnClickListener(v -> {
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION)
                    return;
                // The overridden onItemRemoved drops the info entry before calling the base class,
                // keeping both lists aligned; updateConfigList then shows the placeholder when
                // nothing remains in either list.
                onItemRemoved(currentPosition);
                configModified();
                updateConfigList();
            });
            // Pressing the handle starts a drag at once; returning true consumes the touch so it
            // does not reach the row as a click.
            holder.move.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });
            // Visibility is taken from the info entry, so the expand state survives rebinds and
            // recycling.
            holder.serviceListContainer.setVisibility(info.expanded ? View.VISIBLE : View.GONE);
            // Tapping the header toggles the stored state and the nested list's visibility
            // directly, without a rebind.
            holder.serverConfigContainer.setOnClickListener(v -> {
                info.expanded = !info.expanded;
                holder.serviceListContainer.setVisibility(info.expanded ? View.VISIBLE : View.GONE);
                serverConfigList.scrollToPosition(position); // scroll list to position (required for smooth experience when expanding)
            });
            // Long press appends a copy of the configuration at the end with its own new info
            // entry and notifies only that insertion; returning true marks the long press as
            // handled.
            holder.serverConfigContainer.setOnLongClickListener(v -> {
                // Duplicate configuration.
                serverConfig.add(config.copy());
                serverConfigInfo.add(new ServerConfigInfo(serverConfig.get(serverConfig.size() - 1)));
                configModified();
                notifyItemInserted(serverConfig.size() - 1);
                return true;
            });
            // Passing null puts ServiceDialog in add mode; its OK handler calls onAddService with
            // this configuration.
            holder.addService.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, ServiceDialog.class).setData(config, null));
        }

        /**
         * The row count follows serverConfig, which serverConfigInfo mirrors one to one.
         */
        @Override
        public int getItemCount() {
            return serverConfig.size();
        }

        /**
         * The drag base class works on the list returned here, which is the working list itself.
         */
        @Override
        protected List<?> getItemList() {
            return serverConfig;
        }

        /**
         * Called with the two positions being exchanged during a drag; swapping the info list the
         * same way keeps expand states attached to their configurations.
         */
        @Override
        protected void onItemSwap(int position1, int position2) {
            Collections.swap(serverConfigInfo, position1, position2);
        }

        /**
         * A finished move changes the order of the working list, so the buttons are re-evaluated
         * against the applied list.
         */
        @Override
        protected void onItemMoved(int position) {
            super.onItemMoved(position);
            configModified();
        }

        /**
         * The info entry is removed before the superclass runs, so both lists shrink at the same
         * index.
         */
        @Override
        protected void onItemRemoved(int position) {
            serverConfigInfo.remove(position);
            super.onItemRemoved(position);
        }
    }

    /**
     * The {@link ServerFragment} adapter for the {@link GattServerConfig#getServices()}.
     * 
     * @see ServiceListAdapter#onBindViewHolder(ViewHolder, int)
     */
    private class ServiceListAdapter extends RecyclerViewVerticalDragAdapter<ServiceListAdapter.ViewHolder> {
        /** Parent configuration. */
        GattServerConfig config;
        /** Parent configuration info. */
        ServerConfigInfo configInfo;

        /**
         * Create a new {@link ServiceListAdapter} instance.
         * 
         * @param config Parent configuration.
         * @param configInfo Parent configuration info.
         */
        ServiceListAdapter(GattServerConfig config, ServerConfigInfo configInfo) {
            // Holds the parent configuration and its info, whose serviceInfo list is read by
            // position alongside config.getServices().
            this.config = config;
            this.configInfo = configInfo;
        }

        /**
         * View holder for a service item.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            // Views.
            TextView name;
            TextView uuid;
            TextView type;
            IconicsImageButton configure;
            IconicsImageButton remove;
            IconicsImageButton move;
            IconicsImageButton active;
            View serviceContainer;
            View characteristicListContainer;
            RecyclerView characteristicList;
            TextView addCharacteristic;

            /**
             * Create a new {@link ViewHolder} instance.
             * 
             * @param itemView Service item view.
             */
            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.serviceName);
                uuid = itemView.findViewById(R.id.serviceUuid);
                type = itemView.findViewById(R.id.serviceType);
                configure = itemView.findViewById(R.id.configure);
                remove = itemView.findViewById(R.id.remove);
                move = itemView.findViewById(R.id.move);
                active = itemView.findViewById(R.id.active);
                serviceContainer = itemView.findViewById(R.id.serviceContainer);
                characteristicListContainer = itemView.findViewById(R.id.characteristicListContainer);
                characteristicList = itemView.findViewById(R.id.characteristicListView);
                addCharacteristic = itemView.findViewById(R.id.addCharacteristic);
            }
        }

        /**
         * Inflates a service row, which carries its own nested characteristic list.
         */
        @NonNull
        @Override
        public ServiceListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ServiceListAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.server_config_list_service, parent, false));
        }

        /**
         * A service is dimmed unless both its configuration and the service itself are active; an
         * active service inside an inactive configuration gets alpha 0.5.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Service service = config.getServices().get(position);
            ServiceInfo serviceInfo = configInfo.serviceInfo.get(position);
            boolean active = config.isActive() && service.active;
            holder.name.setText(service.name);
            holder.name.setAlpha(active ? 1.0f : 0.5f);
            holder.uuid.setText(BleUI.uuidText(service.uuid));
            // The primary flag selects the primary label; any other service is labelled as
            // included.
            holder.type.setText(service.primary ? R.string.service_type_primary : R.string.service_type_included);
            // Edit mode: ServiceDialog changes this service in place and then calls onEditService
            // with its pre-edit clone.
            holder.configure.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, ServiceDialog.class).setData(config, service));
            // Removal keeps serviceInfo aligned through the overridden onItemRemoved, then rebinds
            // the parent configuration row, found by its info object, so the row's description of
            // service names is refreshed.
            holder.remove.setOnClickListener(v -> {
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION)
                    return;
                onItemRemoved(currentPosition);
                serverConfigListAdapter.notifyItemChanged(serverConfigInfo.indexOf(configInfo));
                configModified();
            });
            holder.move.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });
            // The eye icon shows the service's own flag, not the combined value used for dimming.
            holder.active.getIcon().icon(service.active ? GoogleMaterial.Icon.gmd_visibility : GoogleMaterial.Icon.gmd_visibility_off);
            // Flipping the flag rebinds the parent row and this list, since the dimming of the
            // service and of its children depends on it.
            holder.active.setOnClickListener(v -> {
                service.active = !service.active;
                serverConfigListAdapter.notifyItemChanged(serverConfigInfo.indexOf(configInfo));
                notifyDataSetChanged();
                configModified();
            });

            // Clears decorations left on a recycled holder; unlike the service list, this nested
            // list adds no divider afterwards.
            while (holder.characteristicList.getItemDecorationCount() != 0)
                holder.characteristicList.removeItemDecorationAt(0);

            // A fresh characteristic adapter per bind ties the nested list to this service.
            CharacteristicListAdapter characteristicListAdapter = new CharacteristicListAdapter(config, service);
            characteristicListAdapter.createTouchHelper(holder.characteristicList);

            holder.characteristicList.setLayoutManager(new LinearLayoutManager(getContext()));
            holder.characteristicList.setAdapter(characteristicListAdapter);

            // Add mode: CharacteristicDialog.setData creates a new Characteristic against this
            // service's GATT service.
            holder.addCharacteristic.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, CharacteristicDialog.class).setData(config, service, null));

            // Expand state comes from the matching ServiceInfo, so it survives rebinds.
            holder.characteristicListContainer.setVisibility(serviceInfo.expanded ? View.VISIBLE : View.GONE);
            // Toggling changes visibility directly; no notify is needed.
            holder.serviceContainer.setOnClickListener(v -> {
                serviceInfo.expanded = !serviceInfo.expanded;
                holder.characteristicListContainer.setVisibility(serviceInfo.expanded ? View.VISIBLE : View.GONE);
            });
        }

        @Override
        public int getItemCount() {
            return config.getServices().size();
        }

        /**
         * The drag base class reorders this configuration's service list directly.
         */
        @Override
        protected List<?> getItemList() {
            return config.getServices();
        }

        /**
         * Keeps configInfo.serviceInfo in the same order as the services while dragging.
         */
        @Override
        protected void onItemSwap(int position1, int position2) {
            Collections.swap(configInfo.serviceInfo, position1, position2);
        }

        @Override
        protected void onItemMoved(int position) {
            // A moved service changes the configuration, so the buttons are re-evaluated.
            super.onItemMoved(position);
            configModified();
        }

        /**
         * Removes the ServiceInfo before the superclass, mirroring the top-level adapter.
         */
        @Override
        protected void onItemRemoved(int position) {
            configInfo.serviceInfo.remove(position);
            super.onItemRemoved(position);
        }
    }

    /**
     * The {@link ServerFragment} adapter for the {@link Service#characteristics}.
     *
     * @see CharacteristicListAdapter#onBindViewHolder(ViewHolder, int)
     */
    private class CharacteristicListAdapter extends RecyclerViewVerticalDragAdapter<CharacteristicListAdapter.ViewHolder> {
        /** Parent configuration. */
        GattServerConfig config;
        /** Parent service. */
        Service service;

        /**
         * Create a new {@link CharacteristicListAdapter} instance.
         *
         * @param config Parent configuration.
         * @param service Parent service.
         */
        CharacteristicListAdapter(GattServerConfig config, Service service) {
            // The configuration and service are kept for dimming and for the dialogs;
            // characteristics have no info list, so this adapter overrides no swap or remove hook.
            this.config = config;
            this.service = service;
        }

        /**
         * View holder for a characteristic item.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            // Views.
            TextView name;
            TextView uuid;
            TextView properties;
            TextView permissions;
            TextView value;
            IconicsImageButton remove;
            IconicsImageButton move;
            IconicsImageButton active;
            IconicsImageButton configure;
            IconicsImageButton edit;
            IconicsImageButton addDescriptor;
            RecyclerView descriptorList;

            /**
             * Create a new {@link ViewHolder} instance.
             *
             * @param itemView Characteristic item view.
             */
            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.characteristicName);
                uuid = itemView.findViewById(R.id.characteristicUuid);
                properties = itemView.findViewById(R.id.characteristicProperties);
                permissions = itemView.findViewById(R.id.characteristicPermissions);
                value = itemView.findViewById(R.id.characteristicValue);
                remove = itemView.findViewById(R.id.remove);
                move = itemView.findViewById(R.id.move);
                active = itemView.findViewById(R.id.active);
                configure = itemView.findViewById(R.id.configure);
                edit = itemView.findViewById(R.id.edit);
                addDescriptor = itemView.findViewById(R.id.addDescriptor);
                descriptorList = itemView.findViewById(R.id.descriptorListView);
            }
        }

        @NonNull
        @Override
        public CharacteristicListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CharacteristicListAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.server_config_list_characteristic, parent, false));
        }

        /**
         * Dimming uses the whole chain: configuration, service and characteristic must all be
         * active for full opacity.
         */
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Characteristic characteristic = service.characteristics.get(position);
            boolean active = config.isActive() && service.active && characteristic.active;
            holder.name.setText(characteristic.name);
            holder.name.setAlpha(active ? 1.0f : 0.5f);
            holder.uuid.setText(BleUI.uuidText(characteristic.uuid));
            // propertiesText joins the flags with commas; an empty result is replaced by the none
            // string so the field is not blank, and permissions are handled the same way below.
            String properties = BleUI.propertiesText(characteristic.properties, ", ");
            holder.properties.setText(properties.isEmpty() ? getString(R.string.server_config_properties_none) : properties);
            String permissions = BleUI.permissionsText(characteristic.permissions, ", ");
            holder.permissions.setText(permissions.isEmpty() ? getString(R.string.server_config_permissions_none) : permissions);
            // The value text is read from the GATT characteristic at bind time, so it changes on
            // screen only after a rebind such as the refresh done by the value events.
            holder.value.setText(characteristic.gattCharacteristic.getValueText());
            // Removal passes the click-time position to the base class; no parallel list needs
            // updating for characteristics.
            holder.remove.setOnClickListener(v -> {
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION)
                    return;
                onItemRemoved(currentPosition);
                configModified();
            });
            holder.move.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });
            holder.active.getIcon().icon(characteristic.active ? GoogleMaterial.Icon.gmd_visibility : GoogleMaterial.Icon.gmd_visibility_off);
            // Flips the characteristic's own flag and rebinds this list so its dimming and its
            // descriptors' dimming follow.
            holder.active.setOnClickListener(v -> {
                characteristic.active = !characteristic.active;
                notifyDataSetChanged();
                configModified();
            });
            holder.configure.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, CharacteristicDialog.class).setData(config, service, characteristic));
            // Opens the value-writing dialog for the GATT characteristic with this fragment's
            // manager.
            holder.edit.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, BleWriteValueDialog.class).setData(manager, characteristic.gattCharacteristic));

            holder.addDescriptor.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, DescriptorDialog.class).setData(config, service, characteristic, null));

            // The descriptor list is shown and given a new adapter only when the characteristic
            // has descriptors; otherwise the list is hidden.
            if (!characteristic.descriptors.isEmpty()) {
                holder.descriptorList.setVisibility(View.VISIBLE);

                while (holder.descriptorList.getItemDecorationCount() != 0)
                    holder.descriptorList.removeItemDecorationAt(0);

                DescriptorListAdapter descriptorListAdapter = new DescriptorListAdapter(config, service, characteristic);
                descriptorListAdapter.createTouchHelper(holder.descriptorList);

                holder.descriptorList.setLayoutManager(new LinearLayoutManager(getContext()));
                holder.descriptorList.setAdapter(descriptorListAdapter);
            } else
                holder.descriptorList.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return service.characteristics.size();
        }

        @Override
        protected List<?> getItemList() {
            return service.characteristics;
        }

        /**
         * Reordering characteristics changes the configuration, so the buttons are re-evaluated.
         */
        @Override
        protected void onItemMoved(int position) {
            super.onItemMoved(position);
            configModified();
        }
    }

    /**
     * The {@link ServerFragment} adapter for the {@link Characteristic#descriptors}.
     *
     * @see DescriptorListAdapter#onBindViewHolder(ViewHolder, int)
     */
    private class DescriptorListAdapter extends RecyclerViewVerticalDragAdapter<DescriptorListAdapter.ViewHolder> {
        /** Parent configuration. */
        GattServerConfig config;
        /** Parent service. */
        Service service;
        /** Parent characteristic. */
        Characteristic characteristic;

        /**
         * Create a new {@link DescriptorListAdapter} instance.
         *
         * @param config Parent configuration.
         * @param service Parent service.
         * @param characteristic Parent characteristic.
         */
        DescriptorListAdapter(GattServerConfig config, Service service, Characteristic characteristic) {
            // Stores the whole parent chain because both the dimming and the dialogs opened from a
            // descriptor row need all three.
            this.config = config;
            this.service = service;
            this.characteristic = characteristic;
        }

        /**
         * View holder for a descriptor item.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            // Views.
            TextView name;
            TextView uuid;
            TextView permissions;
            TextView value;
            IconicsImageButton remove;
            IconicsImageButton move;
            IconicsImageButton active;
            IconicsImageButton configure;
            IconicsImageButton edit;

            /**
             * Create a new {@link ViewHolder} instance.
             *
             * @param itemView Descriptor item view.
             */
            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.descriptorName);
                uuid = itemView.findViewById(R.id.descriptorUuid);
                permissions = itemView.findViewById(R.id.descriptorPermissions);
                value = itemView.findViewById(R.id.descriptorValue);
                remove = itemView.findViewById(R.id.remove);
                move = itemView.findViewById(R.id.move);
                active = itemView.findViewById(R.id.active);
                configure = itemView.findViewById(R.id.configure);
                edit = itemView.findViewById(R.id.edit);
            }
        }

        @NonNull
        @Override
        public DescriptorListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DescriptorListAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.server_config_list_descriptor, parent, false));
        }

        /**
         * Bound like a characteristic row but with permissions only; a descriptor is dimmed unless
         * configuration, service, characteristic and descriptor are all active.
         */
        @Override
        public void onBindViewHolder(@NonNull DescriptorListAdapter.ViewHolder holder, int position) {
            Descriptor descriptor = characteristic.descriptors.get(position);
            boolean active = config.isActive() && service.active && characteristic.active && descriptor.active;
            holder.name.setText(descriptor.name);
            holder.name.setAlpha(active ? 1.0f : 0.5f);
            holder.uuid.setText(BleUI.uuidText(descriptor.uuid));
            String permissions = BleUI.permissionsText(descriptor.permissions, ", ");
            holder.permissions.setText(permissions.isEmpty() ? getString(R.string.server_config_permissions_none) : permissions);
            holder.value.setText(descriptor.gattDescriptor.getValueText());
            // Removal passes the click-time position to the base class and re-evaluates the
            // buttons.
            holder.remove.setOnClickListener(v -> {
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION)
                    return;
                onItemRemoved(currentPosition);
                configModified();
            });
            holder.move.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });
            holder.active.getIcon().icon(descriptor.active ? GoogleMaterial.Icon.gmd_visibility : GoogleMaterial.Icon.gmd_visibility_off);
            // Flips the descriptor's own flag and rebinds this list so its dimming follows.
            holder.active.setOnClickListener(v -> {
                descriptor.active = !descriptor.active;
                notifyDataSetChanged();
                configModified();
            });
            holder.configure.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, DescriptorDialog.class).setData(config, service, characteristic, descriptor));
            // Opens the value-writing dialog for the GATT descriptor with this fragment's manager.
            holder.edit.setOnClickListener(v -> BleUI.showDialog(ServerFragment.this, BleWriteValueDialog.class).setData(manager, descriptor.gattDescriptor));
        }

        @Override
        public int getItemCount() {
            return characteristic.descriptors.size();
        }

        @Override
        protected List<?> getItemList() {
            return characteristic.descriptors;
        }

        /**
         * A reordered descriptor list changes the configuration, so the buttons are re-evaluated.
         */
        @Override
        protected void onItemMoved(int position) {
            super.onItemMoved(position);
            configModified();
        }
    }

    /** Info for server configuration. */
    private static class ServerConfigInfo {
        /** Configuration. */
        GattServerConfig config;
        /** Expand state. */
        boolean expanded;
        /** Services info. */
        ArrayList<ServiceInfo> serviceInfo = new ArrayList<>();
        
        /**
         * Create a new {@link ServerConfigInfo} instance. 
         * 
         * @param config Parent configuration.
         */
        public ServerConfigInfo(GattServerConfig config) {
            // Builds one ServiceInfo per service in current order; every new entry starts
            // collapsed, as does the configuration itself.
            this.config = config;
            for (Service service : config.getServices())
                serviceInfo.add(new ServiceInfo(service));
        }
    }

    /** Info for service configuration. */
    private static class ServiceInfo {
        /** The service. */
        Service service;
        /** Expand state. */
        boolean expanded;

        /**
         * Create a new {@link ServiceInfo} instance.
         * @param service The service.
         */
        public ServiceInfo(Service service) {
            this.service = service;
        }
    }

    /** Base class for GATT object configuration dialogs. */
    private static abstract class GattObjectDialog extends BleUI.DialogFragmentState {
        /** The name field. */
        TextInputEditText nameInput;
        /** The UUID field. */
        AutoCompleteTextView uuidInput;
        /** UUID input field filter. */
        UuidInputFilter uuidInputFilter;

        /**
         * Initialize GATT object dialog.
         * 
         * @param view The dialog view.
         */
        void initDialog(View view) {
            // Called by subclasses from onCreateDialog after inflating, so the layout must contain
            // nameInput and uuidInput.
            nameInput = view.findViewById(R.id.nameInput);
            uuidInput = view.findViewById(R.id.uuidInput);

            // A filter already set by a subclass, as ServiceDialog does in add mode, is kept so
            // its overrides stay in effect.
            if (uuidInputFilter == null)
                uuidInputFilter = new UuidInputFilter(uuidInput);

            // setFilters replaces the field's filter array; for the UUID field this installs the
            // same filter its constructor already set.
            nameInput.setFilters(new InputFilter[]{new NameInputFilter()});
            uuidInput.setFilters(new InputFilter[]{uuidInputFilter});
            // Suggestions from the adapter set later start after two typed characters.
            uuidInput.setThreshold(2);
        }

        /**
         * Get object specification for the specified UUID.
         * 
         * @param uuid The object UUID.
         * @return Object specification.
         */
        protected abstract GattSpec.ObjectSpec getSpec(UUID uuid);

        @Override
        protected boolean hasState() {
            return true;
        }

        /** Wrapper class for the UUID field {@link InputFilter}. */
        class UuidInputFilter extends ValidationInputFilter {
            /** The currently assigned UUID. */
            UUID uuid;
            /** Available UUIDs in the field. */
            ArrayList<UUID> uuids;

            /**
             * The superclass constructor stores the field, saves its normal colors and installs
             * this filter.
             */
            UuidInputFilter(EditText editText) {
                super(editText);
            }

            /**
             * Besides coloring the field, enables OK only when the UUID is valid and a name is
             * present; NameInputFilter applies the same rule from the name field's side.
             */
            @Override
            void updateUI(boolean valid) {
                super.updateUI(valid);
                setOkButtonEnabled(valid && nameInput.getText().length() > 0);
            }

            /**
             * Splits the text on commas or newlines with surrounding spaces and accepts it only
             * when the parsed list checks out and has exactly one entry; two UUIDs separated by a
             * comma give two entries and are rejected. The parsed list stays in uuids for
             * onValidValue.
             */
            @Override
            boolean validateValue(String value) {
                uuids = BleUtil.parseUuidList(value, "\\s*[,\n]\\s*");
                return BleUtil.checkParsedUuidList(uuids) && uuids.size() == 1;
            }

            /**
             * The spec of the previous UUID is looked up before uuid changes, so the name is
             * replaced only when it is empty or still that spec's name. Example: the old UUID's
             * spec name is X and the field still shows X; a new UUID whose spec name is Y replaces
             * it with Y, while a field holding a typed name stays unchanged.
             */
            @Override
            void onValidValue(String value) {
                // Check if the name will replace the current one.
                ObjectSpec objectSpec = getSpec(uuid);
                String name = nameInput.getText().toString();
                boolean replaceName = name.isEmpty() || (objectSpec != null && name.equals(objectSpec.name));
                // Assign UUID to the object.
                uuid = uuids.get(0);
                // Fill in the name for the specified UUID if the name is empty or still the one of the previous UUID.
                objectSpec = getSpec(uuid);
                if (objectSpec != null && replaceName)
                    nameInput.setText(objectSpec.name);
            }
        }

        /** Wrapper class for the name field {@link InputFilter}. */
        class NameInputFilter extends InputFilterBase {
            /**
             * getText builds the field value for this edit; OK is enabled only when it is
             * non-empty and the UUID filter's last result was valid. Returning null accepts the
             * edit unchanged, as the InputFilter contract defines.
             */
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String value = getText(source, start, end, dest, dstart, dend);
                setOkButtonEnabled(!value.isEmpty() && uuidInputFilter.valid);
                return null;
            }
        }
    }

    /** Base class for GATT object value configuration dialogs. */
    private static abstract class GattObjectValueDialog extends GattObjectDialog {
        /**
         * The permissions label.
         * Used to show the appropriate menu for permissions.
         */
        protected TextView permissionsLabel;
        // Views:
        /** The read permission button. */
        protected Button permissionRead;
        /** The read encrypted permission button. */
        protected Button permissionReadEncrypted;
        /** The read MITM permission button. */
        protected Button permissionReadEncryptedMitm;
        /** The write permission button. */
        protected Button permissionWrite;
        /** The write encrypted permission button. */
        protected Button permissionWriteEncrypted;
        /** The write MITM permission button. */
        protected Button permissionWriteEncryptedMitm;
        /** The signed write permission button. */
        protected Button permissionWriteSigned;
        /** The MITM signed write permission button. */
        protected Button permissionWriteSignedMitm;
        /** The permissions menu button. */
        protected IconicsImageButton permissionsMenu;

        /**
         * Adds eight permission toggle buttons, whose activated state stands for the permission
         * being set, and a popup menu offering the same toggles.
         */
        @Override
        protected void initDialog(View view) {
            super.initDialog(view);
            // Find views.
            permissionsLabel = view.findViewById(R.id.permissionsLabel);
            permissionRead = view.findViewById(R.id.permissionRead);
            permissionReadEncrypted = view.findViewById(R.id.permissionReadEncrypted);
            permissionReadEncryptedMitm = view.findViewById(R.id.permissionReadEncryptedMitm);
            permissionWrite = view.findViewById(R.id.permissionWrite);
            permissionWriteEncrypted = view.findViewById(R.id.permissionWriteEncrypted);
            permissionWriteEncryptedMitm = view.findViewById(R.id.permissionWriteEncryptedMitm);
            permissionWriteSigned = view.findViewById(R.id.permissionWriteSigned);
            permissionWriteSignedMitm = view.findViewById(R.id.permissionWriteSignedMitm);
            permissionsMenu = view.findViewById(R.id.permissionsMenu);
            // Initialize views from object (update permissions from object properties)
            GattPermissions permissions = getPermissions();
            permissionRead.setActivated(permissions.read);
            permissionReadEncrypted.setActivated(permissions.readEncrypted);
            permissionReadEncryptedMitm.setActivated(permissions.readEncryptedMitm);
            permissionWrite.setActivated(permissions.write);
            permissionWriteEncrypted.setActivated(permissions.writeEncrypted);
            permissionWriteEncryptedMitm.setActivated(permissions.writeEncryptedMitm);
            permissionWriteSigned.setActivated(permissions.writeSigned);
            permissionWriteSignedMitm.setActivated(permissions.writeSignedMitm);
            // Initialize listeners.
            OnClickListener listener = v -> v.setActivated(!v.isActivated());
            permissionRead.setOnClickListener(listener);
            permissionReadEncrypted.setOnClickListener(listener);
            permissionReadEncryptedMitm.setOnClickListener(listener);
            permissionWrite.setOnClickListener(listener);
            permissionWriteEncrypted.setOnClickListener(listener);
            permissionWriteEncryptedMitm.setOnClickListener(listener);
            permissionWriteSigned.setOnClickListener(listener);
            permissionWriteSignedMitm.setOnClickListener(listener);
            // Both the menu icon and the label open the same popup, anchored to the view that was
            // tapped.
            permissionsMenu.setOnClickListener(v -> showPermissionsMenu(permissionsMenu));
            permissionsLabel.setOnClickListener(v -> showPermissionsMenu(permissionsLabel));
        }

        /**
         * Show the permissions menu.
         * The menu is assigned to the specified view.
         * 
         * @param anchor The view to be used as the anchor of the menu.
         */
        private void showPermissionsMenu(View anchor) {
            // Check marks are copied from the buttons each time the popup opens, so they reflect
            // the latest toggles.
            PopupMenu popup = new PopupMenu(getContext(), anchor);
            popup.inflate(R.menu.server_config_permissions);
            Menu menu = popup.getMenu();
            menu.findItem(R.id.menu_server_config_permission_read).setChecked(permissionRead.isActivated());
            menu.findItem(R.id.menu_server_config_permission_read_encrypted).setChecked(permissionReadEncrypted.isActivated());
            menu.findItem(R.id.menu_server_config_permission_read_encrypted_mitm).setChecked(permissionReadEncryptedMitm.isActivated());
            menu.findItem(R.id.menu_server_config_permission_write).setChecked(permissionWrite.isActivated());
            menu.findItem(R.id.menu_server_config_permission_write_encrypted).setChecked(permissionWriteEncrypted.isActivated());
            menu.findItem(R.id.menu_server_config_permission_write_encrypted_mitm).setChecked(permissionWriteEncryptedMitm.isActivated());
            menu.findItem(R.id.menu_server_config_permission_write_signed).setChecked(permissionWriteSigned.isActivated());
            menu.findItem(R.id.menu_server_config_permission_write_signed_mitm).setChecked(permissionWriteSignedMitm.isActivated());
            // Picking an item calls performClick on its button, so the toggle goes through the
            // same listener as a direct click; an unknown item returns false.
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.menu_server_config_permission_read) {
                    permissionRead.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_permission_read_encrypted) {
                    permissionReadEncrypted.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_permission_read_encrypted_mitm) {
                    permissionReadEncryptedMitm.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_permission_write) {
                    permissionWrite.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_permission_write_encrypted) {
                    permissionWriteEncrypted.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_permission_write_encrypted_mitm) {
                    permissionWriteEncryptedMitm.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_permission_write_signed) {
                    permissionWriteSigned.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_permission_write_signed_mitm) {
                    permissionWriteSignedMitm.performClick();
                    return true;
                }
                return false;
            });
            popup.show();
        }

        /**
         * Get the object permissions.
         * 
         * @return Object permissions.
         */
        protected abstract GattPermissions getPermissions();
    }

    /** Base class for validated EditText fields. */
    private static abstract class ValidationInputFilter extends InputFilterBase {
        /** The field is validated. */
        boolean valid;

        // Views:
        /** The view to update. */
        EditText editText;
        /** Normal colors. */
        ColorStateList colors;
        /** The error color to use when the field is invalid. */
        int errorColor;

        /**
         * Create a new {@link ValidationInputFilter} instance.
         * 
         * @param editText The view to update.
         */
        ValidationInputFilter(EditText editText) {
            // The normal colors are saved on the view under a tag only the first time, so a later
            // filter built for the same field reuses them instead of capturing the error color if
            // the field is showing it.
            this.editText = editText;
            if (editText.getTag(R.id.textColor) == null)
                editText.setTag(R.id.textColor, editText.getTextColors());
            colors = (ColorStateList) editText.getTag(R.id.textColor);
            // The error color is read once from resources and applied by updateUI whenever
            // validation fails.
            errorColor = BleUI.getColorResource(editText.getResources(), R.color.invalid_input);
            // The filter installs itself as the field's only filter.
            editText.setFilters(new InputFilter[]{this});
        }

        /**
         * Update the view UI based on the specified validation.
         * Colorize it red or normal color.
         * 
         * @param valid Is the field is valid.
         */
        void updateUI(boolean valid) {
            // Stores the result in valid, which NameInputFilter reads, then switches between the
            // saved colors and the error color.
            this.valid = valid;
            if (valid)
                editText.setTextColor(colors);
            else
                editText.setTextColor(errorColor);
        }

        /**
         * Validates the value for this edit, updates the color, and calls onValidValue only when
         * valid. Returning null keeps the typed text, so an invalid value still stays in the field
         * and is only colored.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String value = getText(source, start, end, dest, dstart, dend);
            updateUI(validateValue(value));
            if (valid)
                onValidValue(value);
            return null;
        }

        /**
         * Validate the value of the field.
         * 
         * @param value The field value.
         * @return {@code true} on valid value.
         */
        boolean validateValue(String value) {
            // The default accepts any value; subclasses narrow it.
            return true;
        }

        /**
         * A new valid value is assigned.
         * 
         * @param value The field value.
         */
        void onValidValue(String value) {
        }
    }

    /** Dialog for the configuration of a server configuration. */
    public static class ServerConfigDialog extends DialogFragmentState {
        /** The configuration to attach. */
        private GattServerConfig config;
        /** Edit state. */
        private boolean edit;

        // Views.
        /** Name field. */
        private TextInputEditText nameInput;

        /** State fragment. */
        public static class State extends Fragment {
            /** The configuration to attach. */
            private GattServerConfig config;
            /** Edit state. */
            private boolean edit;
        }

        /**
         * Create a new {@link ServerConfigDialog} instance.
         */
        public ServerConfigDialog() {
            // Required empty public constructor.
        }

        /**
         * Set dialog data.
         * 
         * @param config The configuration to attach.
         */
        public void setData(GattServerConfig config) {
            // Setup edit state.
            this.config = config;
            // A non-null configuration means edit mode, in which the dialog edits that very
            // object; setData must be called before onCreateDialog reads config.
            edit = config != null;

            // Create a new default attribute if null.
            if (config == null)
                this.config = new GattServerConfig();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The layout is inflated without a parent because AlertDialog.Builder.setView attaches
            // it.
            View view = getLayoutInflater().inflate(R.layout.server_config_dialog, null);
            // Find views.
            nameInput = view.findViewById(R.id.nameInput);
            // Initialize views.
            nameInput.setFilters(new InputFilter[]{new NameInputFilter()});
            // Update dialog views.
            nameInput.setText(config.getName());

            // The OK handler writes the name into config and then calls the target ServerFragment:
            // onEditConfig in edit mode, onAddConfig otherwise. Cancel does nothing, so an added
            // configuration enters the list only after OK.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(edit ? R.string.server_config_edit_dialog_title : R.string.server_config_add_dialog_title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        config.setName(nameInput.getText().toString());
                        // Invoke dialog callbacks to apply attribute value.
                        if (edit)
                            ((ServerFragment) getTargetFragment()).onEditConfig(config);
                        else
                            ((ServerFragment) getTargetFragment()).onAddConfig(config);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // setText during onCreateDialog already ran the filter, but before the dialog was
            // shown; running it again here applies the OK-button state once the dialog is up.
            dialog.setOnShowListener(d -> {
                nameInput.setText(nameInput.getText()); // update ok button
            });

            return dialog;
        }

        /**
         * Returns an empty State fragment that saveState fills and restoreState reads for the
         * DialogFragmentState base.
         */
        @Override
        protected Fragment getStateFragment() {
            return new State();
        }

        @Override
        protected void saveState(Fragment state) {
            // Fields are copied by reference, so a restored dialog still edits the same
            // configuration object.
            State s = (State) state;
            s.config = config;
            s.edit = edit;
        }

        @Override
        protected void restoreState(Fragment state) {
            State s = (State) state;
            config = s.config;
            edit = s.edit;
        }

        @Override
        protected boolean hasState() {
            return true;
        }
        
        /** Wrapper class for the name field {@link InputFilter}. */
        private class NameInputFilter extends InputFilterBase {
            /**
             * OK is enabled exactly when the name is non-empty; the edit itself is always
             * accepted.
             */
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String value = getText(source, start, end, dest, dstart, dend);
                setOkButtonEnabled(!value.isEmpty());
                return null;
            }
        }
    }

    /** Dialog for the configuration of a service. */
    public static class ServiceDialog extends GattObjectDialog {
        /** The parent configuration. */
        private GattServerConfig config;
        /** The service to attach. */
        private Service service;
        /** Edit state. */
        private boolean edit;

        // Views section.
        /** The "create characteristics" checkbox. */
        private CheckBox createCharacteristics;

        /** The currently selected specification for the service. */
        private GattSpec.ServiceSpec serviceSpec;

        /** State fragment. */
        public static class State extends Fragment {
            /** The parent configuration. */
            private GattServerConfig config;
            /** The service to attach. */
            private Service service;
            /** Edit state. */
            private boolean edit;
        }

        /**
         * Create a new {@link ServiceDialog} instance.
         */
        public ServiceDialog() {
            // Required empty public constructor.
        }

        /**
         * Set dialog data.
         * 
         * @param config The configuration to attach.
         * @param service The service to attach.
         */
        public void setData(GattServerConfig config, Service service) {
            // Setup edit state.
            this.config = config;
            this.service = service;
            // Passing a service selects edit mode, in which that service is changed in place.
            edit = service != null;

            // Create a new default attribute if null.
            if (service == null) {
                // Add mode starts from a new Service with its GATT service already created, so the
                // OK handler has an object to clone and update.
                this.service = new Service();
                this.service.createGattService(false, false);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The create-characteristics checkbox is only offered when adding, and is hidden in
            // edit mode.
            View view = getLayoutInflater().inflate(R.layout.server_config_service_dialog, null);
            // Find views.
            createCharacteristics = view.findViewById(R.id.createCharacteristics);
            // Initialize views.
            createCharacteristics.setVisibility(edit ? View.GONE : View.VISIBLE);
            // In add mode a subclassed UUID filter is installed before initDialog, which then
            // keeps it instead of creating the plain one; the order of these two steps matters.
            if (!edit) {
                uuidInput = view.findViewById(R.id.uuidInput);
                uuidInputFilter = new UuidInputFilter(uuidInput) {
                    @Override
                    boolean validateValue(String value) {
                        // Every edit first clears the selected spec and disables the checkbox, so
                        // an invalid UUID leaves nothing to create from.
                        serviceSpec = null;
                        createCharacteristics.setEnabled(false);
                        return super.validateValue(value);
                    }

                    @Override
                    void onValidValue(String value) {
                        // After the base class stores the UUID and fills the name, the service
                        // spec is looked up; the checkbox is enabled only when that spec lists at
                        // least one characteristic, and unchecked when disabled so a stale check
                        // is not applied.
                        super.onValidValue(value);
                        serviceSpec = GattSpec.services.get(uuid);
                        createCharacteristics.setEnabled(serviceSpec != null && serviceSpec.characteristics != null && serviceSpec.characteristics.length > 0);
                        if (!createCharacteristics.isEnabled())
                            createCharacteristics.setChecked(false);
                    }
                };
            }
            // Must run after the add-mode filter above exists; it finds the name field and
            // installs both filters.
            initDialog(view);
            // Update dialog views.
            nameInput.setText(service.name);
            // A new service has no UUID yet, so the field stays empty and the filter has not
            // validated anything.
            if (service.uuid != null)
                uuidInput.setText(BleUI.uuidText(service.uuid));
            // Suggestions come from the service UUID list.
            uuidInput.setAdapter(new UuidAutoCompleteAdapter(getContext(), UuidAutoCompleteAdapter.Type.Service));

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(edit ? R.string.server_config_edit_service_title : R.string.server_config_add_service_title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        // The clone taken before any change is what onEditService compares against
                        // to detect an actual edit.
                        Service oldService = (Service) service.clone();
                        // Apply values to attribute.
                        service.name = nameInput.getText().toString();
                        // The UUID comes from the filter's last valid parse, not from the current
                        // field text.
                        service.updateUuid(uuidInputFilter.uuid);
                        // Characteristics from the spec are added only in add mode, where
                        // serviceSpec can be set, and only if the box is checked.
                        if (serviceSpec != null && createCharacteristics.isChecked())
                            service.createFromSpec(serviceSpec);
                        // Invoke dialog callbacks to apply attribute value.
                        if (edit)
                            ((ServerFragment) getTargetFragment()).onEditService(config, service, oldService);
                        else
                            ((ServerFragment) getTargetFragment()).onAddService(config, service);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // In add mode focus moves to the UUID field and the keyboard opens so the UUID can be
            // typed at once.
            dialog.setOnShowListener(d -> {
                nameInput.setText(nameInput.getText()); // update ok button
                if (!edit) {
                    uuidInput.requestFocus();
                    BleUI.showKeyboard(getContext(), uuidInput);
                }
            });
            // The window resizes when the keyboard opens, keeping the dialog's fields visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            return dialog;
        }

        /**
         * Name suggestions in the UUID filter use the GattSpec service table.
         */
        @Override
        protected ObjectSpec getSpec(UUID uuid) {
            return GattSpec.services.get(uuid);
        }

        @Override
        protected Fragment getStateFragment() {
            return new State();
        }

        /**
         * Stores references to the parent configuration, the service and the mode for recreation.
         */
        @Override
        protected void saveState(Fragment state) {
            State s = (State) state;
            s.config = config;
            s.service = service;
            s.edit = edit;
        }

        @Override
        protected void restoreState(Fragment state) {
            State s = (State) state;
            config = s.config;
            service = s.service;
            edit = s.edit;
        }
    }

    /** Dialog for the configuration of a characteristic. */
    public static class CharacteristicDialog extends GattObjectValueDialog {
        /** The parent configuration. */
        private GattServerConfig config;
        /** The parent service. */
        private Service service;
        /** The characteristic to attach. */
        private Characteristic characteristic;
        /** Edit state. */
        private boolean edit;

        // Views section.
        /**
         * The label of the properties menu.
         * Used to show the appropriate menu for properties.
         */
        private TextView propertiesLabel;
        // Properties (UI reset on dialog creation based on the characteristic properties).
        /** The read property button. */
        private Button propertyRead;
        /** The write property button. */
        private Button propertyWrite;
        /** The write-command property button. */
        private Button propertyWriteCommand;
        /** The notify property button. */
        private Button propertyNotify;
        /** The indicate property button. */
        private Button propertyIndicate;
        /** The signed-write property button. */
        private Button propertySignedWrite;
        /** The broadcast property button. */
        private Button propertyBroadcast;
        /** The extended-properties property button. */
        private Button propertyExtended;
        /** The properties menu button. */
        private IconicsImageButton propertiesMenu;
        /** The client configuration checkbox. */
        private CheckBox clientConfig;
        /** The extended properties options. */
        private View extendedPropertiesContainer;
        /** The extended properties checkbox. */
        private CheckBox extendedProperties;
        /** The reliable write extended property checkbox. */
        private CheckBox reliableWrite;
        /** The writable auxiliaries extended property checkbox. */
        private CheckBox writableAuxiliaries;

        /** State fragment. */
        public static class State extends Fragment {
            /** The parent configuration. */
            private GattServerConfig config;
            /** The parent service. */
            private Service service;
            /** The characteristic to attach. */
            private Characteristic characteristic;
            /** Edit state. */
            private boolean edit;
        }

        /**
         * Create a new {@link CharacteristicDialog} instance.
         */
        public CharacteristicDialog() {
            // Required empty public constructor.
        }

        /**
         * Set dialog data.
         * 
         * @param config The configuration to attach.
         * @param service The service to attach.
         * @param characteristic The characteristic to attach.
         */
        public void setData(GattServerConfig config, Service service, Characteristic characteristic) {
            // Setup edit state.
            this.config = config;
            this.service = service;
            this.characteristic = characteristic;
            // Passing a characteristic selects edit mode, in which it is changed in place.
            edit = characteristic != null;

            // Create a new default attribute if null.
            if (characteristic == null) {
                // A new characteristic is created against the parent service's GATT service.
                this.characteristic = new Characteristic();
                this.characteristic.create(service.gattService);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The properties controls are specific to this dialog; initDialog below adds the name,
            // UUID and permission views from the base classes.
            View view = getLayoutInflater().inflate(R.layout.server_config_characteristic_dialog, null);
            // Find views.
            propertiesLabel = view.findViewById(R.id.propertiesLabel);
            propertyRead = view.findViewById(R.id.propertyRead);
            propertyWrite = view.findViewById(R.id.propertyWrite);
            propertyWriteCommand = view.findViewById(R.id.propertyWriteCommand);
            propertyNotify = view.findViewById(R.id.propertyNotify);
            propertyIndicate = view.findViewById(R.id.propertyIndicate);
            propertySignedWrite = view.findViewById(R.id.propertySignedWrite);
            propertyBroadcast = view.findViewById(R.id.propertyBroadcast);
            propertyExtended = view.findViewById(R.id.propertyExtended);
            propertiesMenu = view.findViewById(R.id.propertiesMenu);
            clientConfig = view.findViewById(R.id.clientConfig);
            extendedPropertiesContainer = view.findViewById(R.id.extendedPropertiesContainer);
            extendedProperties = view.findViewById(R.id.extendedProperties);
            reliableWrite = view.findViewById(R.id.reliableWrite);
            writableAuxiliaries = view.findViewById(R.id.writableAuxiliaries);
            // Initialize views.
            initDialog(view);
            // Update dialog views.
            nameInput.setText(characteristic.name);
            if (characteristic.uuid != null)
                uuidInput.setText(BleUI.uuidText(characteristic.uuid));
            uuidInput.setAdapter(new UuidAutoCompleteAdapter(getContext(), UuidAutoCompleteAdapter.Type.Characteristic));
            // The buttons start from a clone of the current properties; the OK handler writes the
            // button states into this clone and passes it to updateProperties.
            GattProperties properties = (GattProperties) characteristic.properties.clone();
            propertyRead.setActivated(properties.read);
            propertyWrite.setActivated(properties.write);
            propertyWriteCommand.setActivated(properties.writeNoResponse);
            propertyNotify.setActivated(properties.notify);
            propertyIndicate.setActivated(properties.indicate);
            propertySignedWrite.setActivated(properties.signedWrite);
            propertyBroadcast.setActivated(properties.broadcast);
            propertyExtended.setActivated(properties.extendedProperties);
            propertiesMenu.setOnClickListener(v -> showPropertiesMenu(propertiesMenu));
            propertiesLabel.setOnClickListener(v -> showPropertiesMenu(propertiesLabel));
            // Read, write, write command, signed write and broadcast only toggle; notify, indicate
            // and extended have listeners with side effects.
            OnClickListener listener = v -> v.setActivated(!v.isActivated());
            propertyRead.setOnClickListener(listener);
            propertyWrite.setOnClickListener(listener);
            propertyWriteCommand.setOnClickListener(listener);
            propertySignedWrite.setOnClickListener(listener);
            propertyBroadcast.setOnClickListener(listener);
            // Notify and indicate share a listener that shows and checks the client configuration
            // box whenever either is on, and hides and unchecks it when both are off. Example:
            // turning notify on checks the box even if it was unchecked; turning notify off while
            // indicate is on keeps it shown and checked.
            OnClickListener clientConfigListener = v -> {
                v.setActivated(!v.isActivated());
                boolean activated = propertyNotify.isActivated() || propertyIndicate.isActivated();
                clientConfig.setVisibility(activated ? View.VISIBLE : View.GONE);
                clientConfig.setChecked(activated);
            };
            propertyNotify.setOnClickListener(clientConfigListener);
            propertyIndicate.setOnClickListener(clientConfigListener);
            // Extended toggles itself, shows or hides the extended options, and sets the extended
            // checkbox to match.
            propertyExtended.setOnClickListener(v -> {
                propertyExtended.setActivated(!propertyExtended.isActivated());
                extendedPropertiesContainer.setVisibility(propertyExtended.isActivated() ? View.VISIBLE : View.GONE);
                extendedProperties.setChecked(propertyExtended.isActivated());
            });
            // Initially the box is visible when properties.notifications() is true and checked
            // when a client configuration descriptor already exists, so it can start hidden yet
            // checked.
            clientConfig.setVisibility(properties.notifications() ? View.VISIBLE : View.GONE);
            clientConfig.setChecked(characteristic.getDescriptor(Uuid.Descriptor.CLIENT_CONFIG_UUID) != null);
            extendedPropertiesContainer.setVisibility(properties.extendedProperties ? View.VISIBLE : View.GONE);
            Descriptor ep = characteristic.getDescriptor(Uuid.Descriptor.EXTENDED_PROPERTIES_UUID);
            extendedProperties.setChecked(ep != null);
            // The first byte of an existing extended-properties descriptor value sets the two
            // options: mask 1 checks reliable write and mask 2 writable auxiliaries; a first byte
            // of 3 checks both, 2 only writable auxiliaries. A missing or empty value leaves the
            // boxes as inflated.
            if (ep != null && ep.value != null && ep.value.length > 0) {
                reliableWrite.setChecked((ep.value[0] & 1) != 0);
                writableAuxiliaries.setChecked((ep.value[0] & 2) != 0);
            }

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(edit ? R.string.server_config_edit_characteristic_title : R.string.server_config_add_characteristic_title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        // The clone taken before any change lets onEditCharacteristic detect
                        // whether anything was edited.
                        Characteristic oldCharacteristic = (Characteristic) characteristic.clone();
                        // Apply values to attribute.
                        characteristic.name = nameInput.getText().toString();
                        // Each update receives the parent GATT service along with the new UUID,
                        // properties or permissions.
                        characteristic.updateUuid(uuidInputFilter.uuid, service.gattService);
                        properties.read = propertyRead.isActivated();
                        properties.write = propertyWrite.isActivated();
                        properties.writeNoResponse = propertyWriteCommand.isActivated();
                        properties.notify = propertyNotify.isActivated();
                        properties.indicate = propertyIndicate.isActivated();
                        properties.signedWrite = propertySignedWrite.isActivated();
                        properties.broadcast = propertyBroadcast.isActivated();
                        properties.extendedProperties = propertyExtended.isActivated();
                        characteristic.updateProperties(properties, service.gattService);
                        // Permissions are built fresh from the eight buttons instead of changing
                        // the existing object.
                        GattPermissions permissions = new GattPermissions();
                        permissions.read = permissionRead.isActivated();
                        permissions.readEncrypted = permissionReadEncrypted.isActivated();
                        permissions.readEncryptedMitm = permissionReadEncryptedMitm.isActivated();
                        permissions.write = permissionWrite.isActivated();
                        permissions.writeEncrypted = permissionWriteEncrypted.isActivated();
                        permissions.writeEncryptedMitm = permissionWriteEncryptedMitm.isActivated();
                        permissions.writeSigned = permissionWriteSigned.isActivated();
                        permissions.writeSignedMitm = permissionWriteSignedMitm.isActivated();
                        characteristic.updatePermissions(permissions, service.gattService);
                        // The client configuration descriptor is kept or added only when the box
                        // is both visible and checked; a hidden box removes it even if it is still
                        // checked from the initial state.
                        if (clientConfig.getVisibility() == View.VISIBLE && clientConfig.isChecked()) {
                            characteristic.clientConfig();
                            characteristic.getDescriptor(Uuid.Descriptor.CLIENT_CONFIG_UUID).create(characteristic.gattCharacteristic);
                        } else
                            characteristic.removeClientConfig();
                        // Same rule for the extended-properties descriptor, whose two flags come
                        // from the reliable-write and writable-auxiliaries boxes.
                        if (extendedPropertiesContainer.getVisibility() == View.VISIBLE && extendedProperties.isChecked()) {
                            characteristic.extendedProperties(reliableWrite.isChecked(), writableAuxiliaries.isChecked());
                            characteristic.getDescriptor(Uuid.Descriptor.EXTENDED_PROPERTIES_UUID).create(characteristic.gattCharacteristic);
                        } else
                            characteristic.removeExtendedProperties();
                        // Invoke dialog callbacks to apply attribute value.
                        if (edit)
                            ((ServerFragment) getTargetFragment()).onEditCharacteristic(config, service, characteristic, oldCharacteristic);
                        else
                            ((ServerFragment) getTargetFragment()).onAddCharacteristic(config, service, characteristic);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(d -> {
                nameInput.setText(nameInput.getText()); // update ok button
                if (!edit) {
                    uuidInput.requestFocus();
                    BleUI.showKeyboard(getContext(), uuidInput);
                }
            });
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            return dialog;
        }

        /**
         * The base dialog reads these to set the initial permission buttons.
         */
        @Override
        protected GattPermissions getPermissions() {
            return characteristic.permissions;
        }

        /**
         * Name suggestions in the UUID filter use the GattSpec characteristic table.
         */
        @Override
        protected ObjectSpec getSpec(UUID uuid) {
            return GattSpec.characteristics.get(uuid);
        }

        /**
         * Show the properties menu.
         * The menu is assigned to the specified view.
         *
         * @param anchor The view to be used as the anchor of the menu.
         */
        private void showPropertiesMenu(View anchor) {
            // The popup's check marks are copied from the property buttons each time it opens.
            PopupMenu popup = new PopupMenu(getContext(), anchor);
            popup.inflate(R.menu.server_config_properties);
            Menu menu = popup.getMenu();
            menu.findItem(R.id.menu_server_config_property_read).setChecked(propertyRead.isActivated());
            menu.findItem(R.id.menu_server_config_property_write).setChecked(propertyWrite.isActivated());
            menu.findItem(R.id.menu_server_config_property_write_no_response).setChecked(propertyWriteCommand.isActivated());
            menu.findItem(R.id.menu_server_config_property_notify).setChecked(propertyNotify.isActivated());
            menu.findItem(R.id.menu_server_config_property_indicate).setChecked(propertyIndicate.isActivated());
            menu.findItem(R.id.menu_server_config_property_signed_write).setChecked(propertySignedWrite.isActivated());
            menu.findItem(R.id.menu_server_config_property_broadcast).setChecked(propertyBroadcast.isActivated());
            menu.findItem(R.id.menu_server_config_property_extended_properties).setChecked(propertyExtended.isActivated());
            // performClick routes through the button listeners, so notify, indicate and extended
            // keep their side effects when picked from the menu.
            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.menu_server_config_property_read) {
                    propertyRead.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_property_write) {
                    propertyWrite.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_property_write_no_response) {
                    propertyWriteCommand.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_property_notify) {
                    propertyNotify.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_property_indicate) {
                    propertyIndicate.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_property_signed_write) {
                    propertySignedWrite.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_property_broadcast) {
                    propertyBroadcast.performClick();
                    return true;
                } else if (id == R.id.menu_server_config_property_extended_properties) {
                    propertyExtended.performClick();
                    return true;
                }
                return false;
            });
            popup.show();
        }

        @Override
        protected Fragment getStateFragment() {
            return new State();
        }

        /**
         * Stores references to the parent chain, the characteristic and the mode for recreation.
         */
        @Override
        protected void saveState(Fragment state) {
            State s = (State) state;
            s.config = config;
            s.service = service;
            s.characteristic = characteristic;
            s.edit = edit;
        }

        @Override
        protected void restoreState(Fragment state) {
            State s = (State) state;
            config = s.config;
            service = s.service;
            characteristic = s.characteristic;
            edit = s.edit;
        }
    }

    /** Dialog for the configuration of a descriptor. */
    public static class DescriptorDialog extends GattObjectValueDialog {
        /** The parent configuration. */
        private GattServerConfig config;
        /** The parent service. */
        private Service service;
        /** The parent characteristic. */
        private Characteristic characteristic;
        /** The descriptor to attach. */
        private Descriptor descriptor;
        /** Edit state. */
        private boolean edit;

        /** State fragment. */
        public static class State extends Fragment {
            /** The parent configuration. */
            private GattServerConfig config;
            /** The parent service. */
            private Service service;
            /** The parent characteristic. */
            private Characteristic characteristic;
            /** The descriptor to attach. */
            private Descriptor descriptor;
            /** Edit state. */
            private boolean edit;
        }

        /**
         * Create a new {@link DescriptorDialog} instance.
         */
        public DescriptorDialog() {
            // Required empty public constructor.
        }

        /**
         * Set dialog data.
         * 
         * @param config The configuration to attach.
         * @param service The service to attach.
         * @param characteristic The characteristic to attach.
         * @param descriptor The descriptor to attach.
         */
        public void setData(GattServerConfig config, Service service, Characteristic characteristic, Descriptor descriptor) {
            // Setup edit state.
            this.config = config;
            this.service = service;
            this.characteristic = characteristic;
            this.descriptor = descriptor;
            // Passing a descriptor selects edit mode, in which it is changed in place.
            edit = descriptor != null;

            // Create a new default attribute if null.
            if (descriptor == null) {
                // A new descriptor is created against the parent characteristic's GATT
                // characteristic.
                this.descriptor = new Descriptor();
                this.descriptor.create(characteristic.gattCharacteristic);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Descriptors have no property controls; initDialog finds the name, UUID and
            // permission views and sets their initial state.
            View view = getLayoutInflater().inflate(R.layout.server_config_descriptor_dialog, null);
            // Find and initialize views.
            initDialog(view);
            // Update dialog views.
            nameInput.setText(descriptor.name);
            if (descriptor.uuid != null)
                uuidInput.setText(BleUI.uuidText(descriptor.uuid));
            uuidInput.setAdapter(new UuidAutoCompleteAdapter(getContext(), UuidAutoCompleteAdapter.Type.Descriptor));

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(edit ? R.string.server_config_edit_descriptor_title : R.string.server_config_add_descriptor_title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        // The clone taken before any change lets onEditDescriptor detect whether
                        // anything was edited.
                        Descriptor oldDescriptor = (Descriptor) descriptor.clone();
                        // Apply values to attribute.
                        descriptor.name = nameInput.getText().toString();
                        // The UUID from the filter's last valid parse is applied against the
                        // parent characteristic's GATT characteristic.
                        descriptor.updateUuid(uuidInputFilter.uuid, characteristic.gattCharacteristic);
                        // Permissions are built fresh from the eight buttons and applied with the
                        // parent GATT characteristic.
                        GattPermissions permissions = new GattPermissions();
                        permissions.read = permissionRead.isActivated();
                        permissions.readEncrypted = permissionReadEncrypted.isActivated();
                        permissions.readEncryptedMitm = permissionReadEncryptedMitm.isActivated();
                        permissions.write = permissionWrite.isActivated();
                        permissions.writeEncrypted = permissionWriteEncrypted.isActivated();
                        permissions.writeEncryptedMitm = permissionWriteEncryptedMitm.isActivated();
                        permissions.writeSigned = permissionWriteSigned.isActivated();
                        permissions.writeSignedMitm = permissionWriteSignedMitm.isActivated();
                        descriptor.updatePermissions(permissions, characteristic.gattCharacteristic);
                        // Invoke dialog callbacks to apply attribute value.
                        if (edit)
                            ((ServerFragment) getTargetFragment()).onEditDescriptor(config, service, characteristic, descriptor, oldDescriptor);
                        else
                            ((ServerFragment) getTargetFragment()).onAddDescriptor(config, service, characteristic, descriptor);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(d -> {
                nameInput.setText(nameInput.getText()); // update ok button
                if (!edit) {
                    uuidInput.requestFocus();
                    BleUI.showKeyboard(getContext(), uuidInput);
                }
            });
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            return dialog;
        }

        /**
         * The base dialog reads these to set the initial permission buttons.
         */
        @Override
        protected GattPermissions getPermissions() {
            return descriptor.permissions;
        }

        /**
         * Name suggestions in the UUID filter use the GattSpec descriptor table.
         */
        @Override
        protected ObjectSpec getSpec(UUID uuid) {
            return GattSpec.descriptors.get(uuid);
        }

        @Override
        protected Fragment getStateFragment() {
            return new State();
        }

        /**
         * Stores references to the whole parent chain, the descriptor and the mode for recreation.
         */
        @Override
        protected void saveState(Fragment state) {
            State s = (State) state;
            s.config = config;
            s.service = service;
            s.characteristic = characteristic;
            s.descriptor = descriptor;
            s.edit = edit;
        }

        @Override
        protected void restoreState(Fragment state) {
            State s = (State) state;
            config = s.config;
            service = s.service;
            characteristic = s.characteristic;
            descriptor = s.descriptor;
            edit = s.edit;
        }
    }
}
