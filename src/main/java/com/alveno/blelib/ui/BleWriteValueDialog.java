/*
 * Dialog fragment that builds a byte value from user input and then does one of three things with
 * it, chosen by Type: writes it to a remote characteristic or descriptor, sets the locally cached
 * server value, or sends it as a notification or indication. The value is the concatenation of an
 * ordered list of typed Field entries. On the raw tab the user edits that list directly, and each
 * entry's validation filter turns its text into bytes before updateValue rebuilds the value and
 * shows it as hex. When the GATT object has a custom write UI, a value tab shows spec-driven
 * inputs and enum spinners; their edits reach the GATT object through updateCustomField, and it
 * answers through the CustomWriteUiUpdate callbacks. Named values and the last sent value are
 * stored as JSON in shared preferences, keyed by the GATT object's UUID, and listed on the load
 * tab; onCreateDialog relies on the state set by setData, either called directly or through
 * restoreState.
 */
package com.alveno.blelib.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alveno.blelib.BleDevice;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleUtil;
import com.alveno.blelib.R;
import com.alveno.blelib.gatt.GattCharacteristic;
import com.alveno.blelib.gatt.GattDescriptor;
import com.alveno.blelib.gatt.GattObjectValue;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.spec.BleSpec;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.view.IconicsImageButton;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Write value dialog, used to write descriptor and characteristic values.
 */
public class BleWriteValueDialog extends BleUI.DialogFragmentState implements GattObjectValue.CustomWriteUiUpdate {

    public static final String TAG = "BleWriteValueDialog";
    /**
     * Dialog behavior type.
     */
    public enum Type {
        /** Write a GATT value to remote GATT server, depending on the write type. */
        WriteValue,
        /** Set the local cached GATT value, without writing it to remote GATT server. */
        SetValue,
        /** Set the local cached GATT value and notify/indicate this value to remote GATT client. */
        NotifyValue
    }

    /**
     * View references are null until onCreateDialog binds them from the inflated layout.
     */
    private TextView title;
    private TabLayout tabs;
    private TabLayout.Tab valueTab, rawTab, loadTab;
    private ScrollView customViewScroll;
    private LinearLayout customViewContainer;
    private View customView;
    private RecyclerView fieldList;
    private View fieldAddView;
    private IconicsImageButton fieldAdd;
    private View valueContainer;
    private TextView valueText;
    private View saveContainer;
    private TextInputEditText saveName;
    private View save;
    private Switch littleEndian;
    private Switch writeResponse;
    private Switch indication;
    private RecyclerView savedList;
    private View noSavedView;
    private Button cancel, send;

    /**
     * Matches any text that contains a character other than a hex digit, a space or a square
     * bracket; the byte array filter rejects an edit when this matches, so input such as "[01 ff]"
     * passes and "0g" is refused.
     */
    private static final Pattern INVALID_BYTE_ARRAY = Pattern.compile(".*[^a-fA-F0-9 \\[\\]].*");
    /**
     * Accepts a signed integer as it is being typed: either a 0x or 0X prefix followed by any
     * number of hex digits, or an optional minus sign followed by decimal digits. Because every
     * part is optional, "", "-" and "0x" all match, so partial input is kept and only judged later
     * by validateValue.
     */
    private static final Pattern VALID_SIGNED = Pattern.compile("0[xX][a-fA-F0-9]*|-?\\d*");
    /**
     * Same as VALID_SIGNED without the minus sign, so a leading "-" is refused for unsigned
     * formats.
     */
    private static final Pattern VALID_UNSIGNED = Pattern.compile("0[xX][a-fA-F0-9]*|\\d*");

    private FieldListAdapter fieldListAdapter;
    private SavedListAdapter savedListAdapter;

    private SharedPreferences preferences;

    /**
     * Raw tab entries, whose bytes createValue concatenates in list order to form value. The list
     * is replaced wholesale when a saved entry is loaded or the custom UI supplies a complete
     * value, so nothing may keep a reference to an old list.
     */
    private ArrayList<Field> fields;
    /**
     * Saved entries in display order. An entry with a null name is the last-sent slot: lastValue
     * returns the first such entry and sendValue either updates it or inserts a new one at index
     * 0.
     */
    private ArrayList<SavedValue> saved;

    private BleManager manager;
    private BleDevice device;
    private GattObjectValue gattObject;
    private GattCharacteristic characteristic;
    private GattDescriptor descriptor;
    private Type type;
    /**
     * Bytes that Send uses. setData takes the object's current value, and from the end of
     * onCreateDialog on, updateValue recomputes it from fields after every edit.
     */
    private byte[] value;
    private Gson gson;

    /**
     * Taken from hasCustomWriteUI; when false, the value tab is removed and all custom-field code
     * is skipped.
     */
    private boolean showValueTab;
    /**
     * Spec-backed fields shown on the value tab, built by createCustomFields. It stays null when
     * the object has no spec fields or no field order, which makes updateCustomFields return at
     * once.
     */
    private ArrayList<Field> customFields;
    /**
     * Names whose field bytes updateCustomField concatenates, in this order, before passing them
     * to the GATT object.
     */
    private List<String> customFieldNames;

    /**
     * Set the device, GATT object and dialog type to write to remote GATT server.
     *
     * @param device     {@link BleDevice} instance to use.
     * @param gattObject {@link GattCharacteristic} or {@link GattDescriptor} to write value to.
     * @param type       Behavior type.
     */
    public void setData(BleDevice device, GattObjectValue gattObject, Type type) {
        this.device = device;
        this.gattObject = gattObject;
        this.type = type;
        // Starting bytes; for a fresh dialog they become the single byte-array field, and they are
        // what the value tab parses first.
        this.value = gattObject.getValue();
        this.showValueTab = gattObject.hasCustomWriteUI();
        if (gattObject instanceof GattCharacteristic)
            this.characteristic = (GattCharacteristic)gattObject;
        if (gattObject instanceof GattDescriptor)
            this.descriptor = (GattDescriptor)gattObject;
    }

    /**
     * Set the manager and GATT object to set cached value, without writing to remote GATT server.
     *
     * @param manager    {@link BleManager} instance to use.
     * @param gattObject {@link GattCharacteristic} or {@link GattDescriptor} to write value to.
     */
    public void setData(BleManager manager, GattObjectValue gattObject) {
        // Delegates with a null device, and that null device is what makes sendValue take the
        // manager path for SetValue. The manager is assigned afterwards; the delegate does not set
        // it, so the order is harmless.
        setData(null, gattObject, Type.SetValue);
        this.manager = manager;
    }

