/*
 * Lets the user edit the favorite devices list: remove entries, drag them into a new order and set
 * a local display name. Edits apply to a working copy taken from the manager in onActivityCreated.
 * Save hands that copy to manager.setFavorites and pops the back stack, while Cancel only pops it.
 * A FavoritesList event from the same manager replaces the working copy, and a DeviceLocalName
 * event only redraws; both go through updateDeviceList.
 */
package com.alveno.blemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.misc.FavoriteDevice;
import com.alveno.blelib.ui.BleSetLocalNameDialog;
import com.alveno.blelib.ui.BleUI;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.mikepenz.iconics.IconicsColorRes;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.IconicsSize;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoritesFragment extends Fragment {

    public static final String TAG = FavoritesFragment.class.getSimpleName();

    private BleManager manager;
    /**
     * Working copy that the adapter shows and changes; each time it is built as a new ArrayList,
     * so removals and reordering do not touch the manager's list until Save.
     */
    private ArrayList<FavoriteDevice> devices;

    private MainActivity activity;

    private View noDevicesView;
    private View devicesListContainer;
    private RecyclerView deviceList;
    private DeviceListAdapter deviceListAdapter;

    private Button save;
    private Button cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the help item.
        setHasOptionsMenu(true);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        manager = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noDevicesView = view.findViewById(R.id.noDevicesView);
        devicesListContainer = view.findViewById(R.id.deviceListContainer);
        deviceList = view.findViewById(R.id.deviceListView);
        save = view.findViewById(R.id.save);
        cancel = view.findViewById(R.id.cancel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();
        manager = activity.getManager();
        deviceListAdapter = new DeviceListAdapter();
        // The touch helper is attached to the list here; rows start drags through it from their
        // move handle.
        deviceListAdapter.createTouchHelper(deviceList);

        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        deviceList.setAdapter(deviceListAdapter);

        // Passes the list as edited, including removals and the new order; without Save nothing
        // reaches the manager.
        save.setOnClickListener(view -> {
            manager.setFavorites(devices);
            getParentFragmentManager().popBackStack();
        });

        cancel.setOnClickListener(view -> getParentFragmentManager().popBackStack());

        // Taken only once the adapter exists, since updateDeviceList notifies it.
        devices = new ArrayList<>(manager.getFavorites());
        updateDeviceList();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSubtitle(R.string.favorites_fragment_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorites, menu);
        menu.findItem(R.id.menu_favorites_help).setIcon(new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_help_outline)
                .color(new IconicsColorRes(R.color.md_white_1000)).size(IconicsSize.TOOLBAR_ICON_SIZE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorites_help) {
            // Shows the help text in a message dialog and returns true to consume the selection.
            BleUI.showMessageDialog(this, 0, R.string.favorites_help_message);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onFavoritesList(BleEvent.FavoritesList event) {
        // Events from any other manager instance are ignored.
        if (manager != event.manager)
            return;
        // Unsaved removals and reordering are discarded when the manager publishes a new list.
        devices = new ArrayList<>(event.devices);
        updateDeviceList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeviceLocalName(BleEvent.DeviceLocalName event) {
        if (manager != event.manager)
            return;
        // A rebind is enough, since onBindViewHolder looks up local names from the manager on each
        // bind.
        updateDeviceList();
    }

    private void updateDeviceList() {
        // Events can arrive while the fragment is detached, because the subscription lasts from
        // onCreate to onDestroy; this return skips touching views then.
        if (!isAdded())
            return;

        // With zero entries the placeholder is shown instead of the list container.
        if (devices.isEmpty()) {
            noDevicesView.setVisibility(View.VISIBLE);
            devicesListContainer.setVisibility(View.GONE);
        } else {
            noDevicesView.setVisibility(View.GONE);
            devicesListContainer.setVisibility(View.VISIBLE);
        }

        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Only one item is handled; it opens the local name dialog for the favorite's underlying
     * device, passing this manager.
     */
    private void showDeviceMenu(View view, FavoriteDevice device) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(R.menu.favorite_device_popup);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_set_local_name) {
                // Set local name
                BleSetLocalNameDialog dialog = BleUI.showDialog(this, BleSetLocalNameDialog.class);
                dialog.setData(manager, device.getDevice());
                return true;
            }
            // Any other item is left unhandled.
            return false;
        });
        popup.show();
    }

    /**
     * Inherits drag and removal handling from the library base class, which works on the list
     * returned by getItemList.
     */
    private class DeviceListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<DeviceListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.favorite_device_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            final FavoriteDevice device = devices.get(i);

            String name = device.getName();
            // A local name from the manager overrides the device's own name; if both are null, the
            // not-available text is shown at half opacity.
            DeviceLocalName localName = manager.getLocalName(device.getDevice());
            if (localName != null)
                name = localName.getLocalName();
            holder.name.setText(name != null ? name : getString(R.string.not_available));
            holder.name.setAlpha(name != null ? 1.f : 0.5f);

            holder.address.setText(device.getAddress());

            holder.menu.setOnClickListener(view -> showDeviceMenu(view, device));
            // Removal goes through the base drag adapter, using the holder's current adapter
            // position.
            holder.remove.setOnClickListener(view -> {
                // The position is read at click time instead of using i, which can be stale after
                // drags or removals; NO_POSITION, for example while the row is being removed, is
                // ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    onItemRemoved(position);
            });
            // Pressing the handle starts a drag at once, and returning true consumes every touch
            // on it.
            holder.move.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        protected List<?> getItemList() {
            return devices;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            TextView address;
            TextView description;

            IconicsImageButton menu;
            IconicsImageButton remove;

            IconicsImageView move;

            ViewHolder(View root) {
                super(root);
                name = root.findViewById(R.id.deviceName);
                address = root.findViewById(R.id.deviceAddress);
                description = root.findViewById(R.id.deviceDescription);
                menu = root.findViewById(R.id.deviceMenu);
                remove = root.findViewById(R.id.remove);
                move = root.findViewById(R.id.move);
            }
        }
    }
}
