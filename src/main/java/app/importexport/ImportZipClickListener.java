/*
 * Handles the zip button of the import bottom sheet: it closes the sheet and has the shared
 * manager open a zip-file picker. The flag is false, so log.json and setup.json are not asked for.
 */
package app.importexport;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ImportZipClickListener implements View.OnClickListener {

    public final BottomSheetDialog dialog;

    public final Activity activity;

    public ImportZipClickListener(BottomSheetDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        this.dialog.dismiss();
        ImportExportManager.getInstance().openImportPicker(0, this.activity, false);
    }
}
