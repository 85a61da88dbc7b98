/*
 * Builds the move-event dialog, which holds a period count, a period unit (day, week, month or
 * year) and a preview of the resulting date. The start date, period and unit come from the
 * fragment arguments. Each later edit to the count or the unit goes through adjustDate, which
 * rolls the original start forward by whole periods until it is no longer in the past and stores
 * the outcome in date, period and periodType. The hosting activity must implement
 * MoveEventDialogListener, and cancelling reports back through it.
 */
package com.selvatix.android.floatingevents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Displays a dialog, containing event moving options
 */
public class MoveEventDialogFragment extends DialogFragment {
    /**
     * Full-style, locale-dependent date format that this fragment and its listeners use to render
     * the preview text.
     */
    final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

    EditText periodInput;
    TextView dateText;
    RadioGroup periodTypeGroup;
    RadioButton dayButton;
    RadioButton weekButton;
    RadioButton monthButton;
    RadioButton yearButton;
    View dialogView;
    SharedPreferences preferences;

    /**
     * Target date shown in dateText; it stays null when no arguments are given, until a listener
     * computes it.
     */
    Calendar date;
    Integer period;
    Integer periodType;
    MoveEventDialogListener listener;

    /**
     * Persisted preference flag; while it is false, the day and week units start out disabled.
     */
    boolean isMoveHacked;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_move_event_dialog, null);

        periodInput = dialogView.findViewById(R.id.et_move_event_dialog_period);
        dateText = dialogView.findViewById(R.id.et_move_event_dialog_date);
        periodTypeGroup = dialogView.findViewById(R.id.rg_move_event_dialog_period_type);
        dayButton = dialogView.findViewById(R.id.rb_move_event_dialog_d);
        weekButton = dialogView.findViewById(R.id.rb_move_event_dialog_w);
        monthButton = dialogView.findViewById(R.id.rb_move_event_dialog_m);
        yearButton = dialogView.findViewById(R.id.rb_move_event_dialog_y);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isMoveHacked = preferences.getBoolean("isMoveHacked", false);
        if (!isMoveHacked) {
            dayButton.setEnabled(false);
            weekButton.setEnabled(false);
        }

        // Get startDate from arguments
        Bundle arguments = getArguments();
        // Defaults to now when no arguments are given. This same object is the base the listeners
        // pass to adjustDate, which clones it, so every recalculation starts from the original
        // start date rather than from the last result.
        Calendar calendar = Calendar.getInstance();
        if (arguments != null && !arguments.isEmpty()) {
            calendar.setTimeInMillis(arguments.getLong("startDate"));
            // Missing keys fall back to a period of 1 and unit 2 (month). The unit codes 0 to 3
            // map to day, week, month and year, the same codes adjustDate writes to periodType;
            // any unknown code selects day.
            int period = arguments.getInt("period", 1);
            int periodType = arguments.getInt("periodType", 2);
            periodInput.setText(String.valueOf(period));
            switch (periodType) {
                case 0:
                    periodTypeGroup.check(dayButton.getId());
                    break;
                case 1:
                    periodTypeGroup.check(weekButton.getId());
                    break;
                case 2:
                    periodTypeGroup.check(monthButton.getId());
                    break;
                case 3:
                    periodTypeGroup.check(yearButton.getId());
                    break;
                default:
                    periodTypeGroup.check(dayButton.getId());
                    break;
            }
            // Runs after the count and unit are set, since adjustDate reads both back from the
            // widgets. The listeners are attached only below, so these programmatic changes do not
            // set off a second recalculation.
            date = adjustDate(calendar);
            dateText.setText(dateFormat.format(date.getTimeInMillis()));
        }

        dateText.setOnClickListener(new DatePickerClickListener(this));
        periodTypeGroup.setOnCheckedChangeListener(new PeriodTypeChangeListener(this, calendar));
        periodInput.addTextChangedListener(new PeriodTextWatcher(this, calendar));
        builder.setView(dialogView)
                .setPositiveButton("ok", new MoveConfirmClickListener(this))
                .setNegativeButton("cancel", new MoveCancelClickListener(this));
        return builder.create();
    }

    @Override
    public void onResume() {
        // The arguments can check the disabled day or week button, and adjustDate then records
        // unit 0 or 1. In that case the buttons are enabled, an alert is shown and the flag is
        // saved, so later dialogs start with them enabled.
        if (!isMoveHacked && (periodType == 0 || periodType == 1)) {
            dayButton.setEnabled(true);
            weekButton.setEnabled(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.moveHackTitle));
            builder.setMessage(getString(R.string.moveHackCongratulations));
            builder.setCancelable(true);
            builder.setPositiveButton("Oh yeah", new OkClickListener(this));

            AlertDialog hackAlert = builder.create();
            hackAlert.show();

            preferences.edit().putBoolean("isMoveHacked", true).apply();
        }

        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Forwards the cancel to the host, whose listener reference was set in onAttach.
        listener.onMoveCancelled(this);
    }

    public interface MoveEventDialogListener {
        void onMoveConfirmed(DialogFragment dialog, Calendar date, int period, int periodType);

        void onMoveCancelled(DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the callback interface; otherwise attaching fails
            // with a ClassCastException naming the activity.
            listener = (MoveEventDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString() +
                    "must implement MoveEventDialogListener");
        }
    }

    /**
     * Calculates date to which event should be moved.
     *
     * @param calendar - an old event startDate, left unchanged
     * @return - a copy of the old event startDate moved by period in given time unit
     * until it is not before now
     */
    Calendar adjustDate(Calendar calendar) {
        if (!periodInput.getText().toString().isEmpty()) {
            Calendar result = (Calendar) calendar.clone();

            Calendar now = Calendar.getInstance();

            // Reading the field here, rather than using the cached period, keeps period in step
            // with whatever the user has typed.
            period = Integer.valueOf(periodInput.getText().toString());

            // Labels switch to singular only for exactly 1; 0 and larger counts use the plural
            // forms.
            if (period == 1) {
                dayButton.setText(R.string.dialog_move_period_type_day_singular);
                weekButton.setText(R.string.dialog_move_period_type_week_singular);
                monthButton.setText(R.string.dialog_move_period_type_month_singular);
                yearButton.setText(R.string.dialog_move_period_type_year_singular);
            } else {
                dayButton.setText(R.string.dialog_move_period_type_day_plural);
                weekButton.setText(R.string.dialog_move_period_type_week_plural);
                monthButton.setText(R.string.dialog_move_period_type_month_plural);
                yearButton.setText(R.string.dialog_move_period_type_year_plural);
            }

            // Maps the checked button back to the same 0 to 3 unit codes that are read from the
            // arguments.
            int checkedId = periodTypeGroup.getCheckedRadioButtonId();
            if (checkedId == weekButton.getId()) {
                periodType = 1;
            } else if (checkedId == dayButton.getId()) {
                periodType = 0;
            } else if (checkedId == monthButton.getId()) {
                periodType = 2;
            } else if (checkedId == yearButton.getId()) {
                periodType = 3;
            }

            // The body runs at least once, so a start that is already in the future still moves by
            // one period. For example, a start 10 days ago with a one-week period becomes 3 days
            // ago, then 4 days ahead, where the loop stops. With a period of 0 or less, exactly
            // one step is applied.
            do {
                if (checkedId == weekButton.getId()) {
                    result.add(Calendar.WEEK_OF_YEAR, period);
                } else if (checkedId == dayButton.getId()) {
                    result.add(Calendar.DAY_OF_MONTH, period);
                } else if (checkedId == monthButton.getId()) {
                    result.add(Calendar.MONTH, period);
                } else if (checkedId == yearButton.getId()) {
                    result.add(Calendar.YEAR, period);
                }
            } while (period > 0 && result.before(now));
            return result;
        } else {
            // An empty count leaves the date where it was, returned as a copy so callers never
            // share the base calendar.
            return (Calendar) calendar.clone();
        }
    }
}
