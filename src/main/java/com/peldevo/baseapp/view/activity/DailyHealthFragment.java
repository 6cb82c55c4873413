/*
 * Hosts three daily-health pages (sleep, breath and heart) in a NoScrollViewPager, with a row of
 * three tab buttons, each with an indicator image. onCreateView inflates the layout, and initView
 * then wires the tabs, the adapter and the page-change listener. Tapping a tab and swiping a page
 * both end in the same step: resetPoint hides all three indicators, then the chosen page's
 * indicator is shown. The pager and the indicator images are state shared by onClick and
 * XonPageChangeListener, and both rely on initView having run first.
 */
package com.peldevo.baseapp.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldevo.baseapp.view.widget.NoScrollViewPager;
import com.jalbelio.healthapp.R;

/**
 * 简介 ： 每日健康监控总界面
 */
public class DailyHealthFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ReportFragment";
    /**
     * getCount returns this array's length, so its three entries fix the page count at three, and
     * getPageTitle reads the entry at a position modulo that length.
     */
    private static final String[] CONTENT = new String[] { "", "", "" };
    private HealthAdapter adapter;
    private LinearLayout mLayout = null;

    private LinearLayout rbtn1, rbtn2, rbtn3, rbtn4;
    private ImageView mImage1, mImage2, mImage3, mImage4;

    NoScrollViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with attachToRoot false returns the view for the fragment to hand back itself;
        // the cast requires the layout's root to be a LinearLayout.
        mLayout = (LinearLayout) inflater.inflate(R.layout.fragment_daily_health, container, false);
        initView();
        return mLayout;
    }

    private void initView() {
        // Every lookup goes through mLayout, so this must run after inflation; onCreateView is its
        // only caller.
        pager = (NoScrollViewPager) mLayout.findViewById(R.id.viewPaper);
        rbtn1 = (LinearLayout) mLayout.findViewById(R.id.button_one);
        rbtn2 = (LinearLayout)  mLayout.findViewById(R.id.button_two);
        rbtn3 = (LinearLayout)  mLayout.findViewById(R.id.button_three);
        mImage1 = (ImageView) mLayout.findViewById(R.id.tab_image_1);
        mImage2 = (ImageView) mLayout.findViewById(R.id.tab_image_2);
        mImage3 = (ImageView) mLayout.findViewById(R.id.tab_image_3);
        // The first indicator starts visible to match setCurrentItem(0) below; the other two keep
        // whatever visibility the layout gives them.
        mImage1.setVisibility(View.VISIBLE);
        // 设置各标签的单击监听（切换到对应页面）
        rbtn1.setOnClickListener(this);
        rbtn2.setOnClickListener(this);
        rbtn3.setOnClickListener(this);
        // 设置页面可滚动
        pager.setNoScroll(false);
        // 预加载的页面数
        pager.setOffscreenPageLimit(3);
        // 通过适配器设置页面信息
        adapter = new HealthAdapter(getChildFragmentManager());
        // getChildFragmentManager makes this fragment, not the activity, the owner of the three
        // page fragments. A limit of 3 exceeds the two pages beside any page, so all three stay
        // alive once created.
        pager.setAdapter(adapter);
        // 设置pager指向哪个界面(0 为首个界面)
        pager.setCurrentItem(0);
        // 设置页面监听器
        pager.setOnPageChangeListener(new XonPageChangeListener());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_one:
                // If the page actually changes, onPageSelected also runs and repeats the same
                // indicator update, so the final state is the same.
                pager.setCurrentItem(0);
                resetPoint();
                mImage1.setVisibility(View.VISIBLE);
                break;
            case R.id.button_two:
                pager.setCurrentItem(1);
                resetPoint();
                mImage2.setVisibility(View.VISIBLE);
                break;

            case R.id.button_three:
                pager.setCurrentItem(2);
                resetPoint();
                mImage3.setVisibility(View.VISIBLE);

            default:
                break;
        }
    }
    
    
    /**
     * 将点隐藏掉
     */
    private void resetPoint() {
        // Always called just before one indicator is shown, so after any tab tap or page selection
        // exactly one of the three is visible.
        mImage1.setVisibility(View.INVISIBLE);
        mImage2.setVisibility(View.INVISIBLE);
        mImage3.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 每日健康页面适配器（睡眠、呼吸、心率）
     */
    class HealthAdapter extends FragmentPagerAdapter {

        FragmentManager fm;
        
        public HealthAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to sleep, breath and heart; any other position yields null,
            // and getCount keeps the pager inside that range.
            Fragment fg = null;
            switch (position) {
                case 0:
                    fg = new DailySleepFragment();
                    break;
                case 1:
                    fg = new DailyBreathFragment();
                    break;
                case 2:
                    fg = new DailyHeartFragment();
                    break;
                default:
                    break;
            }
            return fg;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array; with three entries, position 4 would
            // read entry 1.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
        
    }
    
    /**
     * 页面切换监听
     */
    private class XonPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll state and offset callbacks are left empty; only the final page selection drives
         * the indicators.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Runs for swipes and for tab taps alike, so the indicator follows the page either
            // way; asking for the page that is already current leaves the pager where it is.
            switch (index) {
                case 0:
                    pager.setCurrentItem(0);
                    resetPoint();
                    mImage1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    pager.setCurrentItem(1);
                    resetPoint();
                    mImage2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    pager.setCurrentItem(2);
                    resetPoint();
                    mImage3.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }

    }
    
    

}
