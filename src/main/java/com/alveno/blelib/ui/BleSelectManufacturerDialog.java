/*
 * Asks the user for a manufacturer, with company-name autocompletion, and reports the text, the
 * parsed company ID and its company name to a Callback. The nested input filter parses the text on
 * each edit, keeps the resulting ID and enables OK only when parsing succeeds. The OK handler then
 * reads that stored ID. The callback goes to the target fragment if it implements Callback,
 * otherwise to the activity, and otherwise nowhere.
 */
package com.alveno.blelib.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alveno.blelib.BleUtil;
import com.alveno.blelib.R;
import com.alveno.blelib.spec.BleCompanyID;

/**
 * BLE Manufacturer select dialog fragment.
 */
public class BleSelectManufacturerDialog extends BleUI.DialogFragmentState {

    /**
     * Dialog tag.
     */
    public final static String TAG = "BleSelectManufacturerDialog";

    /**
     * BleSelectManufacturerDialog callback listener definition.
     */
    public interface Callback {

        /**
         * Called when "OK" button is selected.
         * @param name The input text.
         * @param id The manufacturer's company ID.
         * @param description The manufacturer's company name.
         */
        void onSelectManufacturerDialogOK(String name, int id, String description);
    }

    private AutoCompleteTextView manufacturerInput;
    /**
     * Holds the last parsed ID, which the OK handler reads instead of parsing the text again.
     */
    private ManufacturerInputFilter manufacturerInputFilter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.blelib_select_manufacturer_dialog, null);

        manufacturerInput = view.findViewById(R.id.manufacturerInput);
        manufacturerInput.setAdapter(new BleUI.ManufacturerAutoCompleteAdapter(getContext()));
        // Suggestions appear only after two characters have been typed.
        manufacturerInput.setThreshold(2);
        manufacturerInputFilter = new ManufacturerInputFilter(manufacturerInput);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.blelib_select_manufacturer_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // OK is enabled only while validateValue succeeds, so this ID should be the
                    // one parsed from the current text rather than -1.
                    int id = manufacturerInputFilter.id;
                    if (getTargetFragment() instanceof Callback)
                        ((Callback) getTargetFragment()).onSelectManufacturerDialogOK(
                                manufacturerInput.getText().toString(),
                                id, BleCompanyID.getCompanyName(id));
                    else if (getActivity() instanceof Callback)
                        ((Callback) getActivity()).onSelectManufacturerDialogOK(
                                manufacturerInput.getText().toString(),
                                id, BleCompanyID.getCompanyName(id));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Setting the text to itself runs the input filter again once the dialog is showing and
        // its OK button exists, so the button's initial state matches the prefilled text.
        dialog.setOnShowListener((d) -> {
            manufacturerInput.setText(manufacturerInput.getText());
            manufacturerInput.requestFocus();
            BleUI.showKeyboard(getContext(), manufacturerInput);
        });
        // Resizes the dialog window when the keyboard opens, so the input and buttons stay
        // visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    /**
     * Inner class, so it can call the dialog's setOkButtonEnabled.
     */
    private class ManufacturerInputFilter extends BleUI.ValidationInputFilter {

        int id;

        ManufacturerInputFilter(EditText inputText) {
            super(inputText);
        }

        @Override
        protected void updateUI(boolean valid) {
            super.updateUI(valid);
            setOkButtonEnabled(valid);
        }

        @Override
        protected boolean validateValue(String value) {
            // Stores the ID as a side effect of validation; BleUtil.parseManufacturer returns -1
            // for text it cannot resolve.
            id = BleUtil.parseManufacturer(value);
            return id != -1;
        }
    }
}
