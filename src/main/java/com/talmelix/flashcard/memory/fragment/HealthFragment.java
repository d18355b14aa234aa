/*
 * Hosts a tabbed pager whose pages are child fragments: onCreateView inflates the layout and keeps
 * the tab strip and pager, then onViewCreated builds the adapter and links the tabs to the pager.
 * The page count and tab labels come from the page_titles string array, position 0 shows an
 * MQFragment and every other position an AnalysisFragment. Each time the pager instantiates a
 * page, the adapter records that child's fragment tag by position in the public mSubFragmentTags
 * map, so code holding this fragment can find a live page through the child fragment manager.
 */
package com.talmelix.flashcard.memory.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talmelix.flashcard.maker.memory.reminder.R;

import log.Logger;

/**
 Memory Quality 及所有复习相关的数据显示
 */
public class HealthFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    public HealthPagerAdapter mFragmentPagerAdapter;
    /**
     * 按页面位置记录子 Fragment 的 tag
     */
    public SparseArray<String> mSubFragmentTags = new SparseArray<>();

    @NonNull
    public static HealthFragment newInstance(String param1, String param2) {
        HealthFragment fragment = new HealthFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("onCreate()#");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("onCreateView()#");

        // With a null parent the root is not attached here and its layout params are not resolved
        // against the container; the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_health, null);

        mTabLayout = view.findViewById(R.id.tl_tab_layout);
        mViewPager = view.findViewById(R.id.vp_view_pager);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.log("onViewCreated()#");
        super.onViewCreated(view, savedInstanceState);
        // Uses the child fragment manager, so the pages are nested in this fragment's lifecycle
        // and are torn down with it.
        mFragmentPagerAdapter = new HealthPagerAdapter(
                getChildFragmentManager(),
                getResources().getStringArray(R.array.page_titles));
        mViewPager.setAdapter(mFragmentPagerAdapter);
        
        mTabLayout.setupWithViewPager(mViewPager);
    }

    public final class HealthPagerAdapter extends FragmentPagerAdapter {
        public final String[] titles;

        public HealthPagerAdapter(FragmentManager fragmentManager, String[] titleArray) {
            // Only the visible page is moved to RESUMED and the others stop at STARTED, so a page
            // that reloads its data in onResume does so when it becomes current.
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titleArray;
        }

        @Override
        public int getCount() {
            // If page_titles holds more than two entries, every extra position gets an
            // AnalysisFragment.
            return titles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment yet for this position, for example
            // position 0 gives MQFragment and position 1 gives AnalysisFragment.
            if (position == 0)
                return MQFragment.newInstance("param1", "param2");
            else
                return AnalysisFragment.newInstance("param1", "param2");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * 记录每个位置上子 Fragment 的 tag
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass returns either a fragment the manager already holds under its tag or
            // a new one from getItem, so writing the tag on every call keeps the map correct after
            // recreation.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mSubFragmentTags.put(position, fragment.getTag());
            return fragment;
        }
    }
}
