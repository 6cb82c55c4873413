/*
 * Hosts two trend pages, breath and heart, in a NoScrollViewPager driven by two tab buttons.
 * Tapping a tab or landing on a page selects that page; resetPoint then hides both indicator
 * images before the one under the active tab is shown. The pager and its adapter are set up in
 * onActivityCreated, after onCreateView has inflated mLayout, because initView looks up its
 * children there.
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

public class HealthTrendFragment extends Fragment implements View.OnClickListener{

	/**
	 * Its length of two is the page count; the entries are empty, so page titles are empty
	 * strings.
	 */
	private static final String[] CONTENT = new String[]{"",""};
	private static final String TAG = "HealthTrendFragment";
	private LinearLayout rbtn1,rbtn2,rbtn3;
	private ImageView mImage1,mImage2,mImage3;
	private NoScrollViewPager pager;
	private HealthTrendAdapter adapter;
	private LinearLayout mLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		   mLayout = (LinearLayout)inflater.inflate(R.layout.activity_statistics, container, false);
		   return mLayout;
	}

	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView(){
		pager = (NoScrollViewPager) mLayout.findViewById(R.id.viewPaper);
		rbtn1 = (LinearLayout)mLayout.findViewById(R.id.button_one);
		rbtn2 = (LinearLayout)mLayout.findViewById(R.id.button_two);
		
		rbtn1.setOnClickListener(this);
		rbtn2.setOnClickListener(this);
		
		mImage1 = (ImageView) mLayout.findViewById(R.id.tab_image_1);
		mImage2 = (ImageView) mLayout.findViewById(R.id.tab_image_2);
		
		pager.setNoScroll(false);
		mImage1.setVisibility(View.VISIBLE);
		// A limit of 4 exceeds the two pages, so both child fragments stay created while switching
		// and keep their views.
		pager.setOffscreenPageLimit(4);
		// The child fragment manager ties the page fragments to this fragment rather than to the
		// activity.
		adapter = new HealthTrendAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new XonPageChangeListener());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
		case R.id.button_one:
			pager.setCurrentItem(0);
			resetPoint();
			mImage1.setVisibility(View.VISIBLE);
			break;
		case R.id.button_two:
			pager.setCurrentItem(1);
			resetPoint();
			mImage2.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void resetPoint() {
		mImage1.setVisibility(View.INVISIBLE);
		mImage2.setVisibility(View.INVISIBLE);
	}
	class HealthTrendAdapter extends FragmentPagerAdapter {

		FragmentManager fm;

		public HealthTrendAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		@Override
		public Fragment getItem(int position) {
			Fragment fg = null;
			switch (position) {
			case 0:
				fg = new HealthTrendBreathFragment();
				break;
			case 1:
				fg = new HealthTrendHeartFragment();
				break;
			}
			return fg;
		}
		
		@Override
		  public CharSequence getPageTitle(int position) {
		      return CONTENT[position % CONTENT.length].toUpperCase();
		  }

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	 
	}
	private class XonPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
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
			}
		}

		
	}
}
