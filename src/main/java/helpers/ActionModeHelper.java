package helpers;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import select.SelectExtension;

/**
 * The contextual action bar of a selectable list: a long click selects the row and starts it,
 * clicks then toggle rows, its title shows the count, and it ends (deselecting everything
 * unless retainActionMode is set) when the last row is deselected or it is closed.
 */
public class ActionModeHelper<Item extends IItem> {

    private final FastAdapter<Item> fastAdapter;
    private final Integer[] menuResIds;
    private final ActionMode.Callback userCallback;
    public final SelectExtension<Item> selectExtension;
    /** The callback to start the action mode with; it shows the menus and ends the selection. */
    public final ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            for (Integer menuResId : menuResIds) {
                mode.getMenuInflater().inflate(menuResId, menu);
            }
            return userCallback == null || userCallback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return userCallback != null && userCallback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return userCallback != null && userCallback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            if (!retainActionMode) {
                fastAdapter.deselect();
                fastAdapter.notifyAdapterDataSetChanged();
            }
            if (userCallback != null) {
                userCallback.onDestroyActionMode(mode);
            }
        }
    };
    /** The same callback, under the name some screens use. */
    public final ActionMode.Callback actionModeCallback = callback;
    @Nullable
    public ActionMode actionMode;
    /** Keeps the selection when the action mode ends. */
    public boolean retainActionMode;

    public ActionModeHelper(@NonNull FastAdapter<Item> fastAdapter, @Nullable ActionMode.Callback callback, @NonNull Integer[] menuResIds) {
        this.fastAdapter = fastAdapter;
        this.userCallback = callback;
        this.menuResIds = menuResIds;
        SelectExtension<Item> extension = fastAdapter.getExtension(SelectExtension.class);
        if (extension == null) {
            extension = new SelectExtension<>();
            extension.init(fastAdapter);
        }
        selectExtension = extension;
    }

    public boolean isActive() {
        return actionMode != null;
    }

    /**
     * Before a click is handled: with the action mode on, a click on the only selected row
     * ends it (true: handled); any other click with it on toggles the row. Null lets the click go on.
     */
    @Nullable
    public Boolean handlePreClick(@NonNull Item item) {
        if (actionMode != null && item.isSelected() && selectExtension.getSelections().size() == 1) {
            finish();
            return true;
        }
        if (actionMode != null && item.isSelectable()) {
            fastAdapter.toggleSelection(fastAdapter.getPosition(item));
        }
        return null;
    }

    /** A long click on a selectable row starts the action mode with that row selected. */
    @Nullable
    public ActionMode onPreLongClick(@NonNull AppCompatActivity activity, int position) {
        if (actionMode == null) {
            Item item = fastAdapter.getItem(position);
            if (item == null || !item.isSelectable()) {
                return null;
            }
            actionMode = activity.startSupportActionMode(callback);
            fastAdapter.select(position);
            updateTitle(activity, selectExtension.getSelections().size());
        }
        return actionMode;
    }

    public void updateTitle(@NonNull AppCompatActivity activity, int selectedCount) {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selectedCount));
        }
    }

    /** The same as handlePreClick, onPreLongClick and updateTitle, under the names some screens use. */
    @Nullable
    public Boolean onClick(@NonNull Item item) {
        return handlePreClick(item);
    }

    @Nullable
    public ActionMode onLongClick(@NonNull AppCompatActivity activity, int position) {
        return onPreLongClick(activity, position);
    }

    public void updateActionMode(@NonNull AppCompatActivity activity, int selectedCount) {
        updateTitle(activity, selectedCount);
    }

    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }
}
