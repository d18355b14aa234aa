// Stand-in for the maker's EmptySubmitSearchView library (not to be had): a SearchView that also
// submits an empty query, so clearing the text and pressing search resets a search.
package cc.brainbook.android.emptysubmitsearchview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public class EmptySubmitSearchView extends SearchView {
    private OnQueryTextListener mQueryTextListener;

    /** The menu's app:actionViewClass makes the view with this constructor. */
    public EmptySubmitSearchView(Context context) {
        this(context, null);
    }

    public EmptySubmitSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.searchViewStyle);
    }

    public EmptySubmitSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // SearchView drops an empty submit, so the editor action is taken over: an empty query goes
        // to the listener as "", any other is submitted as SearchView does.
        final TextView searchText = findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!TextUtils.isEmpty(getQuery())) {
                    setQuery(getQuery(), true);
                } else if (mQueryTextListener != null) {
                    mQueryTextListener.onQueryTextSubmit("");
                }
                return true;
            }
        });
    }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        mQueryTextListener = listener;
    }
}
