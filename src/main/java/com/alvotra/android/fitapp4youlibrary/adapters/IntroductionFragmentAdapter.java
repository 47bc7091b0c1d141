/*
 * Pages an introduction screen in which page i shows drawable i, title i and text i from three
 * parallel arrays given to the constructor. The page count is the number of drawable ids, so both
 * string arrays need at least that many entries. Each page is inflated when the pager asks for it
 * and is removed when destroyed. No pager state is saved or restored.
 */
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
		// With 3 ids the pager asks for pages 0 to 2, each reading the same index from viewText
		// and viewTitle.
		return drawableIDs.length;
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		View page = mInflater.inflate(R.layout.custom_pager, null);
		ImageView imageView = (ImageView) page
				.findViewById(R.id.introduction_upperimage);
		// The drawable id is resolved through the activity's resources each time the page is
		// instantiated.
		imageView.setImageDrawable(activity.getResources().getDrawable(
				drawableIDs[position]));
		TextView introductionText = (TextView) page
				.findViewById(R.id.introduction_text);
		introductionText.setText(viewText[position]);
		TextView introductionTitle = (TextView) page
				.findViewById(R.id.introduction_title);
		introductionTitle.setText(viewTitle[position]);

		((ViewPager) collection).addView(page, 0);

		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