    @NonNull
    @Override
    @SuppressLint("SetTextI18n")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.blelib_write_value_dialog, null);

        title = view.findViewById(R.id.dialogTitle);
        tabs = view.findViewById(R.id.tabs);
        customViewScroll = view.findViewById(R.id.customViewScroll);
        customViewContainer = view.findViewById(R.id.customViewContainer);
        fieldList = view.findViewById(R.id.fieldListView);
        fieldAddView = view.findViewById(R.id.fieldAddView);
        fieldAdd = view.findViewById(R.id.fieldAdd);
        valueContainer = view.findViewById(R.id.valueContainer);
        valueText = view.findViewById(R.id.valueText);
        saveContainer = view.findViewById(R.id.saveContainer);
        saveName = view.findViewById(R.id.saveName);
        save = view.findViewById(R.id.save);
        littleEndian = view.findViewById(R.id.littleEndian);
        writeResponse = view.findViewById(R.id.writeResponse);
        indication = view.findViewById(R.id.indication);
        savedList = view.findViewById(R.id.savedListView);
        noSavedView = view.findViewById(R.id.noSavedView);
        cancel = view.findViewById(R.id.cancel);
        send = view.findViewById(R.id.send);

        int titleId = 0, nameTitleId = 0;
        switch (type) {
            case WriteValue:
                titleId = R.string.blelib_write_title;
                nameTitleId = R.string.blelib_write_title_name;
                break;
            case SetValue:
                titleId = R.string.blelib_write_title_set;
                nameTitleId = R.string.blelib_write_title_set_name;
                break;
            case NotifyValue:
                titleId = R.string.blelib_write_title_notify;
                nameTitleId = R.string.blelib_write_title_notify_name;
                break;
        }
        if (characteristic != null && characteristic.getName() != "Unknown Characteristic")
            title.setText(getString(nameTitleId, characteristic.getName()));
        else if (descriptor != null && descriptor.getName() != "Unknown Descriptor")
            title.setText(getString(nameTitleId, descriptor.getName()));
        else
            title.setText(getString(titleId));

        // Tabs are taken by layout position (0 value, 1 raw, 2 load) and compared by reference.
        // Position checks call getPosition each time, so they stay right after the value tab is
        // removed and raw moves to position 0.
        valueTab = tabs.getTabAt(0);
        rawTab = tabs.getTabAt(1);
        loadTab = tabs.getTabAt(2);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fieldList.setVisibility(tab == rawTab ? View.VISIBLE : View.GONE);
                fieldAddView.setVisibility(tab == rawTab ? View.VISIBLE : View.GONE);
                customViewScroll.setVisibility(tab == valueTab ? View.VISIBLE : View.GONE);
                valueContainer.setVisibility(tab == loadTab ? View.GONE : View.VISIBLE);
                saveContainer.setVisibility(tab == loadTab ? View.GONE : View.VISIBLE);
                // Little endian is visible only on the raw tab. On the value tab it is INVISIBLE,
                // keeping its space, except for SetValue, where it is GONE.
                littleEndian.setVisibility(tab == rawTab ? View.VISIBLE : (tab == valueTab && type != Type.SetValue ? View.INVISIBLE : View.GONE));
                // Write response is hidden on the load tab and for NotifyValue, and visible on
                // both other tabs for WriteValue. For SetValue it only reserves space (INVISIBLE)
                // on the raw tab.
                writeResponse.setVisibility(tab == loadTab || type == Type.NotifyValue ? View.GONE : (type != Type.SetValue ? View.VISIBLE : (tab == rawTab ? View.INVISIBLE : View.GONE)));
                // The indication switch appears only for NotifyValue, and not on the load tab.
                indication.setVisibility(tab == loadTab || type != Type.NotifyValue ? View.GONE : View.VISIBLE);
                savedList.setVisibility(tab == loadTab ? View.VISIBLE : View.GONE);
                noSavedView.setVisibility(tab == loadTab && saved.isEmpty() ? View.VISIBLE : View.GONE);
                // On the value tab the current value is parsed once. The map is pushed into the
                // spec-driven inputs, the raw bytes go to the GATT object's own view, and Send is
                // enabled only when the map passes both validValue and checkValue.
                if (tab == valueTab && showValueTab) {
                    HashMap<String, Object> values = gattObject.parseValue(value);
                    updateCustomFields(values);
                    gattObject.updateCustomWriteUI(device, customViewContainer, value, BleWriteValueDialog.this);
                    send.setEnabled(gattObject.validValue(values) && gattObject.checkValue(values));
                } else {
                    // The raw tab always allows sending, even a zero-length value. The load tab
                    // never does; tapping an entry there switches tabs.
                    send.setEnabled(tab == rawTab);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Sets the visibility the value tab needs directly, matching what onTabSelected would set
        // for it, for each of the three types.
        if (showValueTab) {
            customViewScroll.setVisibility(View.VISIBLE);
            fieldList.setVisibility(View.GONE);
            fieldAddView.setVisibility(View.GONE);
            littleEndian.setVisibility(type != Type.SetValue ? View.INVISIBLE : View.GONE);
            if (type != Type.WriteValue)
                writeResponse.setVisibility(View.GONE);
            if (type == Type.NotifyValue)
                indication.setVisibility(View.VISIBLE);
        } else {
            // Without a custom write UI only the raw and load tabs remain, and raw is selected.
            tabs.removeTab(valueTab);
            tabs.selectTab(rawTab);
        }

        fieldListAdapter = new FieldListAdapter();
        // The touch helper lets rows be reordered by dragging; FieldListAdapter.onItemMoved then
        // rebuilds value, so byte order follows row order.
        fieldListAdapter.createTouchHelper(fieldList);
        fieldList.setLayoutManager(new LinearLayoutManager(getContext()));
        fieldList.setAdapter(fieldListAdapter);

        // The whole add row forwards to the add button, so both open the same format menu.
        fieldAdd.setOnClickListener(v -> selectField());
        fieldAddView.setOnClickListener(v -> fieldAdd.performClick());

        // Uses the manager passed to the SetValue overload of setData if there is one, otherwise
        // the device's manager; one of the two must be set or this line throws.
        BleManager manager = (this.manager != null ? this.manager : device.getManager());
        preferences = manager.getPreferences();
        // Save is enabled only while the name box has text.
        save.setEnabled(saveName.length() != 0);
        // This filter only watches edits. It toggles Save from the text given by getText for this
        // edit and returns null, so the edit is accepted unchanged.
        saveName.setFilters(new InputFilter[] { new BleUI.InputFilterBase() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = getText(source, start, end, dest, dstart, dend);
                save.setEnabled(!text.isEmpty());
                return null;
            }
        }});
        // Stores a snapshot of fields under the typed name. raw records whether the raw tab was
        // selected, so tapping the entry later reopens that tab, and the list is persisted at
        // once.
        save.setOnClickListener(v -> {
            SavedValue savedValue = new SavedValue(saveName.getText().toString(), fields, tabs.getSelectedTabPosition() == rawTab.getPosition());
            // Clearing the name runs the name filter with empty text, which disables Save again.
            saveName.setText(null);
            saved.add(savedValue);
            savedListAdapter.notifyItemInserted(saved.size() - 1);
            save();
        });
        // Flipping the byte order reverses the stored bytes of every field wider than 8 bits, so
        // each number keeps its meaning under the new order. For example, a uint16 of 0x1234
        // stored as 12 34 becomes 34 12; the typed text stays the same and only value changes.
        littleEndian.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (Field field : fields)
                if (BleSpec.Format.getBitCount(field.type) > 8)
                    field.value = BleUtil.reverse(field.value);
            updateValue();
        });

        // The write-response choice applies only to characteristics; writeDescriptor takes no such
        // flag.
        writeResponse.setEnabled(characteristic != null);
        // Descriptors show the switch checked. A characteristic starts unchecked (write without
        // response) only when it advertises writeNoResponse.
        writeResponse.setChecked(descriptor != null || (characteristic != null && !characteristic.getProperties().writeNoResponse));
        // Starts on indication when the characteristic supports indicate, otherwise on
        // notification.
        indication.setChecked(characteristic != null && characteristic.getProperties().indicate);

        savedListAdapter = new SavedListAdapter();
        savedListAdapter.createTouchHelper(savedList);
        savedList.setLayoutManager(new LinearLayoutManager(getContext()));
        savedList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        savedList.setAdapter(savedListAdapter);

        cancel.setOnClickListener(v -> dismiss());
        switch (type) {
            case WriteValue:
                send.setText(R.string.blelib_write_send);
                break;
            case SetValue:
                send.setText(R.string.blelib_write_set);
                break;
            case NotifyValue:
                send.setText(R.string.blelib_write_notify);
                break;
        }
        send.setOnClickListener(v -> sendValue());
        // Gson must exist before load, which parses the stored JSON with it, and before any save.
        gson = new Gson();

        load();
        SavedValue savedValue = null;
        // fields is non-null only when restoreState brought it back; a fresh dialog starts with
        // one byte-array field holding the current value.
        if (fields == null) {
            Field field = new Field(Field.BYTE_ARRAY);
            field.value = value;
            fields = new ArrayList<>();
            fields.add(field);
            // The last-sent layout is reused only if it was sent from the raw tab and its bytes
            // still equal the current value. The typed layout (for example a uint16 followed by
            // text) then reappears instead of a plain byte array; in every other case savedValue
            // is dropped.
            savedValue = lastValue();
            if (savedValue == null || !savedValue.raw || !Arrays.equals(value, createValue(savedValue.fields)))
                savedValue = null;
        }
        valueText.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (showValueTab) {
            // Spec-driven inputs are added to the container before the GATT object's own view.
            // Both are then filled from the parsed current value.
            createCustomFields();
            customView = gattObject.initCustomWriteUI(device, customViewContainer, getLayoutInflater(), this);
            if (customView != null)
                customViewContainer.addView(customView);
            updateCustomFields(gattObject.parseValue(value));
            gattObject.updateCustomWriteUI(device, customViewContainer, value, this);
        }
        // The restored layout replaces the single byte-array field. With a value tab present, the
        // dialog opens on the raw tab as long as that layout yields at least one byte.
        if (savedValue != null) {
            fields = Field.arrayCopy(savedValue.fields);
            fieldListAdapter.notifyDataSetChanged();
            if (showValueTab && createValue(savedValue.fields).length > 0)
                tabs.selectTab(rawTab);
        }
        // From here on value always equals the concatenation of fields.
        updateValue();

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    private void sendValue() {
        // Each branch sends value exactly as updateValue last computed it.
        switch (type) {
            case WriteValue:
                // For a characteristic, the switch decides between write with and without
                // response. A descriptor write has no such choice.
                if (characteristic != null)
                    device.writeCharacteristic(characteristic.getCharacteristic(), value, writeResponse.isChecked());
                else if (descriptor != null)
                    device.writeDescriptor(descriptor.getDescriptor(), value);
                break;
            case SetValue:
                // SetValue first updates the GATT object's cached value. It then pushes the same
                // bytes to the local server through the device when one was given, otherwise
                // through the manager.
                gattObject.setValue(value);
                if (device != null) {
                    if (characteristic != null)
                        device.setServerValue(characteristic.getCharacteristic(), value);
                    else if (descriptor != null)
                        device.setServerValue(descriptor.getDescriptor(), value);
                } else {
                    if (characteristic != null)
                        manager.setServerValue(characteristic.getCharacteristic(), value);
                    else if (descriptor != null)
                        manager.setServerValue(descriptor.getDescriptor(), value);
                }
                break;
            case NotifyValue:
                // NotifyValue uses characteristic without a null check, so this type needs a
                // characteristic and a device.
                if (!indication.isChecked())
                    device.sendNotification(characteristic.getCharacteristic(), value);
                else
                    device.sendIndication(characteristic.getCharacteristic(), value);
                break;
        }

        // After every send, the last-sent slot gets a fresh copy of fields and the tab it was sent
        // from. The copy keeps later edits from changing the stored entry.
        SavedValue savedValue = lastValue();
        if (savedValue != null) { // Update last saved field values
            savedValue.fields = Field.arrayCopy(fields);
            savedValue.raw = (tabs.getSelectedTabPosition() == rawTab.getPosition());
        } else { // Add last value item to saved list
            // When there is no last-sent slot yet, one is created at the top of the saved list.
            saved.add(0, new SavedValue(null, fields, tabs.getSelectedTabPosition() == rawTab.getPosition()));
        }
        save();

        dismiss();
    }

    /**
     * Rebuilds value from fields and shows it as hex. While the value tab is selected it also
     * re-evaluates whether Send is enabled; on other tabs the state set at tab selection stays.
     */
    private void updateValue() {
        value = createValue(fields);
        valueText.setText(BleUtil.hexArray(value, true, true));
        if (showValueTab && tabs.getSelectedTabPosition() == valueTab.getPosition()) {
            HashMap<String, Object> values = gattObject.parseValue(value);
            send.setEnabled(gattObject.validValue(values) && gattObject.checkValue(values));
        }
    }

    /**
     * Two passes: the first sums the lengths of the non-null field values, the second copies them
     * in order into a buffer of exactly that size. Null values are skipped, so an empty or
     * all-null list gives a zero-length array; for example, fields 01 02 and ff give 01 02 ff.
     */
    private byte[] createValue(ArrayList<Field> fields) {
        int count = 0;
        for (Field field : fields)
            if (field.value != null)
                count += field.value.length;
        ByteBuffer buffer = ByteBuffer.allocate(count);
        for (Field field : fields)
            if (field.value != null)
                buffer.put(field.value);
        // array() returns the whole backing array of the heap buffer, which is exactly count bytes
        // long and fully written.
        return buffer.array();
    }

    /**
     * Tags the field's view with its new bytes, then concatenates the bytes of the fields in
     * customFieldNames, in that order. The field name and those combined bytes are handed to the
     * GATT object so it can refresh its view; the combined bytes are null when customFieldNames is
     * null.
     */
    private void updateCustomField(Field field) {
        View view = customViewContainer.findViewWithTag(field.fieldName);
        if (view != null)
            view.setTag(R.id.blelibCustomWriteValue, field.value);
        byte[] fieldValue = null;
        if (customFieldNames != null) {
            ArrayList<Field> customFieldsValue = new ArrayList<>();
            for (String fieldName : customFieldNames) {
                // For each name the first matching custom field is taken; a name with no matching
                // field adds nothing.
                for (Field f : customFields) {
                    if (f.fieldName.equals(fieldName)) {
                        customFieldsValue.add(f);
                        break;
                    }
                }
            }
            fieldValue = createValue(customFieldsValue);
        }
        gattObject.updateCustomWriteUiField(device, customViewContainer, field.fieldName, fieldValue, this);
    }

    /**
     * The custom UI supplies a complete value. It replaces the whole raw field list with one
     * byte-array field holding that value, so any typed layout on the raw tab is replaced, and
     * value is then recomputed.
     */
    @Override // GattObjectValue.CustomWriteUiUpdate
    public void onCustomWriteUiUpdate(byte[] data) {
        Field field = new Field(Field.BYTE_ARRAY);
        field.value = data;
        fields = new ArrayList<>();
        fields.add(field);
        fieldListAdapter.notifyDataSetChanged();
        updateValue();
    }

    /**
     * Only the first custom field with that name is updated. After storing the bytes and informing
     * the GATT object, all custom inputs are refilled from a parse of value.
     */
    @Override // GattObjectValue.CustomWriteUiUpdate
    public void onCustomWriteUiFieldUpdate(String fieldName, byte[] data) {
        for (Field field : customFields) {
            if (field.fieldName.equals(fieldName)) {
                field.value = data;
                updateCustomField(field);
                updateCustomFields(gattObject.parseValue(value));
                break;
            }
        }
    }

    /**
     * Sets the complete value, then goes through the same path as tapping Send, so the last-sent
     * slot is updated, the list is saved and the dialog is dismissed.
     */
    @Override // GattObjectValue.CustomWriteUiUpdate
    public void onCustomWriteUiSend(byte[] data) {
        onCustomWriteUiUpdate(data);
        send.performClick();
    }

    /**
     * Closes the dialog the same way Cancel does, without sending.
     */
    @Override // GattObjectValue.CustomWriteUiUpdate
    public void onCustomWriteUiDismiss() {
        cancel.performClick();
    }

    /**
     * Adapter for the raw tab rows, reading fields directly. The base drag adapter moves and
     * removes entries in the list from getItemList, and every move or removal rebuilds value.
     */
    private class FieldListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<FieldListAdapter.ViewHolder> {

        @Override
        public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.blelib_write_value_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each bind installs fresh filters on the row's reused inputs, replacing any filters
            // left from the field shown there before.
            Field field = fields.get(position);
            initFieldInput(field, holder.inputLayout, holder.input, holder.extraInputLayout, holder.extraInput);

            holder.remove.setOnClickListener(v -> {
                // The position is read when the button is tapped, and the whole value is rebuilt
                // after removal.
                onItemRemoved(holder.getAdapterPosition());
                updateValue();
            });
            // Dragging starts only from the move handle on touch-down; returning true consumes the
            // touch, so the handle does nothing else.
            holder.move.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return fields.size();
        }

        /**
         * Returns the current fields list on each call, so drag and removal keep working after
         * fields is replaced.
         */
        @Override
        protected List<?> getItemList() {
            return fields;
        }

        /**
         * After the base class moves the entry, value is rebuilt so the bytes follow the new row
         * order.
         */
        @Override
        protected void onItemMoved(int position) {
            super.onItemMoved(position);
            updateValue();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextInputLayout inputLayout, extraInputLayout;
            private TextInputEditText input, extraInput;
            private IconicsImageButton move, remove;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                inputLayout = itemView.findViewById(R.id.inputLayout);
                input = itemView.findViewById(R.id.input);
                extraInputLayout = itemView.findViewById(R.id.extraInputLayout);
                extraInput = itemView.findViewById(R.id.extraInput);
                move = itemView.findViewById(R.id.move);
                remove = itemView.findViewById(R.id.remove);
            }
        }
    }

    /**
     * Adapter for the load tab, reading saved directly. Every removal or reorder is written to
     * preferences at once.
     */
    private class SavedListAdapter extends BleUI.RecyclerViewVerticalDragAdapter<SavedListAdapter.ViewHolder> {

        @Override
        public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.blelib_write_value_saved_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            SavedValue savedValue = saved.get(position);
            // An entry with no name is the last-sent slot and gets the fixed label.
            holder.name.setText(savedValue.name != null ? savedValue.name : getString(R.string.blelib_write_last_value));
            holder.value.setText(BleUtil.hexArray(createValue(savedValue.fields), true, true));

            holder.remove.setOnClickListener(v -> {
                onItemRemoved(holder.getAdapterPosition());
                save();
                noSavedView.setVisibility(saved.isEmpty() ? View.VISIBLE : View.GONE);
            });
            holder.move.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchHelper.startDrag(holder);
                return true;
            });

            // Tapping an entry loads a copy of its fields, so later edits leave the saved entry
            // unchanged. It opens the raw tab when the entry was raw or there is no value tab,
            // otherwise the value tab, whose selection callback refills the custom inputs.
            holder.itemView.setOnClickListener(v -> {
                fields = Field.arrayCopy(savedValue.fields);
                fieldListAdapter.notifyDataSetChanged();
                updateValue();
                tabs.selectTab(!showValueTab || savedValue.raw ? rawTab : valueTab);
            });
        }

        @Override
        public int getItemCount() {
            return saved.size();
        }

        @Override
        protected List<?> getItemList() {
            return saved;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name, value;
            private IconicsImageButton move, remove;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.saveName);
                value = itemView.findViewById(R.id.savedValue);
                move = itemView.findViewById(R.id.move);
                remove = itemView.findViewById(R.id.remove);
            }
        }

        /**
         * Persists the new order so it survives the next load.
         */
        @Override
        protected void onItemMoved(int position) {
            super.onItemMoved(position);
            save();
        }
    }

    /**
     * One typed part of the value. type is the format code (BYTE_ARRAY is 0), value holds the
     * encoded bytes, and text and extraText keep exactly what was typed (mantissa and exponent for
     * SFLOAT or FLOAT), so a rebind shows the user's own text.
     */
    private static class Field implements Cloneable {
        static final int BYTE_ARRAY = 0;
        /**
         * fieldName and spec are transient, so Gson leaves them out and fields restored from
         * preferences come back as plain raw fields.
         */
        transient String fieldName;
        String text;
        String extraText;
        transient GattSpec.Field spec;
        byte[] value;
        int type;

        Field(int format) {
            type = format;
        }

        /**
         * A spec format with no bit count that is not a string is edited as a hex byte array.
         */
        Field(GattSpec.Field spec, String fieldName) {
            this(spec.format);
            this.spec = spec;
            this.fieldName = fieldName;
            if (BleSpec.Format.getBitCount(spec.format) == 0 && !BleSpec.Format.isString(spec.format))
                type = BYTE_ARRAY;
        }

        /**
         * Shallow copy: the clone shares the value array and the strings with the source. Copies
         * stay independent only as long as code assigns a new value array instead of writing into
         * the existing one.
         */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException ignore) {
                throw new RuntimeException();
            }
        }

        /**
         * Copies the list and each Field, but not their byte arrays.
         */
        static ArrayList<Field> arrayCopy(ArrayList<Field> src) {
            ArrayList<Field> copy = new ArrayList<>(src.size());
            for (Field field : src)
                copy.add((Field)field.clone());
            return copy;
        }
    }

    /**
     * A saved entry: a null name marks the last-sent slot, and raw records whether it was captured
     * on the raw tab. Instances are stored and read back by Gson.
     */
    private static class SavedValue {
        String name;
        ArrayList<Field> fields;
        boolean raw;

        public SavedValue(String name, ArrayList<Field> fields, boolean raw) {
            this.name = name;
            // The list is copied so later edits to the dialog's fields leave the entry unchanged.
            this.fields = Field.arrayCopy(fields);
            this.raw = raw;
        }
    }

    /**
     * Base filter that takes over one EditText by replacing all its filters with itself, so a new
     * filter for a recycled row drops the old one. On each edit, valueAllowed may refuse it.
     * Otherwise the text is stored in the field, validateValue decides the text colour, and only
     * valid text reaches onValidValue to encode bytes.
     */
    private abstract class ValidationInputFilter extends BleUI.InputFilterBase {
        EditText editText;
        Field field;
        boolean valid;
        ColorStateList colors;
        int errorColor;

        ValidationInputFilter(Field field, EditText editText, int inputType) {
            this.field = field;
            this.editText = editText;
            // The original text colours are cached on the view the first time, so a later filter
            // on the same view restores them rather than the error colour.
            if (editText.getTag(R.id.blelibTextColor) == null) // Cache text color
                editText.setTag(R.id.blelibTextColor, editText.getTextColors());
            colors = (ColorStateList)editText.getTag(R.id.blelibTextColor);
            errorColor = BleUI.getColorResource(editText.getResources(), R.color.blelib_invalid_input);
            editText.setFilters(new InputFilter[]{});
            // -1 means free multi-line text without suggestions; subclasses can pass a specific
            // input type instead.
            editText.setInputType(inputType == -1 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : inputType);
            editText.setFilters(new InputFilter[]{this});
        }

        boolean valueAllowed(String text) {
            return true;
        }

        boolean validateValue(String text) {
            return true;
        }

        /**
         * Returning dest.subSequence(dstart, dend) puts back the text that was about to be
         * replaced, which cancels the edit; returning null accepts it as typed.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String text = getText(source, start, end, dest, dstart, dend);
            if (!valueAllowed(text))
                return dest.subSequence(dstart, dend);
            field.text = text;
            updateUI(validateValue(text));
            // While the text is invalid, field.value keeps the bytes from the last valid text, so
            // the shown value does not change.
            if (valid)
                onValidValue(text);
            return null;
        }

        void updateUI(boolean isValid) {
            valid = isValid;
            if (valid)
                editText.setTextColor(colors);
            else
                editText.setTextColor(errorColor);
        }

        void onValidValue(String text) {
        }

        /**
         * Raw fields, which have no spec, rebuild the whole value. Spec fields belong to the value
         * tab and report through updateCustomField instead.
         */
        void updateValue() {
            if (field.spec == null) {
                BleWriteValueDialog.this.updateValue();
            } else {
                updateCustomField(field);
            }
        }
    }

    /**
     * Any text is allowed and valid; it is encoded with utf8s on every edit.
     */
    private class TextValidationInputFilter extends ValidationInputFilter {
        TextValidationInputFilter(Field field, EditText editText) {
            super(field, editText, -1);
        }

        @Override
        void onValidValue(String text) {
            field.value = BleSpec.Format.utf8s(text);
            updateValue();
        }
    }

    /**
     * Hex byte input: characters outside the allowed set are refused outright, and text counts as
     * valid only when hex2bytes can parse it.
     */
    private class ByteArrayValidationInputFilter extends ValidationInputFilter {
        ByteArrayValidationInputFilter(Field field, EditText editText) {
            super(field, editText, -1);
        }

        @Override
        boolean valueAllowed(String text) {
            return !INVALID_BYTE_ARRAY.matcher(text).matches();
        }

        @Override
        boolean validateValue(String text) {
            // hex2bytes returning null marks unparseable text, which is shown in the error colour.
            return BleUtil.hex2bytes(text) != null;
        }

        @Override
        void onValidValue(String text) {
            field.value = BleUtil.hex2bytes(text);
            updateValue();
        }
    }

    /**
     * Integer input checked against the range of the field's format, plus any extra range the spec
     * adds.
     */
    private class IntegerValidationInputFilter extends ValidationInputFilter {
        long min, max;

        IntegerValidationInputFilter(Field field, EditText editText) {
            super(field, editText, -1);

            // Ranges follow each format's width; for example, sint8 allows -128 to 127 and uint16
            // allows 0 to 65535. A type with no case here leaves min and max at 0.
            switch (field.type) {
                case 4: // uint8
                    min = 0L;
                    max = 255L;
                    break;
                case 6: // uint16
                    min = 0L;
                    max = 65535L;
                    break;
                case 7: // uint24
                    min = 0L;
                    max = 16777215L;
                    break;
                case 8: // uint32
                    min = 0L;
                    max = 4294967295L;
                    break;
                case -1: // uint40
                    min = 0L;
                    max = 1099511627775L;
                    break;
                case 9: // uint48
                    min = 0L;
                    max = 281474976710655L;
                    break;
                case 10: // uint64
                    min = 0L;
                    max = Long.MAX_VALUE;
                    break;
                case 12: // sint8
                    min = -128L;
                    max = 127L;
                    break;
                case 14: // sint16
                    min = -32768L;
                    max = 32767L;
                    break;
                case 15: // sint24
                    min = -8388608L;
                    max = 8388607L;
                    break;
                case 16: // sint32
                    min = -2147483648L;
                    max = 2147483647L;
                    break;
                case 17: // sint48
                    min = -140737488355328L;
                    max = 140737488355327L;
                    break;
                case 18: // sint64
                    min = Long.MIN_VALUE;
                    max = Long.MAX_VALUE;
                    break;
            }
        }

        @Override
        boolean valueAllowed(String text) {
            // Only signed formats accept a leading minus sign.
            return (BleSpec.Format.isSigned(field.type) ? VALID_SIGNED : VALID_UNSIGNED).matcher(text).matches();
        }

        /**
         * Empty text is valid and encodes to zero bytes. Otherwise Long.decode reads decimal, 0x
         * hex ("0x1F" is 31) or, with a leading 0, octal ("010" is 8). Partial input such as "-"
         * or "0x" throws and is shown as invalid.
         */
        @Override
        boolean validateValue(String text) {
            try {
                if (text.isEmpty())
                    return true;
                long value = Long.decode(text);
                return value >= min && value <= max && (field.spec == null || field.spec.checkRangeAdditional(value));
            } catch (NumberFormatException ignore) {
                return false;
            }
        }

        /**
         * Encodes the decoded number with the width of the field's format. Multi-byte formats use
         * the little endian switch's current state; uint8 and sint8 have no byte order.
         */
        @Override
        void onValidValue(String text) {
            if (text.isEmpty()) {
                field.value = new byte[0];
            } else {
                long value = Long.decode(text);
                boolean littleEndian = BleWriteValueDialog.this.littleEndian.isChecked();
                switch (field.type) {
                    case 4: // uint8
                        field.value = BleSpec.Format.uint8((int) value);
                        break;
                    case 6: // uint16
                        field.value = BleSpec.Format.uint16((int) value, littleEndian);
                        break;
                    case 7: // uint24
                        field.value = BleSpec.Format.uint24((int) value, littleEndian);
                        break;
                    case 8: // uint32
                        field.value = BleSpec.Format.uint32(value, littleEndian);
                        break;
                    case -1: // uint40
                        field.value = BleSpec.Format.uint40(value, littleEndian);
                        break;
                    case 9: // uint48
                        field.value = BleSpec.Format.uint48(value, littleEndian);
                        break;
                    case 10: // uint64
                        field.value = BleSpec.Format.uint64(value, littleEndian);
                        break;
                    case 12: // sint8
                        field.value = BleSpec.Format.sint8((int) value);
                        break;
                    case 14: // sint16
                        field.value = BleSpec.Format.sint16((int) value, littleEndian);
                        break;
                    case 15: // sint24
                        field.value = BleSpec.Format.sint24((int) value, littleEndian);
                        break;
                    case 16: // sint32
                        field.value = BleSpec.Format.sint32((int) value, littleEndian);
                        break;
                    case 17: // sint48
                        field.value = BleSpec.Format.sint48(value, littleEndian);
                        break;
                    case 18: // sint64
                        field.value = BleSpec.Format.sint64(value, littleEndian);
                        break;
                }
            }
            updateValue();
        }
    }

    /**
     * Float input: the decimal, signed numeric keyboard limits what can be typed, and parsing only
     * checks that the text is a valid number.
     */
    private class FloatValidationInputFilter extends ValidationInputFilter {
        FloatValidationInputFilter(Field field, EditText editText) {
            super(field, editText, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        @Override
        boolean validateValue(String text) {
            try {
                if (text.isEmpty())
                    return true;
                // Parsing here only checks validity; the same text is parsed again in
                // onValidValue.
                if (field.type == 20) // float32
                    Float.parseFloat(text);
                else if (field.type == 21) // float64
                    Double.parseDouble(text);
                return true;
            } catch (NumberFormatException ignore) {
                return false;
            }
        }

        @Override
        void onValidValue(String text) {
            if (text.isEmpty()) {
                field.value = new byte[0];
            } else {
                boolean littleEndian = BleWriteValueDialog.this.littleEndian.isChecked();
                if (field.type == 20) // float32
                    field.value = BleSpec.Format.float32(Float.parseFloat(text), littleEndian);
                else if (field.type == 21) // float64
                    field.value = BleSpec.Format.float64(Double.parseDouble(text), littleEndian);
            }
            updateValue();
        }
    }

    /**
     * SFLOAT and FLOAT fields use two instances that share one Field, one on the mantissa box and
     * one on the exponent box. Each knows the other box so it can pack both parts together, and
     * bytes are produced only when both boxes hold text.
     */
    private class SFloatValidationInputFilter extends IntegerValidationInputFilter {
        boolean mantissa;
        EditText other;

        public SFloatValidationInputFilter(Field field, boolean mantissa, EditText mantissaEditText, EditText exponentEditText) {
            // The box passed to the base is the one this instance owns, so the base installs this
            // filter on it.
            super(field, mantissa ? mantissaEditText : exponentEditText);

            this.mantissa = mantissa;
            this.other = mantissa ? exponentEditText : mantissaEditText;
            // The base class switch has no case for these formats, so min and max are set here.
            // For SFLOAT, a mantissa of 2047 with an exponent of 7 is the largest accepted pair.
            switch (field.type) {
                case 22: // SFLOAT
                    if (mantissa) { // 12-bit mantissa
                        min = -2048L;
                        max = 2047L;
                    } else { // 4-bit exponent
                        min = -8L;
                        max = 7L;
                    }
                    break;
                case 23: // FLOAT
                    if (mantissa) { // 24-bit mantissa
                        min = -8388608L;
                        max = 8388607L;
                    } else { // 8-bit exponent
                        min = -128L;
                        max = 127L;
                    }
                    break;
            }
        }

        /**
         * Same flow as the base filter, except the text is stored in text or extraText depending
         * on which box this instance owns.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String text = getText(source, start, end, dest, dstart, dend);
            if (!valueAllowed(text))
                return dest.subSequence(dstart, dend);
            if (mantissa) {
                field.text = text;
            } else {
                field.extraText = text;
            }
            updateUI(validateValue(text));
            if (valid)
                onValidValue(text);
            return null;
        }

        @Override
        boolean valueAllowed(String text) {
            // Both mantissa and exponent may be negative, so signed input is always allowed.
            return VALID_SIGNED.matcher(text).matches();
        }

        @Override
        void onValidValue(String text) {
            // If either box is empty the field encodes to zero bytes, so a half-filled float adds
            // nothing to value.
            if (text.isEmpty() || other.getText().length() == 0) {
                field.value = new byte[0];
            } else {
                boolean littleEndian = BleWriteValueDialog.this.littleEndian.isChecked();
                try {
                    switch (field.type) {
                        case 22: // SFLOAT
                            if (mantissa) {
                                // The constructor always takes the mantissa first, whichever box
                                // was edited; for example, mantissa 125 and exponent -1 give
                                // SFLOAT(125, -1).
                                field.value = new BleSpec.Format.SFLOAT(Integer.decode(text), Integer.decode(other.getText().toString())).pack(littleEndian);
                            } else {
                                field.value = new BleSpec.Format.SFLOAT(Integer.decode(other.getText().toString()), Integer.decode(text)).pack(littleEndian);
                            }
                            break;
                        case 23: // FLOAT
                            if (mantissa) {
                                field.value = new BleSpec.Format.FLOAT(Integer.decode(text), Integer.decode(other.getText().toString())).pack(littleEndian);
                            } else {
                                field.value = new BleSpec.Format.FLOAT(Integer.decode(other.getText().toString()), Integer.decode(text)).pack(littleEndian);
                            }
                            break;
                    }
                } catch (NumberFormatException ignore) {
                    // The other box holds partial input, so it is treated as not filled in.
                    field.value = new byte[0];
                }
            }
            updateValue();
        }
    }

    /**
     * Installs the filter matching the field's format on the given inputs and sets the hint. When
     * the field has bytes but no typed text, it fills the input by decoding those bytes from
     * offset 0 in the current byte order. Setting that text runs the new filter, which stores the
     * text and re-encodes value from it.
     */
    private void initFieldInput(Field field, TextInputLayout inputLayout, TextInputEditText input, TextInputLayout extraInputLayout, TextInputEditText extraInput) {
        boolean littleEndian = this.littleEndian.isChecked();
        // Only SFLOAT and FLOAT use the second box, for the exponent.
        boolean hasExtraInput = field.type == 22 || field.type == 23; // SFLOAT or FLOAT
        extraInputLayout.setVisibility(hasExtraInput ? View.VISIBLE : View.GONE);

        switch (field.type) {
            case 4: // uint8
            case 6: // uint16
            case 7: // uint24
            case 8: // uint32
            case -1: // uint40
            case 9: // uint48
            case 10: // uint64
            case 12: // sint8
            case 14: // sint16
            case 15: // sint24
            case 16: // sint32
            case 17: // sint48
            case 18: // sint64
                new IntegerValidationInputFilter(field, input);
                switch (field.type) {
                    case 4:
                        inputLayout.setHint(getString(R.string.blelib_write_type_uint8));
                        // Decoding happens only when nothing has been typed yet, so typed text
                        // such as "0x10" is never replaced by its decimal form.
                        if (field.text == null && field.value != null)
                            input.setText(Integer.toString(BleSpec.Format.uint8(field.value, 0)));
                        break;
                    case 6:
                        inputLayout.setHint(getString(R.string.blelib_write_type_uint16));
                        if (field.text == null && field.value != null)
                            input.setText(Integer.toString(BleSpec.Format.uint16(field.value, 0, littleEndian)));
                        break;
                    case 7:
                        inputLayout.setHint(getString(R.string.blelib_write_type_uint24));
                        if (field.text == null && field.value != null)
                            input.setText(Integer.toString(BleSpec.Format.uint24(field.value, 0, littleEndian)));
                        break;
                    case 8:
                        inputLayout.setHint(getString(R.string.blelib_write_type_uint32));
                        if (field.text == null && field.value != null)
                            input.setText(Long.toString(BleSpec.Format.uint32(field.value, 0, littleEndian)));
                        break;
                    case -1:
                        inputLayout.setHint(getString(R.string.blelib_write_type_uint40));
                        if (field.text == null && field.value != null)
                            input.setText(Long.toString(BleSpec.Format.uint40(field.value, 0, littleEndian)));
                        break;
                    case 9:
                        inputLayout.setHint(getString(R.string.blelib_write_type_uint48));
                        if (field.text == null && field.value != null)
                            input.setText(Long.toString(BleSpec.Format.uint48(field.value, 0, littleEndian)));
                        break;
                    case 10:
                        inputLayout.setHint(getString(R.string.blelib_write_type_uint64));
                        if (field.text == null && field.value != null)
                            input.setText(Long.toString(BleSpec.Format.uint64(field.value, 0, littleEndian)));
                        break;
                    case 12:
                        inputLayout.setHint(getString(R.string.blelib_write_type_sint8));
                        if (field.text == null && field.value != null)
                            input.setText(Integer.toString(BleSpec.Format.sint8(field.value, 0)));
                        break;
                    case 14:
                        inputLayout.setHint(getString(R.string.blelib_write_type_sint16));
                        if (field.text == null && field.value != null)
                            input.setText(Integer.toString(BleSpec.Format.sint16(field.value, 0, littleEndian)));
                        break;
                    case 15:
                        inputLayout.setHint(getString(R.string.blelib_write_type_sint24));
                        if (field.text == null && field.value != null)
                            input.setText(Integer.toString(BleSpec.Format.sint24(field.value, 0, littleEndian)));
                        break;
                    case 16:
                        inputLayout.setHint(getString(R.string.blelib_write_type_sint32));
                        if (field.text == null && field.value != null)
                            input.setText(Integer.toString(BleSpec.Format.sint32(field.value, 0, littleEndian)));
                        break;
                    case 17:
                        inputLayout.setHint(getString(R.string.blelib_write_type_sint48));
                        if (field.text == null && field.value != null)
                            input.setText(Long.toString(BleSpec.Format.sint48(field.value, 0, littleEndian)));
                        break;
                    case 18:
                        inputLayout.setHint(getString(R.string.blelib_write_type_sint64));
                        if (field.text == null && field.value != null)
                            input.setText(Long.toString(BleSpec.Format.sint64(field.value, 0, littleEndian)));
                        break;
                }
                break;
            case 20: // float32
            case 21: // float64
                new FloatValidationInputFilter(field, input);
                switch (field.type) {
                    case 20:
                        inputLayout.setHint(getString(R.string.blelib_write_type_float32));
                        if (field.text == null && field.value != null)
                            input.setText(Float.toString(BleSpec.Format.float32(field.value, 0, littleEndian)));
                        break;
                    case 21:
                        inputLayout.setHint(getString(R.string.blelib_write_type_float64));
                        if (field.text == null && field.value != null)
                            input.setText(Double.toString(BleSpec.Format.float64(field.value, 0, littleEndian)));
                        break;
                }
                break;
            case 22: // SFLOAT
            case 23: // FLOAT
                // Two filters, one per box, both writing into the same field.
                new SFloatValidationInputFilter(field, true, input, extraInput);
                new SFloatValidationInputFilter(field, false, input, extraInput);
                inputLayout.setHint(getString(R.string.blelib_write_float_mantissa));
                extraInputLayout.setHint(getString(R.string.blelib_write_float_exponent));
                switch (field.type) {
                    case 22:
                        // Both boxes are filled from the bytes only when neither part has been
                        // typed.
                        if (field.text == null && field.extraText == null && field.value != null) {
                            BleSpec.Format.SFLOAT v = new BleSpec.Format.SFLOAT(field.value, littleEndian);
                            input.setText(Integer.toString(v.getMantissa()));
                            extraInput.setText(Integer.toString(v.getExponent()));
                        }
                        break;
                    case 23:
                        if (field.text == null && field.extraText == null && field.value != null) {
                            BleSpec.Format.FLOAT v = new BleSpec.Format.FLOAT(field.value, littleEndian);
                            input.setText(Integer.toString(v.getMantissa()));
                            extraInput.setText(Integer.toString(v.getExponent()));
                        }
                        break;
                }
                break;
            case 25: // utf8s
                new TextValidationInputFilter(field, input);
                inputLayout.setHint(getString(R.string.blelib_write_type_text));
                if (field.text == null && field.value != null)
                    input.setText(BleSpec.Format.utf8s(field.value));
                break;
            case Field.BYTE_ARRAY:
                new ByteArrayValidationInputFilter(field, input);
                inputLayout.setHint(getString(R.string.blelib_write_type_byte_array));
                if (field.text == null && field.value != null)
                    input.setText(BleUtil.hexArray(field.value, true, false));
                break;
            default:
                break;
        }

        // For raw fields, typed text takes precedence over decoded text, and a field with no bytes
        // clears text left over from a recycled row.
        if (field.spec == null) {
            boolean isEmpty = (field.value == null || field.value.length == 0);
            if (field.text != null) {
                input.setText(field.text);
            } else if (isEmpty) {
                input.setText(null);
            }
            if (hasExtraInput) {
                if (field.extraText != null) {
                    extraInput.setText(field.extraText);
                } else if (isEmpty) {
                    extraInput.setText(null);
                }
            }
        } else { // Format hint for custom field
            // Spec fields get the spec's field name in front of the format hint, with the format
            // hint in parentheses.
            inputLayout.setHint(field.spec.name + " (" + inputLayout.getHint() + ")");
            if (hasExtraInput)
                extraInputLayout.setHint(field.spec.name + " (" + extraInputLayout.getHint() + ")");
        }
    }

    /**
     * Builds one input per name in the GATT object's field order, using an enum spinner or a text
     * input. A name is resolved against the spec and, for multi-part names, through nested
     * referenced specs. Names that cannot be resolved get no view and no field.
     */
    private void createCustomFields() {
        GattSpec.ObjectValueSpec spec = gattObject.getSpec();
        if (spec == null || spec.fields.length == 0)
            return;
        List<String> fieldsOrder = gattObject.getCustomWriteUiFieldsOrder();
        if (fieldsOrder == null || fieldsOrder.isEmpty())
            return;

        customFieldNames = gattObject.getCustomWriteUiFields();
        customFields = new ArrayList<>();

        for (String fieldName : fieldsOrder) {
            // When a name splits into several parts, each part but the last must be a reference
            // field whose referenced spec has fields; the last part names the field inside the
            // final spec.
            String[] fieldRefNames = GattSpec.Field.splitReferenceName(fieldName);
            GattSpec.ObjectValueSpec refSpec = spec;
            String refName = fieldName;

            // For parts [A, B, C], A must be a reference in the top spec and B a reference in A's
            // spec, and C is then looked up in B's spec.
            if (fieldRefNames.length > 1) {
                int i = 0;
                for (; i < fieldRefNames.length - 1; i++) { // Find last reference field
                    boolean found = false;
                    for (GattSpec.Field field : refSpec.fields) {
                        if (field.isReference() && field.name.equals(fieldRefNames[i])) {
                            refSpec = field.reference; // Change reference spec to referenced spec that contains a new field
                            found = true;
                            break;
                        }
                    }
                    if (!found || refSpec.fields == null || refSpec.fields.length == 0)
                        break; // Unknown or reference to simple field
                }
                // i reaches the last index only when every intermediate reference was found and
                // has fields; an early break leaves it smaller.
                if (i != fieldRefNames.length - 1)
                    continue; // Unknown or reference to simple field
                refName = fieldRefNames[i];
            }

            GattSpec.Field fieldSpec = null;
            for (GattSpec.Field f : refSpec.fields) {
                if (f.name.equals(refName)) {
                    fieldSpec = f;
                    break;
                }
            }
            // A name missing from the resolved spec is skipped.
            if (fieldSpec == null)
                continue;

            Field field = new Field(fieldSpec, fieldName);
            customFields.add(field);
            // The view is tagged with the full name so findViewWithTag in updateCustomField and
            // updateCustomFields can find it.
            View view = fieldSpec.isEnum() ? createEnumView(field) : createTextInputView(field);
            view.setTag(fieldName);
            customViewContainer.addView(view);
        }
    }

    /**
     * The input holder is stored under blelibCustomWriteView, which is how updateCustomFields
     * tells text inputs from enum spinners.
     */
    private View createTextInputView(Field field) {
        View view = getLayoutInflater().inflate(R.layout.blelib_write_value_text, customViewContainer, false);
        CustomTextInput text = new CustomTextInput();
        view.setTag(R.id.blelibCustomWriteView, text);
        text.inputLayout = view.findViewById(R.id.inputLayout);
        text.input = view.findViewById(R.id.input);
        text.extraInputLayout = view.findViewById(R.id.extraInputLayout);
        text.extraInput = view.findViewById(R.id.extraInput);
        initFieldInput(field, text.inputLayout, text.input, text.extraInputLayout, text.extraInput);
        return view;
    }

    private static class CustomTextInput {
        TextInputLayout inputLayout, extraInputLayout;
        TextInputEditText input, extraInput;
    }

    private View createEnumView(Field field) {
        View view = getLayoutInflater().inflate(R.layout.blelib_write_value_enum, customViewContainer, false);
        CustomEnum enumData = new CustomEnum();
        view.setTag(R.id.blelibCustomWriteView, enumData);

        enumData.title = view.findViewById(R.id.enumTitle);
        enumData.spinner = view.findViewById(R.id.enumSpinner);

        enumData.title.setText(getString(R.string.blelib_write_enum_title, field.spec.name));

        // Enum choices come from the GATT object for this field when it gives any, otherwise from
        // the field's spec.
        GattSpec.EnumValue[] values = gattObject.getCustomWriteUiEnum(field.fieldName);
        if (values != null) {
            enumData.enumValues = GattSpec.Field.getEnumValues(values);
            enumData.enumKeys = GattSpec.Field.getEnumKeys(values);
        } else {
            enumData.enumValues = field.spec.getEnumValues();
            enumData.enumKeys = field.spec.getEnumKeys();
        }

        enumData.spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, enumData.enumValues);
        enumData.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        enumData.spinner.setAdapter(enumData.spinnerAdapter);
        // A selection encodes the key at that position using the GATT object's byte order. Only
        // the uint8, uint16, uint24 and uint32 formats are encoded; for any other format the field
        // is left unchanged.
        enumData.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean littleEndian = gattObject.littleEndian();
                byte[] value = null;
                switch (field.type) {
                    case 4: // uint8
                        value = BleSpec.Format.uint8(enumData.enumKeys[position]);
                        break;
                    case 6: // uint16
                        value = BleSpec.Format.uint16(enumData.enumKeys[position], littleEndian);
                        break;
                    case 7: // uint24
                        value = BleSpec.Format.uint24(enumData.enumKeys[position], littleEndian);
                        break;
                    case 8: // uint32
                        value = BleSpec.Format.uint32(enumData.enumKeys[position], littleEndian);
                        break;
                }
                if (value != null) {
                    field.value = value;
                    updateCustomField(field);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    private static class CustomEnum {
        TextView title;
        Spinner spinner;
        String[] enumValues;
        int[] enumKeys;
        ArrayAdapter<String> spinnerAdapter;
    }

    /**
     * Refills every custom input from a parsed value map. Multi-part names are resolved through
     * nested GattObjectValue maps, using each nested object's byte order. Each found value is
     * re-encoded into the field's bytes, the view's value tag is updated, and its text or spinner
     * selection is refreshed.
     */
    private void updateCustomFields(Map<String, Object> values) {
        if (customFields == null)
            return;

        for (String fieldName : customFieldNames) {
            boolean littleEndian = gattObject.littleEndian();
            String[] fieldRefNames = GattSpec.Field.splitReferenceName(fieldName);
            Map<String, Object> refValues = values;
            String refName = fieldName;

            // Walks the leading parts through nested objects; a part that is not a
            // GattObjectValue, or that has no fields, stops the walk and the name is skipped.
            if (fieldRefNames.length > 1) {
                int i = 0;
                for (; i < fieldRefNames.length - 1; i++) {
                    Object refObj = refValues.get(fieldRefNames[i]);
                    if (!(refObj instanceof GattObjectValue))
                        break; // Reference to simple field
                    GattObjectValue refField = (GattObjectValue)refObj;
                    refValues = refField.getFields();
                    if (refValues == null)
                        break; // Reference to empty field
                    littleEndian = refField.littleEndian();
                }
                if (i != fieldRefNames.length - 1)
                    continue; // Reference to simple or empty field
                refName = fieldRefNames[i];
            }

            Object value = refValues.get(refName);
            Field field = null;
            for (Field f : customFields) {
                if (fieldName.equals(f.fieldName)) {
                    field = f;
                    break;
                }
            }
            if (field == null)
                continue;

            // Byte-array fields take a nested object's raw value or the byte array itself. Other
            // formats are re-encoded with the resolved byte order; a missing value leaves the
            // bytes as they were.
            if (value != null)
                field.value = (field.type != Field.BYTE_ARRAY ? BleSpec.Format.getBytes(value, field.type, littleEndian) :
                        (value instanceof GattObjectValue ? ((GattObjectValue)value).getValue() : (byte[])value));
            View view = customViewContainer.findViewWithTag(fieldName);
            if (view == null)
                continue;
            view.setTag(R.id.blelibCustomWriteValue, field.value);
            Object tag = view.getTag(R.id.blelibCustomWriteView);
            if (tag instanceof CustomTextInput) {
                CustomTextInput text = (CustomTextInput)tag;
                // A missing value clears both boxes.
                if (value == null) {
                    text.input.setText(null);
                    if (text.extraInput != null)
                        text.extraInput.setText(null);
                } else if (field.type == Field.BYTE_ARRAY) {
                    text.input.setText(BleUtil.hexArray(field.value, true, false));
                } else if (field.type == 22 || field.type == 23) { // SFLOAT or FLOAT
                    // For SFLOAT and FLOAT the parsed value holds mantissa and exponent, which go
                    // into the two boxes.
                    BleSpec.Format.FLOAT_BASE v = (BleSpec.Format.FLOAT_BASE)value;
                    text.input.setText(Integer.toString(v.getMantissa()));
                    text.extraInput.setText(Integer.toString(v.getExponent()));
                } else {
                    // Other formats show the parsed value's string form; setting the text runs the
                    // field's filter, which re-encodes it.
                    text.input.setText(value.toString());
                }
            } else if (tag instanceof CustomEnum) {
                CustomEnum enumData = (CustomEnum)tag;
                // Finds the position of the value's key. A key that is not present leaves the
                // index equal to the number of keys; for example, keys [0, 1, 2] and value 5 give
                // 3, which is then mapped to the first item.
                int enumIndex = 0;
                if (value != null) {
                    for (int key : enumData.enumKeys) {
                        if (key == ((Number) value).intValue())
                            break;
                        enumIndex++;
                    }
                }
                enumData.spinner.setSelection(enumIndex < enumData.enumKeys.length ? enumIndex : 0);
            }
        }
    }

    /**
     * Shows the format menu next to the add button; the chosen format is appended as an empty
     * field at the end of fields.
     */
    private void selectField() {
        PopupMenu popup = new PopupMenu(getContext(), fieldAdd);
        popup.inflate(R.menu.blelib_write_value_type);
        MenuCompat.setGroupDividerEnabled(popup.getMenu(), true);
        // Each known menu item appends one field, then the row is inserted and value rebuilt. Any
        // other item returns false and changes nothing.
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.blelib_write_type_byte_array)
                fields.add(new Field(Field.BYTE_ARRAY));
            else if (item.getItemId() == R.id.blelib_write_type_text)
                fields.add(new Field(25)); // utf8s
            else if (item.getItemId() == R.id.blelib_write_type_uint8)
                fields.add(new Field(4));
            else if (item.getItemId() == R.id.blelib_write_type_uint16)
                fields.add(new Field(6));
            else if (item.getItemId() == R.id.blelib_write_type_uint32)
                fields.add(new Field(8));
            else if (item.getItemId() == R.id.blelib_write_type_uint64)
                fields.add(new Field(10));
            else if (item.getItemId() == R.id.blelib_write_type_sint8)
                fields.add(new Field(12));
            else if (item.getItemId() == R.id.blelib_write_type_sint16)
                fields.add(new Field(14));
            else if (item.getItemId() == R.id.blelib_write_type_sint32)
                fields.add(new Field(16));
            else if (item.getItemId() == R.id.blelib_write_type_sint64)
                fields.add(new Field(18));
            else if (item.getItemId() == R.id.blelib_write_type_sfloat)
                fields.add(new Field(22));
            else if (item.getItemId() == R.id.blelib_write_type_float)
                fields.add(new Field(23));
            else if (item.getItemId() == R.id.blelib_write_type_float32)
                fields.add(new Field(20));
            else if (item.getItemId() == R.id.blelib_write_type_float64)
                fields.add(new Field(21));
            else return false;
            fieldListAdapter.notifyItemInserted(fields.size() - 1);
            updateValue();
            return true;
        });
        popup.show();
    }

    /**
     * Reads the saved list for this GATT object. A missing preferences object, or a missing or
     * empty entry, gives an empty list, so saved is never null afterwards.
     */
    private void load() {
        saved = null;
        if (preferences != null) {
            // Each GATT object UUID has its own key, so saved values are shared by every dialog
            // opened for the same UUID.
            String json = preferences.getString("savedValues_" + gattObject.getUuid(), null);
            if (!TextUtils.isEmpty(json))
                saved = gson.fromJson(json, new TypeToken<ArrayList<SavedValue>>(){}.getType());
        }
        if (saved == null)
            saved = new ArrayList<>();
        noSavedView.setVisibility(tabs.getSelectedTabPosition() == loadTab.getPosition() && saved.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void save() {
        // apply writes the preferences asynchronously and does not report failure.
        if (preferences != null)
            preferences.edit().putString("savedValues_" + gattObject.getUuid(), gson.toJson(saved)).apply();
    }

    /**
     * Returns the first entry with a null name, which is the last-sent slot, or null when none
     * exists.
     */
    private SavedValue lastValue() {
        for (SavedValue savedValue : saved)
            if (savedValue.name == null)
                return savedValue;
        return null;
    }

    @Override
    protected Fragment getStateFragment() {
        return new State();
    }

    /**
     * Stores references, not copies, in the state fragment so the dialog can be rebuilt with the
     * same objects.
     */
    @Override
    protected void saveState(@NonNull Fragment stateFragment) {
        State state = (State)stateFragment;
        state.device = device;
        state.manager = manager;
        state.gattObject = gattObject;
        state.type = type;
        state.fields = fields;
    }

    /**
     * setData runs again and re-reads value from the GATT object. Then manager and the restored
     * fields are applied; non-null fields make onCreateDialog keep them instead of building the
     * default byte-array field.
     */
    @Override
    protected void restoreState(@NonNull Fragment stateFragment) {
        State state = (State)stateFragment;
        setData(state.device, state.gattObject, state.type);
        this.manager = state.manager;
        this.fields = state.fields;
    }

    @Override
    protected boolean hasState() {
        return true;
    }

    /**
     * Dialog state fragment.
     */
    public static class State extends Fragment {
        /**
         * Held as plain object references for restoreState; they are not serialised.
         */
        private BleDevice device;
        private BleManager manager;
        private GattObjectValue gattObject;
        private Type type;
        private ArrayList<Field> fields;
    }
}
