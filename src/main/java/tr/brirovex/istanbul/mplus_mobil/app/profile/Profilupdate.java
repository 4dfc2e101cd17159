/*
 * Fills the profile screen from StartMain.main_user and wires its actions to ParentProfil.group.
 * The top-left view and the back key pop the group's view stack, and the two text views push a new
 * child screen onto it. ParentProfil must already be created, because group is read without a
 * check.
 */
package tr.brirovex.istanbul.mplus_mobil.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.crowndeluxe.USER;
import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

/**
 * Shows the stored user's details inside ParentProfil and opens the password change and
 * suggestion screens in the same group.
 */
public class Profilupdate extends Activity {
	LinearLayout top_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profil_update);

		// main_user must be set before this screen opens; its fields are shown as stored.
		USER u = StartMain.main_user;
		((TextView) findViewById(R.id.tv_name)).setText(u.name);
		((TextView) findViewById(R.id.tv_surname)).setText(u.surname);
		((TextView) findViewById(R.id.tv_tc)).setText(u.tc);
		((TextView) findViewById(R.id.tv_mail)).setText(u.email);
		((TextView) findViewById(R.id.tv_tel)).setText(u.phone);

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParentProfil.group.back();
			}
		});
		findViewById(R.id.tv_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(PasswordChange.class);
			}
		});
		findViewById(R.id.tv_oneri).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(Oneri.class);
			}
		});
	}

	private void open(Class<?> c) {
		Intent h = new Intent(Profilupdate.this, c);
		// The started screen's decor view is pushed onto the group's history, so the group's
		// back() returns here. Both targets start under the same id, "Screen1c".
		View v = ParentProfil.group.getLocalActivityManager().startActivity("Screen1c", h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		ParentProfil.group.replaceView(v);
	}

	@Override
	public void onBackPressed() {
		ParentProfil.group.back();
	}
}
