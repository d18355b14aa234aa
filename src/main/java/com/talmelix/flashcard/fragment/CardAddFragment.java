/*
 * Hosts the image list and text field of the card edit screen. The user can add images from the
 * gallery or camera, open them in a viewer, reorder them by dragging, and select or delete them
 * through an action mode. onCreate builds the FastAdapter and action-mode helper, initView binds
 * them to the RecyclerView, and picked images return through onActivityResult into addImageItem
 * and updateData. updateData copies the adapter items into mImageDataList, which
 * onSaveInstanceState stores and getImageData exposes. Camera images get checked true, and
 * deleteImageFiles removes files from disk only for checked items.
 */
package com.talmelix.flashcard.fragment;

import app.itemtouch.ItemTouchCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.clazz.SimpleImageData;
import com.talmelix.flashcard.item.SimpleImageItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import core.FastAdapter;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import files.AppDirectories;
import files.DateFormatter;
import files.FileProviderHelper;
import files.FileShareHelper;

import items.FastItem;
import items.ItemInfo;

import adapter.CardItemAdapter;

import listeners.ItemClickListener;
import listeners.ItemLongClickListener;

import log.Logger;

import select.SelectExtension;

import utils.ItemSelectionUtils;

import helpers.ActionModeHelper;

public abstract class CardAddFragment
        extends CardFragment
        implements ItemTouchCallback
{
    /**
     * Request codes let onActivityResult tell gallery results from camera results; any other code
     * is ignored there.
     */
    private static final int REQUEST_CODE_PICK_FROM_GALLERY = 5;
    private static final int REQUEST_CODE_PICK_FROM_CAMERA = 6;

    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private FastAdapter<SimpleImageItem> mFastAdapter;
    private CardItemAdapter<SimpleImageItem> mItemAdapter;

    /**
     * Serializable snapshot of the adapter items in display order. It changes only when updateData
     * runs, so it can lag the adapter between edits, and it is what gets saved and restored across
     * recreation.
     */
    private ArrayList<SimpleImageData> mImageDataList = new ArrayList<>();

    private SimpleDragCallback mTouchCallback;
    private ItemTouchHelper mTouchHelper;
    /**
     * Stays null when enableActionMode is false at onCreate time, which is why every click
     * listener checks for null before using it.
     */
    public ActionModeHelper<SimpleImageItem> mActionModeHelper;
    /**
     * Read by initActionMode and updateUI; when it is false, no helper is built and updateUI
     * returns at once.
     */
    public boolean enableActionMode = true;
    /**
     * Set by onCreateActionMode, so it holds the menu of the most recently created action mode.
     */
    public Menu mActionModeMenu;
    /**
     * Target file of the current camera capture, set before the camera starts and read when its
     * result arrives. It is saved to and restored from the instance state, so the path is still
     * known if the fragment is recreated in between.
     */
    private File mCameraResultFile;

    /**
     * Callback handed to ActionModeHelper; it records the created menu and routes every menu click
     * to handleMenuItem.
     */
    public final class ActionModeCallback
            implements ActionMode.Callback
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, @NonNull Menu menu)
        {
            // Returning true lets the action mode start; the menu is kept in mActionModeMenu for
            // outside use.
            mActionModeMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // False tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, @NonNull MenuItem item)
        {
            // handleMenuItem returns false for ids it does not know, which reports the click as
            // unhandled.
            return handleMenuItem(item.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Do nothing.
        }
    }

    /**
     * Opens the tapped image in an external viewer and runs only while no action mode is active.
     * Gallery items already hold a content URI string, while camera items hold a bare file path,
     * which parses to a URI with no scheme.
     */
    private void onFastAdapterOnClick(@Nullable View view,
                                      @NonNull ItemInfo<SimpleImageItem> fastAdapter,
                                      @NonNull SimpleImageItem item,
                                      int position)
    {
        // Without a view there is no context to start the viewer from, so nothing happens.
        if (view == null)
        {
            return;
        }
        // Get uri.
        final String imageUrl = item.imageUrl;
        if (TextUtils.isEmpty(imageUrl))
        {
            return;
        }

        Uri imageUri = Uri.parse(imageUrl);

        // Camera images are kept as plain file paths, so they are shared through the file provider.
        if (imageUri != null && imageUri.getScheme() == null)
        {
            imageUri = FileShareHelper.getUriForFile(view.getContext(),
                    new File(imageUrl),
                    view.getContext().getPackageName() + ".file.path.share");
        }

        if (imageUri == null)
        {
            return;
        }

        final Context context = view.getContext();

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        // From Android N on, the viewer app needs an explicit read grant to open the content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(imageUri, "image/*");

        // Failures, such as no app being able to view images, are only logged, so the tap then
        // does nothing visible.
        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clicks during action mode do nothing here; the pre-click listener has already handed them to
     * ActionModeHelper.
     */
    private void onFastAdapterActionModeOnClick(@Nullable View v,
                                                @NonNull ItemInfo<SimpleImageItem> fastAdapter,
                                                @NonNull SimpleImageItem item,
                                                int position)
    {
    }

    /**
     * Rebuilds mImageDataList from the adapter in its current order, copying identifier, URL and
     * checked flag. It then marks the hosting CardEditActivity as having unsaved changes and
     * refreshes its save menu item. Callers run it after each add, delete or drop so the snapshot
     * matches the list. The casts require the host to be a CardEditActivity.
     */
    public void updateData()
    {
        // Clearing first keeps the snapshot from holding second copies of items copied on an
        // earlier run.
        mImageDataList.clear();
        for (final SimpleImageItem item : mItemAdapter.getAdapterItems())
        {
            mImageDataList.add(new SimpleImageData(item.identifier,
                                                   item.imageUrl,
                                                   item.checked));
        }

        if (getActivity() != null)
        {
            ((CardEditActivity) getActivity()).isNeedSave = true;
            ((CardEditActivity) getActivity()).updateMenuItemSave();
        }
    }

    /**
     * Menu resources passed to ActionModeHelper in initActionMode; here a single resource.
     */
    public Integer[] getActionModeMenu()
    {
        return new Integer[]{ R.menu.action_mode_menu };
    }

    /**
     * Starts the camera with a fresh output file; the result is handled in onActivityResult under
     * REQUEST_CODE_PICK_FROM_CAMERA.
     */
    private void pickFromCamera()
    {
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final Pair<Uri, File> mediaTypeSourceAndFile = getMediaTypeSourceAndFile(getActivity());

        // Stored before the camera starts, because onActivityResult reads the path from this field
        // rather than from the result intent.
        mCameraResultFile = mediaTypeSourceAndFile.second;

        Logger.debug("pickFromCamera()# mCameraResultFile: %s", mCameraResultFile);

        // Assigned on each failure branch; a successful launch returns before show is reached.
        final Toast toast;

        // Both values are needed: the URI goes to the camera as EXTRA_OUTPUT, and the file path is
        // what the item later stores.
        if (mediaTypeSourceAndFile.first != null && mediaTypeSourceAndFile.second != null)
        {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaTypeSourceAndFile.first);

            try
            {
                startActivityForResult(intent, REQUEST_CODE_PICK_FROM_CAMERA);
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                toast = Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
            }
        }
        else
        {
            Logger.error(new StringBuilder("Image does not exist, or the read and write permissions are not authorized. ")
                    .append(mediaTypeSourceAndFile.first)
                    .append(", ")
                    .append(mediaTypeSourceAndFile.second)
                    .toString());

            toast = Toast.makeText(getActivity(),
                    getString(R.string.click_image_span_dialog_builder_msg_image_does_not_exist,
                            mediaTypeSourceAndFile.first + ", " + mediaTypeSourceAndFile.second),
                    Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * Builds the target for a new photo: a .jpg in the app image directory, named from the current
     * date and time. It also builds a content URI for that file under the package's
     * .file.path.share authority, the same authority used when viewing and importing images.
     */
    @NonNull
    private Pair<Uri, File> getMediaTypeSourceAndFile(@NonNull Context context)
    {
        final File directory = AppDirectories.getImageDirectory(context);

        final File imageFile = new File(directory, DateFormatter.format(new Date()) + ".jpg");

        final Uri imageUri = FileShareHelper.getUriForFile(context,
                imageFile,
                context.getPackageName() + ".file.path.share");

        return new Pair<>(imageUri, imageFile);
    }

    /**
     * Opens a picker for one image; the result arrives in onActivityResult under
     * REQUEST_CODE_PICK_FROM_GALLERY.
     */
    private void pickFromGallery()
    {
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        final Intent intent;

        // Before KitKat only ACTION_GET_CONTENT is available. From KitKat on, the document picker
        // is used, limited to the listed image types and to a single selection, with a persistable
        // grant flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        else
        {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{ "image/jpeg", "image/jpg", "image/png", "image/bmp", "image/gif" });
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            // The chooser adds a title; if no activity can be started, the error text is shown as
            // a toast.
            startActivityForResult(Intent.createChooser(intent,
                    getString(R.string.click_image_span_dialog_builder_title_select_picture)),
                    REQUEST_CODE_PICK_FROM_GALLERY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles action-mode menu clicks and returns whether the id was handled. Delete-selected
     * removes the disk files of checked selected items, then the items, then refreshes the
     * snapshot and UI. Select-all, deselect-all and toggle-all change only the selection and fall
     * through to updateUI. Delete-all does the same as delete-selected for every item.
     */
    private boolean handleMenuItem(int menuId)
    {
        if (menuId == R.id.action_delete_selected)
        {
            final SelectExtension extension = mFastAdapter.getExtension(SelectExtension.class);
            if (extension != null)
            {
                // Files are deleted before the items are removed, while the selected items can
                // still be read from the extension.
                deleteImageFiles(extension.getSelectedItems());
                ItemSelectionUtils.removeItems(null, mItemAdapter, extension.getSelectedItems());
                updateData();
                updateUI();
            }
            return true;
        }

        if (menuId == R.id.action_select_all)
        {
            ItemSelectionUtils.selectAll(mItemAdapter, mFastAdapter);
        }
        else if (menuId == R.id.action_deselect_all)
        {
            ItemSelectionUtils.deselectAll(mItemAdapter, mFastAdapter);
        }
        else if (menuId == R.id.action_toggle_all)
        {
            ItemSelectionUtils.toggleAll(mItemAdapter, mFastAdapter);
        }
        else
        {
            // Any other id is reported as unhandled.
            if (menuId != R.id.action_delete_all)
            {
                return false;
            }
            deleteImageFiles(mItemAdapter.getAdapterItems());
            ItemSelectionUtils.removeItems(null, mItemAdapter, null);
            updateData();
        }

        updateUI();
        return true;
    }

    /**
     * Keeps the action mode in step with the selection. It starts the mode when something is
     * selected and none is active, and refreshes it with the number of selected items. It finishes
     * the mode once nothing is selected, and does nothing when action mode is disabled.
     */
    private void updateUI()
    {
        if (!enableActionMode)
        {
            return;
        }

        final SelectExtension extension = mFastAdapter.getExtension(SelectExtension.class);

        // Show the action mode while any item is selected.
        if (extension != null && !extension.getSelections().isEmpty())
        {
            if (!mActionModeHelper.isActive())
            {
                mActionModeHelper.actionMode = ((AppCompatActivity) getActivity())
                        .startSupportActionMode(mActionModeHelper.actionModeCallback);
            }
            mActionModeHelper.updateActionMode((AppCompatActivity) getActivity(),
                    ((ArrayList) mActionModeHelper.selectExtension.getSelectedItems()).size());
        }
        else if (mActionModeHelper.isActive())
        {
            mActionModeHelper.finish();
        }
    }

    /**
     * Binds views once the layout exists, relying on onCreate having built mFastAdapter. The text
     * field reports edits to the hosting CardEditActivity, so this fragment only works inside that
     * activity.
     */
    @Override
    public void initView(@NonNull View view,
                         @Nullable Bundle savedInstanceState)
    {
        super.initView(view, savedInstanceState);

        mEditText = view.findViewById(R.id.et_edit_text);

        final CardEditActivity activity = (CardEditActivity) getActivity();
        mEditText.addTextChangedListener(activity);

        mRecyclerView = view.findViewById(R.id.rv_recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mFastAdapter);

        // Dragging reports moves and drops back to this fragment through ItemTouchCallback, that
        // is, itemTouchOnMove and itemTouchDropped.
        mTouchCallback = new SimpleDragCallback(this);
        mTouchHelper = new ItemTouchHelper(mTouchCallback);
        mTouchHelper.attachToRecyclerView(mRecyclerView);

        final Bundle savedInstanceStatePost = savedInstanceState;

        // After a 50 ms delay, restored images are re-added from the saved snapshot before the
        // adapter's own saved state is applied, and then the action mode is matched to the
        // selection. On a first start the bundle is null, so only updateUI effectively runs.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (savedInstanceStatePost != null)
                {
                    // The snapshot is read back into the field, so getImageData and a later save
                    // return it even before updateData runs again.
                    mImageDataList = (ArrayList<SimpleImageData>) savedInstanceStatePost.getSerializable("key_image_data");

                    for (final SimpleImageData imageData : mImageDataList)
                    {
                        addImageItem(imageData.getIdentifier(),
                                imageData.getImageUriString(),
                                imageData.isDeletable());
                    }
                }
                mFastAdapter.withSavedInstanceState(savedInstanceStatePost);
                updateUI();
            }
        }, 50);

        final Button buttonAddImage = view.findViewById(R.id.btn_add_image);

        // Shows a bottom sheet offering gallery or camera; each choice starts its picker and
        // closes the sheet.
        buttonAddImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());

                bottomSheetDialog.setCancelable(true);

                final View bottomSheetDialogView = getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout
                                .layout_bottom_sheet_dialog_image, null);

                bottomSheetDialog.setContentView(bottomSheetDialogView);

                bottomSheetDialog.show();

                final View viewGallery = bottomSheetDialogView.findViewById(R.id.fragment_history_bottom_sheet_gallery);

                viewGallery.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pickFromGallery();
                        bottomSheetDialog.dismiss();
                    }
                });

                final View viewCamera = bottomSheetDialogView.findViewById(R.id.fragment_history_bottom_sheet_camera);

                viewCamera.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pickFromCamera();
                        bottomSheetDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Appends one item to the end of the list without refreshing the snapshot, so callers that
     * change user data follow it with updateData. checked marks the images whose files
     * deleteImageFiles may remove.
     */
    public void addImageItem(long identifier, String imageUrl, boolean checked)
    {
        SimpleImageItem item = new SimpleImageItem();
        item.identifier = identifier;
        item.imageUrl = imageUrl;
        item.checked = checked;

        mItemAdapter.add(item);
    }

    /**
     * Must run after mFastAdapter exists, since the helper is built around it.
     */
    public void initActionMode()
    {
        if (enableActionMode)
        {
            mActionModeHelper =
                    new ActionModeHelper<>(mFastAdapter,
                            new ActionModeCallback(),
                            getActionModeMenu());
        }
    }

    /**
     * Builds the adapter and its listeners before any view exists, then creates the action-mode
     * helper. Selection allows several items and starts with a long click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.debug("onCreate()#");
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restores the path of a capture that may still be in progress.
            mCameraResultFile = (File) savedInstanceState.getSerializable("key_camera_result_file");
        }

        // Create a new ItemAdapter which will manage the image items.
        mItemAdapter = new CardItemAdapter<>();

        final List<CardItemAdapter<SimpleImageItem>> itemAdapterList = Arrays.asList(mItemAdapter);

        // Create a new FastAdapter with the given ItemAdapter.
        mFastAdapter = FastAdapter.with(itemAdapterList);

        mFastAdapter
                .withSelectable(true)
                .withMultiSelect(true)
                .withSelectOnLongClick(true);

        mFastAdapter.setHasStableIds(true);

        // Gives the action-mode helper the first chance at each click; its answer decides whether
        // the click counts as consumed.
        mFastAdapter.withOnPreClickListener(new ItemClickListener()
        {
            @Override
            public boolean onClick(View v, @NonNull ItemInfo itemInfo, @NonNull FastItem fastItem, int pos)
            {
                final SimpleImageItem item = (SimpleImageItem) fastItem;
                final ActionModeHelper<SimpleImageItem> helper = mActionModeHelper;
                if (helper != null)
                {
                    final Boolean res = helper.onClick(item);
                    // A null answer from the helper counts as not consumed.
                    return res != null && res;
                }
                return false;
            }
        });

        // Chooses between the empty action-mode handler and opening the viewer; it never consumes
        // the click.
        mFastAdapter.withOnClickListener(new ItemClickListener()
        {
            @Override
            public boolean onClick(@Nullable View v, @NonNull ItemInfo itemInfo, @NonNull FastItem fastItem, int pos)
            {
                final SimpleImageItem item = (SimpleImageItem) fastItem;
                final ActionModeHelper<SimpleImageItem> helper = mActionModeHelper;
                if (helper != null && helper.isActive())
                {
                    onFastAdapterActionModeOnClick(v, itemInfo, item, pos);
                }
                else
                {
                    onFastAdapterOnClick(v, itemInfo, item, pos);
                }
                return false;
            }
        });

        // A long click starts selection through the helper and counts as consumed only when an
        // action mode results.
        mFastAdapter.withOnPreLongClickListener(new ItemLongClickListener<SimpleImageItem>()
        {
            @Override
            public boolean onLongClick(@NonNull SimpleImageItem item, int pos)
            {
                final ActionModeHelper<SimpleImageItem> helper = mActionModeHelper;
                if (helper != null)
                {
                    final ActionMode actionMode = helper.onLongClick((AppCompatActivity) getActivity(), pos);
                    return actionMode != null;
                }
                return false;
            }
        });

        // Consume the long click event.
        mFastAdapter.withOnLongClickListener(new ConsumeLongClickListener());

        // Called last so the helper is built around the fully configured adapter.
        initActionMode();
    }

    /**
     * Turns picker results into list items. Camera success adds the path from mCameraResultFile
     * with checked true, and gallery success adds a shared URI with checked false. Both use the
     * current time in milliseconds as identifier. Cancel and failure cases set a message that
     * reaches the toast at the end, while unknown request codes return silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent result)
    {
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        String msg = null;

        switch (requestCode)
        {
            case REQUEST_CODE_PICK_FROM_CAMERA:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    if (mCameraResultFile == null)
                    {
                        return;
                    }

                    addImageItem(System.currentTimeMillis(), mCameraResultFile.toString(), true);

                    updateData();

                    return;
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    msg = getString(R.string.click_image_span_dialog_builder_msg_image_capture_cancelled);
                }
                else
                {
                    msg = getString(R.string.click_image_span_dialog_builder_msg_image_capture_failed);
                    Logger.error(msg);
                }
            }
            break;

            case REQUEST_CODE_PICK_FROM_GALLERY:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // With no result intent there is nothing to add, and it returns without a
                    // message.
                    if (result == null)
                    {
                        return;
                    }

                    Uri originalUri = result.getData();

                    if (originalUri == null)
                    {
                        msg = getString(R.string.click_image_span_dialog_builder_msg_cannot_retrieve_image);
                        Logger.error(msg);
                        break;
                    }

                    // The picked URI is converted to one under the app's .file.path.share
                    // authority, the same one camera images use.
                    final String authority = getActivity().getPackageName() + ".file.path.share";

                    final Uri sharedUri = FileProviderHelper.toSharedUri(getActivity(),
                            authority,
                            originalUri);

                    addImageItem(System.currentTimeMillis(), sharedUri.toString(), false);

                    updateData();

                    return;
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    msg = getString(R.string.click_image_span_dialog_builder_msg_image_select_cancelled);
                }
                else
                {
                    msg = getString(R.string.click_image_span_dialog_builder_msg_image_select_failed);
                    Logger.error(msg);
                }
            }
            break;
            default:
                return;
        }

        // Every path that reaches here has set msg, since each success and silent case returns
        // earlier.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the host still reports unsaved changes and this is not a configuration change, files of
     * checked items are deleted, so captured photos of an unsaved edit do not stay on disk. A
     * rotation skips this because the items are restored afterwards.
     */
    @Override
    public void onDestroy()
    {
        if (getActivity() != null)
        {
            if (((CardEditActivity) getActivity()).isNeedSave && !getActivity().isChangingConfigurations())
            {
                deleteImageFiles(mItemAdapter.getAdapterItems());
            }
        }

        super.onDestroy();
    }

    /**
     * Only checked items have their file removed, and the URL is treated as a plain file path,
     * which matches camera items. Gallery items are skipped.
     */
    private void deleteImageFiles(@NonNull List<SimpleImageItem> selectedItems)
    {
        for (final SimpleImageItem item : selectedItems)
        {
            if (item.checked)
            {
                // Delete the file.
                final String imageUrl = item.imageUrl;

                final File imageFile = new File(imageUrl);
                if (imageFile.exists())
                {
                    imageFile.delete();
                }
            }
        }
    }

    /**
     * Moves the dragged item one step at a time. Dragging from 1 to 3 calls move(2, 1) then
     * move(3, 2), and dragging from 3 to 1 calls move(2, 3) then move(1, 2). The snapshot stays
     * unchanged until itemTouchDropped runs updateData.
     */
    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition)
    {
        CardItemAdapter adapter = mItemAdapter;
        if (oldPosition < newPosition)
        {
            for (int i = oldPosition + 1; i <= newPosition; i++)
            {
                adapter.move(i, i - 1);
            }
        }
        else
        {
            for (int i = oldPosition - 1; i >= newPosition; i--)
            {
                adapter.move(i, i + 1);
            }
        }
        return true;
    }

    @Override
    public void itemTouchDropped(int oldPosition, int newPosition)
    {
        updateData();  // the saved images follow the new order
    }

    public EditText getEditText()
    {
        return mEditText;
    }

    /**
     * Saves the snapshot and the pending camera file, then lets the adapter add its own state
     * before the superclass saves the bundle. The snapshot reflects the last updateData run.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        outState.putSerializable("key_image_data", mImageDataList);
        outState.putSerializable("key_camera_result_file", mCameraResultFile);

        // With no adapter the bundle is passed on unchanged.
        final Bundle bundle = mFastAdapter != null ? mFastAdapter.saveInstanceState(outState) : outState;

        super.onSaveInstanceState(bundle);
    }

    /**
     * Returns the field itself, so callers see later updateData changes.
     */
    public ArrayList<SimpleImageData> getImageData()
    {
        return mImageDataList;
    }
}
