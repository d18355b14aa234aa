/*
 * Handles the zip button of the export bottom sheet: it closes the sheet, then asks the shared
 * manager to let the user choose where to save a zip file for the given card ids.
 */
package app.importexport;

public final class ExportZipClickListener implements android.view.View.OnClickListener {
    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public final android.app.Activity activity;
    public final androidx.fragment.app.Fragment fragment;
    public final Long[] itemIds;

    public ExportZipClickListener(com.google.android.material.bottomsheet.BottomSheetDialog dialog, android.app.Activity activity, androidx.fragment.app.Fragment fragment, Long[] itemIds) {
        this.dialog = dialog;
        this.activity = activity;
        this.fragment = fragment;
        this.itemIds = itemIds;
    }

    @Override
    public void onClick(android.view.View it) {
        this.dialog.dismiss();
        // Type 0 selects the zip path and request code 110, and false is passed on as
        // isContainSetup, so neither setup.json nor log.json goes into the archive.
        app.importexport.ImportExportManager.getInstance().chooseExportLocation(0, this.activity, this.fragment, this.itemIds, false);
    }
}
