/*
 * Handles the CSV button of the import bottom sheet: it closes the sheet and has the shared
 * manager open a text-file picker, with the log-and-setup flag off.
 */
package app.importexport;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ImportCsvClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;
    public final Activity activity;

    public ImportCsvClickListener(BottomSheetDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        this.dialog.dismiss();
        ImportExportManager.getInstance().openImportPicker(1, this.activity, false);
    }
}
