/*
 * Serves ready-made views as pager pages. A view is attached to the container when the pager asks
 * for its position and detached when the pager drops it, so each view instance is reused rather
 * than rebuilt.
 */
package com.valvivo.kindergaten.jxgd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面就是一组现成的 View
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views = new ArrayList<View>();

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
