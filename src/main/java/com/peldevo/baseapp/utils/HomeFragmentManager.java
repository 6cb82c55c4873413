/*
 * Supplies the home screen's fragments to FragmentCacheManager, keyed by the constants TAG0 to
 * TAG4. Each fragment is created on first request, and the same instance is returned afterwards.
 */
package com.peldevo.baseapp.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.peldevo.baseapp.view.activity.DailyHealthFragment;
import com.peldevo.baseapp.view.activity.FamilyFragment;
import com.peldevo.baseapp.view.activity.HealthTrendFragment;
import com.peldevo.baseapp.view.activity.MyFragment;
import com.peldevo.baseapp.view.activity.RealTimeFragment;

public class HomeFragmentManager extends FragmentCacheManager
{

    DailyHealthFragment reportFragment;

    HealthTrendFragment helthTrendeFragment;

    FamilyFragment friendFragment;

    RealTimeFragment realTimeFragment;

    MyFragment myFragement;

    public static final int TAG0 = 0;

    public static final int TAG1 = 1;

    public static final int TAG2 = 2;

    public static final int TAG3 = 3;

    public static final int TAG4 = 4;

    public HomeFragmentManager(FragmentActivity activity, int resId, boolean isHasBindDrivce)
    {
        super(activity, resId, isHasBindDrivce);
    }

    @Override
    public void initFragments(SparseArray<Fragment> array, boolean isHasBindDrivce)
    {
    	// Key 0 is added only when isHasBindDrivce is true. Otherwise the array holds keys 1 to 4
    	// with a gap at 0, because keys are not renumbered.
    	if (isHasBindDrivce)
    		array.put(TAG0, getRealTimeFragment());
    	array.put(TAG1, getReportFragment());
        array.put(TAG2, getHealthTrendFragment());
        array.put(TAG3, getFriendsFragment());
        array.put(TAG4, getMyFragment());

    }

    /**
     * Lazy creation keeps one instance per manager, so calling initFragments again puts the same
     * objects back.
     */
    private Fragment getReportFragment()
    {
        if (reportFragment == null)
        {
            reportFragment = new DailyHealthFragment();
        }
        return reportFragment;
    }

    private Fragment getHealthTrendFragment()
    {
    	if (helthTrendeFragment == null)
        {
    		helthTrendeFragment = new HealthTrendFragment();
        }
        return helthTrendeFragment;
    }

    private Fragment getFriendsFragment()
    {
        if (friendFragment == null)
        {
            friendFragment = new FamilyFragment();
        }
        return friendFragment;
    }

    private Fragment getMyFragment()
    {
        if (myFragement == null)
        {
            myFragement = new MyFragment();
        }
        return myFragement;
    }
    
    private Fragment getRealTimeFragment()
    {
        if (realTimeFragment == null)
        {
        	realTimeFragment = new RealTimeFragment();
        }
        return realTimeFragment;
    }
}
