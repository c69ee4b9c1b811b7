/*
 * Declares what an activity hosting a sliding menu offers callers: setting the view behind the
 * content from a layout id or a view, reaching the menu, and switching between content and menus.
 */
package com.dortemex.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.dortemex.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {
	public void setBehindContentView(int res);
	public void setBehindContentView(View view);
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
	public SlidingMenu getSlidingMenu();
	public void toggle();
	public void showContent();
	public void showMenu();
	public void showSecondaryMenu();
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
