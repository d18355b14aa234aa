/*
 * Shows the back side of a saved card as rich text, with clickable links and images, and adds a
 * related-cards list below it. initView finds the text view, does one full reset and then sets
 * hasResetViewInInit. The onResume that follows consumes that flag instead of redrawing straight
 * away. Every later resume redraws the view from mItem.
 */
package com.talmelix.flashcard.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import span.LinkTouchMovementMethod;

import log.Logger;

public class CardDetailBackFragment extends CardFragment {
    /**
     * When true, the next resetView call only clears the flag and returns, which skips the
     * redundant redraw in the onResume right after initView.
     */
    public boolean hasResetViewInInit;
    private TextView mTextViewBack;

    @NonNull
    public static CardDetailBackFragment newInstance(long cardId) {
        return ((CardDetailBackFragment) new CardDetailBackFragment().withItemId(cardId));
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_card_detail_back;
    }

    public TextView getTextViewBack() {
        return mTextViewBack;
    }

    @Override
    public void resetView(@Nullable View view, @Nullable Bundle savedInstanceState) {
        if (hasResetViewInInit) {
            hasResetViewInInit = false;

            return;
        } else {
            super.resetView(view, savedInstanceState);
        }

        // 初始化布局
        if ((mItem != null) && (!TextUtils.isEmpty(mItem.getBackText()))) {
            // The back text is stored as rich-editor JSON. Images are loaded only while the
            // activity is still alive.
            mTextViewBack.setText(RichEditorJsonHelper.fromJson(mItem.getBackText()));
            if ((getActivity() != null) && (!getActivity().isFinishing())) {
                RichEditorJsonHelper.loadImageSpans(getActivity(), mTextViewBack, getActivity().getPackageName() + ".file.path.share");
            }
        }

        // 更新 CardRelatesListFragment
        if ((savedInstanceState == null) && (mItem != null)) {
            // The related list is added only when there is no saved state; after recreation the
            // child fragment manager restores the existing list instead.
            CardRelatesListFragment<RealmCardItem> cardRelatesListFragment = CardRelatesListFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, cardRelatesListFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mTextViewBack = view.findViewById(R.id.tv_back);
        // 支持超链接点击
        mTextViewBack.setMovementMethod(LinkTouchMovementMethod.getInstance());

        // The flag must be set after this call, or this first reset would itself be skipped.
        resetView(view, savedInstanceState);
        hasResetViewInInit = true;
    }

    @Override
    public void onResume() {
        Logger.log("onResume()#");
        super.onResume();
        // Passing null state means later resumes never re-add the related list, they only refresh
        // the text.
        resetView(null, null);
    }
}
