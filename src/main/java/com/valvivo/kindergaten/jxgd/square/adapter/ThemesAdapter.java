/*
 * Subclasses ViewPagerAdapter without adding or overriding any member.
 */
package com.valvivo.kindergaten.jxgd.square.adapter;

import com.valvivo.kindergaten.jxgd.adapter.ViewPagerAdapter;

public class ThemesAdapter extends ViewPagerAdapter {
}
