/*
 * Lets a spinner hold several chosen strings. A click opens a dialog of checkboxes over the items,
 * and each tick writes the matching flag in the parallel selection array. The single-entry adapter
 * is then refilled with the chosen items joined by commas. setItems replaces the items and clears
 * every choice, while setSelection and getSelectedItems read and write the flags by position, so
 * both arrays must stay the same length.
 */
package com.pelrotro.wfpshop.views.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose items are chosen in a dialog of checkboxes; it shows the chosen items joined by
 * commas.
 */
public class MultiSelectionSpinner extends AppCompatSpinner {

    /**
     * Parallel arrays: selection[i] says whether items[i] is chosen. Both start empty, so a click
     * before setItems opens a dialog with no rows.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    /**
     * The spinner only ever displays this adapter, which holds the joined text as its one entry
     * once showSelection has run.
     */
    private final ArrayAdapter<String> shownAdapter;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        shownAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // Calls super directly so that the spinner displays the joined text; callers pass their
        // lists through setItems instead.
        super.setAdapter(shownAdapter);
    }

    @Override
    public boolean performClick() {
        // The dialog gets the selection array itself, so it opens with the current ticks; each
        // tick writes back and redraws at once, and OK only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, (dialog, which, isChecked) -> {
                    selection[which] = isChecked;
                    showSelection();
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Returning true marks the click as handled without calling super, so the spinner's own
        // dropdown never opens.
        return true;
    }

    public void setItems(String[] items) {
        this.items = items;
        // A new list clears every choice: for items A, B, C the flags become false, false, false
        // and the spinner shows an empty string.
        selection = new boolean[items.length];
        showSelection();
    }

    public void setItems(ArrayList<String> items) {
        setItems(items.toArray(new String[0]));
    }

    /** Checks the given items and unchecks the others */
    public void setSelection(ArrayList<String> chosen) {
        for (int i = 0; i < items.length; i++) {
            // Matching uses equal strings, so chosen values not among the items are ignored.
            selection[i] = chosen.contains(items[i]);
        }
        showSelection();
    }

    public List<String> getSelectedItems() {
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) chosen.add(items[i]);
        }
        return chosen;
    }

    private void showSelection() {
        shownAdapter.clear();
        // With A and C chosen this shows "A, C"; with nothing chosen it shows one empty entry.
        shownAdapter.add(TextUtils.join(", ", getSelectedItems()));
    }
}
