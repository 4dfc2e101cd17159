/*
 * Hosts the promotion screens as the decor views of child activities in one window and keeps them
 * on a stack so that back steps through them. onCreate starts PromosyonHome under the id Screen3a,
 * tags its view with id and pushes it. Children reach the group through the static group field and
 * push further screens with replaceView. Results of activities started through the group are
 * forwarded to the Screen3a child for the scan code and SURVEY_REQUEST_CODE.
 */
package tr.brirovex.istanbul.mplus_mobil.app.promotion;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

public class PromosyonParent extends ActivityGroup{

	/**
	 * Static handle that children use to reach the group; onCreate and all_back set it, so it
	 * points at the group that ran them most recently.
	 */
	public static PromosyonParent group;
	public static int SURVEY_REQUEST_CODE = 1001;
	public static int SURVEY_REQUEST_CODE2 = 1002;
	public static int CHECK_REQUEST_CODE = 6001;

	/**
	 * Tags the home view so onResume can tell when PromosyonHome is the view on top.
	 */
	public int id=100;
	/**
	 * Stack of shown views with the top at the end; every change shows its last entry.
	 */
	public ArrayList<View> history;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		history = new ArrayList<View>();
		group = this;
		Intent intent;
		intent = new Intent(this, PromosyonHome.class);
		View view = getLocalActivityManager().startActivity("Screen3a", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		view.setId(id);
		replaceView(view);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", 
	                           "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
	
	
	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	
	/**
	 * Pops the top view; if that empties the stack, or the stack was already empty, the group
	 * finishes. With [home, gifts], one back shows home and a second back finishes.
	 */
	public void back() {
		if(history.size() > 0) {
			history.remove(history.size()-1);
			if(history.size() <= 0) {
				finish();
			} else {
				setContentView(history.get(history.size()-1));
			}
		}else {
			finish(); 
		}
	}


	/**
	 * Discards the whole stack and pushes a new decor view for Screen3a as its only entry.
	 */
	public void all_back() {
		history = new ArrayList<View>();
		group = this;
		Intent intent;

		intent = new Intent(this, PromosyonHome.class);

		View view = getLocalActivityManager().startActivity("Screen3a", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		view.setId(id);
		replaceView(view);

	}
	/**
	 * Shows the previous view and keeps only that one in the history. The next back press therefore
	 * finishes the group.
	 */
	public void all_back_new() {
		if(history.size() >1) {
			history.remove(history.size()-1);
			setContentView(history.get(history.size()-1));
			history.subList(0, history.size()-1).clear();
		}else {
			finish();
		}
	}


	@Override
	public void onBackPressed() {
		// Back presses go through the static group so the stack pops one view instead of the
		// activity finishing at once.
		group.back();
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Assumes history is non-empty, which onCreate guarantees by pushing the home view and
		// all_back_new keeps by leaving the shown view in it.
		View v = history.get(history.size()-1);


		if (v.getId() == id) {

			PromosyonHome currentActivity = (PromosyonHome)getLocalActivityManager().getActivity("Screen3a");

			currentActivity.onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {


		if (requestCode == CHECK_REQUEST_CODE) {
			// The child's onResume runs before the scan result is forwarded.
			View view = history.get(0);
			PromosyonHome currentActivity = (PromosyonHome)
					getLocalActivityManager().getActivity("Screen3a");
			currentActivity.onResume();
			currentActivity.onActivityResult(requestCode, resultCode, intent);

		}
		 if(requestCode == SURVEY_REQUEST_CODE) {
			PromosyonHome currentActivity = (PromosyonHome)
					getLocalActivityManager().getActivity("Screen3a");
			System.out.println("onActivity..");
			currentActivity.onActivityResult(requestCode, resultCode, intent);

		}


	}
}
