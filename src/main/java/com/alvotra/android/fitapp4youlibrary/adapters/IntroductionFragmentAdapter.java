package com.alvotra.android.fitapp4youlibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotra.android.fitapp4youlibrary.R;

/**
 * Introduction pager; page i shows drawableIDs[i], viewText[i] and viewTitle[i].
 */
public class IntroductionFragmentAdapter extends PagerAdapter {

	private Activity activity;
	private LayoutInflater mInflater;
	private int[] drawableIDs;
	private String[] viewText;
	private String[] viewTitle;

	public IntroductionFragmentAdapter(Activity activity, int[] ids,
			String[] viewText, String[] viewTitle) {
		this.activity = activity;
		this.drawableIDs = ids;
		this.viewText = viewText;
		this.viewTitle = viewTitle;

		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// The page count comes from drawableIDs alone. viewText and viewTitle must be at least as
		// long, or instantiateItem throws ArrayIndexOutOfBoundsException.
		return drawableIDs.length;
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		View layout1 = mInflater.inflate(R.layout.custom_pager, null);
		ImageView imageView = (ImageView) layout1
				.findViewById(R.id.introduction_upperimage);
		imageView.setImageDrawable(activity.getResources().getDrawable(
				drawableIDs[position]));
		TextView introductionText = (TextView) layout1
				.findViewById(R.id.introduction_text);
		introductionText.setText(viewText[position]);
		TextView introductionTitle = (TextView) layout1
				.findViewById(R.id.introduction_title);
		introductionTitle.setText(viewTitle[position]);

		((ViewPager) collection).addView(layout1, 0);

		return layout1;
	}

	/**
	 * The root of custom_pager must be a RelativeLayout, or this cast fails.
	 */
	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((RelativeLayout) arg2);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison: a page matches only the view returned by instantiateItem.
		return arg0 == ((RelativeLayout) arg1);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

}
