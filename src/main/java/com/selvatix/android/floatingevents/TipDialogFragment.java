package com.selvatix.android.floatingevents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class TipDialogFragment extends DialogFragment {


    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface TipDialogListener {
        void onTipNeutralClicked(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    TipDialogListener listener;

    // Override the Fragment.onAttach() method to instantiate the TipDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the TipDialogListener so we can send events to the host
            listener = (TipDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + "must implement TipDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        Bundle bundle = getArguments();
        String tipText = bundle.getString("tip_text", "");
        String tipNo = bundle.getString("tip_no", "1");
        String tipQt = bundle.getString("tip_qt", "1");

        if(!tipText.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(tipText)
                    .setTitle(getString(R.string.dialog_tip_title_part1) + tipNo + getString(R.string.dialog_tip_title_part2) + tipQt)
                    .setPositiveButton(R.string.dialog_tip_button_positive_text, new TipPositiveClickListener(this))
                    .setNeutralButton(R.string.dialog_tip_button_neutral_text, new TipNeutralClickListener(this));

            // Create the AlertDialog object and return it
            return builder.create();
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
