package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Container activity that hosts the profile screens as views, with SizeHome as its first view.
 * It keeps its own back stack in history, and static group lets the children reach it.
 */
public class ParentProfil extends ActivityGroup {

	/**
	 * Set on every onCreate, so it holds the latest instance. The children reach the group only
	 * through it.
	 */
	public static ParentProfil group;
	public ArrayList<View> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		history = new ArrayList<View>();
		group = this;
		Intent intent = new Intent(this, SizeHome.class);
		View view = getLocalActivityManager().startActivity("Screen1a", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		replaceView(view);
	}

	public void replaceView(View v) {
		// Every shown view is pushed, the first one too, so back() can return to it.
		history.add(v);
		setContentView(v);
	}

	/**
	 * Pops the top view and shows the one beneath. At the root view it finishes the group instead.
	 */
	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	/**
	 * Called after log out: RESULT_OK tells Main to close as well.
	 */
	public void user_exit() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the group's history rather than closing the whole group at
		// once.
		group.back();
	}
}
