/*
 * Shows eight health chart pages in a pager and keeps a centre picker in step with it. The
 * starting page and device id come from the launching intent. The device id is handed to every
 * chart fragment through one shared argument bundle. Picking a label moves the pager, and a page
 * change moves the picker and records currentIndex. The refresh button maps currentIndex to a
 * sync-type code for the selection dialog. SYNC_START and SYNC_END broadcasts start and stop the
 * refresh icon's spin; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dortemex.guardiancloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortemex.custom.view.CenterPicker;
import com.dortemex.custom.view.CenterPickerView;
import com.dortemex.guardiancloud.fragment.BgChartFragment;
import com.dortemex.guardiancloud.fragment.BpChartFragment;
import com.dortemex.guardiancloud.fragment.HrChartFragment;
import com.dortemex.guardiancloud.fragment.PeChartFragment;
import com.dortemex.guardiancloud.fragment.SlChartFragment;
import com.dortemex.guardiancloud.fragment.Spo2ChartFragment;
import com.dortemex.guardiancloud.fragment.TeChartFragment;
import com.dortemex.guardiancloud.fragment.WeightChartFragment;

import java.util.ArrayList;
import java.util.List;

public class HealthDataActivity extends BaseFragmentActivity{

	private static final String TAG = "HealthDataActivity";

	ImageView backMenu;
	ImageView refreshMenu;
	
	TextView listMenu;
	Bundle mBundle;
	CenterPickerView mCenterPickerView;
	
	CustomViewPager mViewPager;
	FragmentAdapter mFragmentAdapter;
	HrChartFragment mHrChartFragment = null;
	PeChartFragment mPeChartFragment = null;
	BpChartFragment mBpChartFragment = null;
	BgChartFragment mBgChartFragment = null;
	SlChartFragment mSlChartFragment = null;
	TeChartFragment mTeChartFragment = null;
	WeightChartFragment mWeightChartFragment = null;
	Spo2ChartFragment mSpo2ChartFragment = null;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Index of the page on screen. It is set only by onPageSelected and read by the refresh
	 * button.
	 */
	private int currentIndex = 0;
	private float offset = 0;
	private int screenWidth ;
	private int curHealthW ;
	/**
	 * Device id from the intent. It defaults to 0 when the extra is absent.
	 */
	int mDid = 0;
	
	MyBroadcastReceiver myBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_data_layout);
		
		Intent intent = getIntent();
		// Start page, 0 to 7 in the picker and fragment order. It defaults to 0, the heart-rate
		// page.
		int indexType = intent.getIntExtra("INDEX_TYPE", 0);
		mDid = intent.getIntExtra("DEV_DID", 0);
		mBundle = new Bundle();
		// One Bundle instance is set as the arguments of all eight fragments, so they all read the
		// same DEV_DID.
		mBundle.putInt("DEV_DID", mDid);
		
		backMenu = (ImageView)findViewById(R.id.back_menu);
	    backMenu.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            HealthDataActivity.this.finish();
	        }
	    });
	    refreshMenu = (ImageView)findViewById(R.id.refresh_menu);
	    refreshMenu.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The page-to-code map is not the identity: page 0 sends 4, page 1 sends 7, page 5
	        	// sends 1 and page 7 sends 9. Reordering pages requires reordering these cases. An
	        	// index outside 0 to 7 opens no dialog.
	        	switch(currentIndex){
	        	case 0:
	        		showSyncSelectDialog(HealthDataActivity.this,4);
	                break;
	        	case 1:
	        		showSyncSelectDialog(HealthDataActivity.this,7);
	                break;
	        	case 2:
	        		showSyncSelectDialog(HealthDataActivity.this,2);
	                break;
	        	case 3:
	        		showSyncSelectDialog(HealthDataActivity.this,3);
	                break;
	        	case 4:
	        		showSyncSelectDialog(HealthDataActivity.this,6);
	                break;
	        	case 5:
	        		showSyncSelectDialog(HealthDataActivity.this,1);
	                break;
	        	case 6:
	        		showSyncSelectDialog(HealthDataActivity.this,8);
	                break;
	        	case 7:
	        		showSyncSelectDialog(HealthDataActivity.this,9);
	                break;
	        	default:break;
	        	}
	        }
	    });
	    
	    mCenterPickerView = (CenterPickerView)findViewById(R.id.center_picker);
	    // Each label's tip string is its page index. The order must match mFragmentList: heart
	    // rate, steps, blood pressure, blood glucose, sleep, temperature, weight and blood oxygen.
	    List<CenterPicker> datatip = new ArrayList<>();
	    datatip.add(new CenterPicker("心率", "0"));
	    datatip.add(new CenterPicker("计步", "1"));
	    datatip.add(new CenterPicker("血压", "2"));
	    datatip.add(new CenterPicker("血糖", "3"));
	    datatip.add(new CenterPicker("睡眠", "4"));
	    datatip.add(new CenterPicker("体温", "5"));
	    datatip.add(new CenterPicker("体重","6"));
	    datatip.add(new CenterPicker("血氧","7"));
	    mCenterPickerView.setData(datatip,indexType);
	    mCenterPickerView.setOnSelectListener(new CenterPickerView.onSelectListener(){
            @Override
            public void onSelect(CenterPicker centerPicker) {
                // A tip is turned into the same-numbered page. For example, the sleep label has
                // tip "4", which shows page 4, the sleep chart fragment. An unknown tip changes
                // nothing.
                if("0".equals(centerPicker.getTip())){
		            mViewPager.setCurrentItem(0);
	            }else if("1".equals(centerPicker.getTip())){
	            	mViewPager.setCurrentItem(1);
	            }else if("2".equals(centerPicker.getTip())){
	            	mViewPager.setCurrentItem(2);
	            }else if("3".equals(centerPicker.getTip())){
	            	mViewPager.setCurrentItem(3);
	            }else if("4".equals(centerPicker.getTip())){
	            	mViewPager.setCurrentItem(4);
	            }else if("5".equals(centerPicker.getTip())){
	            	mViewPager.setCurrentItem(5);
	            }else if("6".equals(centerPicker.getTip())){
	            	mViewPager.setCurrentItem(6);
	            }else if("7".equals(centerPicker.getTip())){
	            	mViewPager.setCurrentItem(7);
	            }
            }
        });
		
        // mViewPager is assigned only here, after the picker listener that uses it. A picker
        // selection is therefore handled only once onCreate has reached this point.
        mViewPager = (CustomViewPager) findViewById(R.id.data_viewpager);
        
        mHrChartFragment = new HrChartFragment();
        mHrChartFragment.setArguments(mBundle);
        mPeChartFragment = new PeChartFragment();
        mPeChartFragment.setArguments(mBundle);
        mBpChartFragment = new BpChartFragment();
        mBpChartFragment.setArguments(mBundle);
        mBgChartFragment = new BgChartFragment();
        mBgChartFragment.setArguments(mBundle);
        mSlChartFragment = new SlChartFragment();
        mSlChartFragment.setArguments(mBundle);
        mTeChartFragment = new TeChartFragment();
        mTeChartFragment.setArguments(mBundle);
        mWeightChartFragment = new WeightChartFragment();
        mWeightChartFragment.setArguments(mBundle);
        mSpo2ChartFragment = new Spo2ChartFragment();
        mSpo2ChartFragment.setArguments(mBundle);
        
        // The list order defines the page indices used by the picker tips and by the refresh
        // switch.
        mFragmentList.add(mHrChartFragment);
        mFragmentList.add(mPeChartFragment);
        mFragmentList.add(mBpChartFragment);
        mFragmentList.add(mBgChartFragment);
        mFragmentList.add(mSlChartFragment);
        mFragmentList.add(mTeChartFragment);
        mFragmentList.add(mWeightChartFragment);
        mFragmentList.add(mSpo2ChartFragment);
        
        DisplayMetrics dpMetrics = new DisplayMetrics(); 
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics); 
        screenWidth = dpMetrics.widthPixels; 
        
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);       
        mViewPager.setAdapter(mFragmentAdapter);
        
        // The listener is set before setCurrentItem so a non-zero start page reaches
        // onPageSelected and updates currentIndex and the picker. For start page 0 no callback
        // fires, and currentIndex is already 0.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        
        // Gap in pixels between pages.
        mViewPager.setPageMargin(30);
        
        // Passes the full display width in pixels, read from the window's default display above.
        mViewPager.setScreenWidth(screenWidth);
        
        mViewPager.setCurrentItem(indexType);
        
        registerService();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here, so broadcasts stop reaching this
		// destroyed activity.
		unRegisterService();
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		float one = 0;
	
		 public void onPageScrollStateChanged(int arg0) {
			 
		 }
		 
		 public void onPageScrolled(int position, float offset, int offsetPixels) {
		 }
		 
		 public void onPageSelected(int position) {
			 Log.i("ttom","======onPageSelected="+ position);

			 // Moving the picker here keeps it matched to swipes as well as to picker taps.
			 mCenterPickerView.setSelectedIndex(position);
			 currentIndex = position;
		 }
	}
	
	/**
	 * Serves pages from a fixed list. FragmentPagerAdapter keeps created fragments in the
	 * FragmentManager and calls getItem only for a position with no attached fragment.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		
		private List<Fragment> fragments;


		  public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		    super(fm);
		    this.fragments = fragments;
		  }

		  @Override
		  public Fragment getItem(int fragment) {
		    // The position indexes the list directly, so it must be in range 0 to getCount() minus
		    // one.
		    return fragments.get(fragment);
		  }

		  @Override
		  public int getCount() {
		    return fragments.size();
		  }
		  
		  @Override
		   public void setPrimaryItem(ViewGroup container, int position,
		     Object fragment) {
		    super.setPrimaryItem(container, position, fragment);
		  }

		
	}

    public void startRotateAnim(){
        // The linear interpolator keeps the spin at constant speed instead of easing in and out.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // Broadcasts may arrive before the refresh view is found, so a null view is skipped.
        if (refreshMenu != null) {
            refreshMenu.startAnimation(operatingAnim);
        }

    }

    public void stopRotateAnim(){
        if(refreshMenu != null){
            refreshMenu.clearAnimation();
        }
    }

    private void registerService(){
	    myBroadcastReceiver = new MyBroadcastReceiver();
        // Only the two sync actions reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SYNC_START");
        filter.addAction("SYNC_END");
        registerReceiver(myBroadcastReceiver, filter);
    }

    private void unRegisterService(){
        unregisterReceiver(myBroadcastReceiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("bbbr", "MyBroadcastReceiver===" + intent);
            String action = intent.getAction();
            // Any other action is ignored.
            if ("SYNC_START".equals(action)) {
                startRotateAnim();
            } else if ("SYNC_END".equals(action)){
                stopRotateAnim();
            }
        }
    }
}
