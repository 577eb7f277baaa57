/*
 * Asks the user for one service, characteristic or descriptor UUID and hands the typed text plus
 * the parsed UUID to a Callback. setData must set the type before onCreateDialog, because the type
 * picks the title and the autocomplete adapter's suggestions. The inner filter parses the text on
 * each edit, accepts it only when it yields exactly one UUID, and keeps that UUID for the OK
 * handler. The type survives recreation through the State fragment; the typed text is not stored
 * there.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleUtil;
import com.alveno.blelib.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * BLE UUID select dialog fragment.
 */
public class BleSelectUuidDialog extends BleUI.DialogFragmentState {

    /**
     * Dialog tag.
     */
    public final static String TAG = "BleSelectUuidDialog";

    /**
     * BleSelectUuidDialog callback listener definition.
     */
    public interface Callback {

        /**
         * Called when "OK" button is selected.
         * @param name The input text.
         * @param uuid The UUID value.
         */
        void onSelectUuidDialogOK(String name, UUID uuid);
    }

    private AutoCompleteTextView uuidInput;
    private BleUI.UuidAutoCompleteAdapter.Type type;
    private UuidInputFilter uuidInputFilter;

    /**
     * Dialog data.
     * @param type The type of UUIDs that the AutoCompleteTextView allows to choose.
     */
    public void setData(BleUI.UuidAutoCompleteAdapter.Type type) {
        this.type = type;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.blelib_select_uuid_dialog, null);

        // Generic title, used for any type not named in the switch.
        int titleId = R.string.blelib_select_uuid_title;
        switch (type) {
            case Service:
                titleId = R.string.blelib_select_service_uuid_title;
                break;
            case Characteristic:
                titleId = R.string.blelib_select_characteristic_uuid_title;
                break;
            case Descriptor:
                titleId = R.string.blelib_select_descriptor_uuid_title;
                break;
        }

        uuidInput = view.findViewById(R.id.uuidInput);
        uuidInput.setAdapter(new BleUI.UuidAutoCompleteAdapter(getContext(), type));
        // Suggestions start after two typed characters.
        uuidInput.setThreshold(2);
        uuidInputFilter = new UuidInputFilter(uuidInput);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The target fragment takes priority over the activity; if neither implements
                    // Callback, OK just closes the dialog.
                    if (getTargetFragment() instanceof Callback)
                        ((Callback) getTargetFragment()).onSelectUuidDialogOK(uuidInput.getText().toString(), uuidInputFilter.uuid);
                    else if (getActivity() instanceof Callback)
                        ((Callback) getActivity()).onSelectUuidDialogOK(uuidInput.getText().toString(), uuidInputFilter.uuid);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Re-setting the same text makes the filter validate it again after the dialog is shown,
        // so OK starts in the right state.
        dialog.setOnShowListener((d) -> {
            uuidInput.setText(uuidInput.getText());
            uuidInput.requestFocus();
            BleUI.showKeyboard(getContext(), uuidInput);
        });
        // Lets the window shrink for the keyboard instead of covering the input.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    protected Fragment getStateFragment() {
        return new State();
    }

    @Override
    protected void saveState(Fragment fragment) {
        State state = (State) fragment;
        // Only the type is carried over; the filter's parsed UUID is not kept in State.
        state.type = type;
    }

    @Override
    protected void restoreState(Fragment fragment) {
        State state = (State) fragment;
        type = state.type;
    }

    @Override
    protected boolean hasState() {
        return true;
    }

    private class UuidInputFilter extends BleUI.ValidationInputFilter {

        /**
         * Result of the most recent parse, kept so onValidValue can pick the single UUID without
         * parsing again.
         */
        ArrayList<UUID> uuids;
        UUID uuid;

        UuidInputFilter(EditText inputText) {
            super(inputText);
        }

        @Override
        protected void updateUI(boolean valid) {
            super.updateUI(valid);
            setOkButtonEnabled(valid);
        }

        @Override
        protected boolean validateValue(String value) {
            // Splits on a comma or newline, with any surrounding whitespace; for example "180D,
            // 2A37" gives two entries and is rejected by the size check.
            uuids = BleUtil.parseUuidList(value, "\\s*[,\n]\\s*");
            // Accepts only a list that passes BleUtil.checkParsedUuidList and holds exactly one
            // entry, so uuids.get(0) in onValidValue has an element to read.
            return BleUtil.checkParsedUuidList(uuids)
                    && uuids.size() == 1;
        }

        @Override
        protected void onValidValue(String value) {
            uuid = uuids.get(0);
        }
    }

    /**
     * State fragment responsible for preserving the dialog state.
     */
    public static class State extends Fragment {
        private BleUI.UuidAutoCompleteAdapter.Type type;
    }
}
