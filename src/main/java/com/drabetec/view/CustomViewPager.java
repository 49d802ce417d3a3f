package com.drabetec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片翻页控件：每页一张图，底部圆点指示当前页，可显示页名，可自动翻页
 */
public class CustomViewPager extends FrameLayout {
	private static final long PLAY_DELAY = 3000;

	private final ViewPager mPager;
	private final LinearLayout mIndicator;
	private final TextView mPageName;
	private int mChecked;
	private int mUnchecked;
	private boolean mAutoPlay;
	private boolean mDisplayPageName;
	private String[] mPageNames = new String[0];
	private List<Bitmap> mImages = new ArrayList<Bitmap>();

	private final Runnable mPlay = new Runnable() {
		@Override
		public void run() {
			if (mImages.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
			}
			postDelayed(this, PLAY_DELAY);
		}
	};

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.setId(View.generateViewId());
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPageName = new TextView(context);
		addView(mPageName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		mIndicator = new LinearLayout(context);
		addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public CustomViewPager setIndicatorDrawableChecked(int resId) {
		mChecked = resId;
		return this;
	}

	public CustomViewPager setIndicatorDrawableUnchecked(int resId) {
		mUnchecked = resId;
		return this;
	}

	public CustomViewPager setAutoPlay(boolean bAutoPlay) {
		mAutoPlay = bAutoPlay;
		return this;
	}

	public CustomViewPager setDisplayIndicator(boolean bDisplay) {
		mIndicator.setVisibility(bDisplay ? VISIBLE : GONE);
		return this;
	}

	public CustomViewPager setIndicatorGravity(int gravity) {
		mIndicator.setGravity(gravity);
		return this;
	}

	public CustomViewPager setImages(List<Bitmap> images) {
		mImages = images;
		return this;
	}

	public CustomViewPager setDisplayPageName(boolean bDisplay) {
		mDisplayPageName = bDisplay;
		return this;
	}

	public CustomViewPager setPageNames(String[] names) {
		mPageNames = names;
		return this;
	}

	public void startPlay() {
		mIndicator.removeAllViews();
		for (int i = 0; i < mImages.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(6, 6, 6, 6);
			mIndicator.addView(dot);
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(getContext());
				page.setImageBitmap(mImages.get(position));
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		showPage(0);
		removeCallbacks(mPlay);
		if (mAutoPlay) {
			postDelayed(mPlay, PLAY_DELAY);
		}
	}

	private void showPage(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			((ImageView) mIndicator.getChildAt(i)).setImageResource(i == position ? mChecked : mUnchecked);
		}
		boolean named = mDisplayPageName && position < mPageNames.length;
		mPageName.setText(named ? mPageNames[position] : "");
		mPageName.setVisibility(named ? VISIBLE : GONE);
	}
}
