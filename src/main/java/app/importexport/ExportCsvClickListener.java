/*
 * Handles the CSV button of the export bottom sheet: it closes the sheet, then asks the shared
 * manager to let the user choose where to save a CSV file for the given card ids, with setup data
 * left out.
 */
package app.importexport;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ExportCsvClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final Activity activity;
    public final Fragment fragment;
    public final Long[] itemIds;

    public ExportCsvClickListener(BottomSheetDialog dialog, Activity activity, Fragment fragment, Long[] itemIds) {
        this.dialog = dialog;
        this.activity = activity;
        this.fragment = fragment;
        this.itemIds = itemIds;
    }

    @Override
    public void onClick(View it) {
        // The sheet is dismissed before the save location is chosen, so it does not stay open once
        // its choice is made.
        this.dialog.dismiss();
        ImportExportManager.getInstance().chooseExportLocation(1, this.activity, this.fragment, this.itemIds, false);
    }
}
