/*
 * Turns the store card HTTP response into list items for the fragment. On success Gson parses the
 * body into StoreCard objects, and each card's front and back HTML is converted to rich editor
 * JSON. The resulting StoreCardItem objects are appended to the list the fragment supplied, and
 * AddDataRunnable is then posted via runOnUiThread. Request failures and parse failures are each
 * reported on the main thread by a small error Runnable.
 */
package com.talmelix.flashcard.store.fragment;

import android.app.Activity;
import android.text.Spannable;

import app.util.HttpHelper;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorHtmlHelper;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmelix.flashcard.store.item.StoreCardItem;
import com.talmelix.flashcard.store.model.StoreCard;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

import adapter.CardItemAdapter;

import log.Logger;

public final class StoreCardListCallback implements HttpHelper.StringCallback {
    public final StoreCardListFragment fragment;
    /**
     * Items are appended here, and AddDataRunnable later hands this same list back to the
     * fragment.
     */
    public final List list;
    public final CardItemAdapter adapter;

    public StoreCardListCallback(StoreCardListFragment fragment, List list, CardItemAdapter adapter) {
        this.fragment = fragment;
        this.list = list;
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess(String result) {
        Logger.debug("doGetData()# onSuccess()# result: %s", result);
        // A detached fragment has no Activity, so the result is dropped before any parsing work.
        if (fragment.getActivity() == null) {
            return;
        }

        try {
            Gson gson = new Gson();

            // The subclassed token keeps the generic List<StoreCard> type at runtime, so Gson
            // builds StoreCard elements rather than maps.
            Type type = new StoreCardListTypeToken().getType();
            TypeToken<?> typeToken = TypeToken.get(type);
            List<StoreCard> cards = (List<StoreCard>) (result != null ? gson.fromJson(new StringReader(result), typeToken) : null);

            // A null body leaves cards null, so the loop throws and the catch block reports it
            // through OnSuccessErrorRunnable.
            for (StoreCard card : cards) {
                // Each side is parsed from HTML into a Spannable and serialised over its full
                // length into the JSON that StoreCardItem.bindView reads back.
                Spannable _front = (Spannable) RichEditorHtmlHelper.fromHtml(card.getFront());
                String front = RichEditorJsonHelper.toJson(_front, _front.length());
                Spannable _back = (Spannable) RichEditorHtmlHelper.fromHtml(card.getBack());
                String back = RichEditorJsonHelper.toJson(_back, _back.length());
                StoreCardItem item = new StoreCardItem();
                item.itemId = card.getIdentifier();
                item.title = card.getTitle();
                item.frontText = front;
                item.backText = back;
                item.importance = card.getImportance();
                item.dateFormat = card.getDatetimeLength();
                item.dateMillis = card.getDatetime();
                item.useDefaultTimeZone = card.isZoned();
                list.add(item);
            }

            // UI toolkit operation(s). In main thread!
            Activity activity = fragment.getActivity();
            // The Activity is checked again because the fragment may have been detached while the
            // cards were parsed.
            if (activity != null) {
                activity.runOnUiThread(new AddDataRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("doGetData()# onSuccess()# Exception: %s", e.getMessage());

            // UI toolkit operation(s). In main thread!
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new OnSuccessErrorRunnable(this, e));
            }
        }
    }

    @Override
    public final void onFailure(Exception e) {
        Logger.error(e, "ERROR! doGetData()# onFail()# %s", e.getMessage());
        // The failure is logged even when the fragment is detached; only the UI report is skipped.
        if (fragment.getActivity() == null) {
            return;
        }

        // UI toolkit operation(s). In main thread!
        fragment.getActivity().runOnUiThread(new OnFailErrorRunnable(this, e));
    }


}
