/*
 * Lets the user pick a date and, when it is today or later, opens YeniSaat with that date plus the
 * store, title, type and id extras received from the caller. setCurrentDateOnView records today's
 * date in year, month and day and starts the picker on it. tv_send then compares the picked date
 * with those fields.
 */
package tr.brirovex.istanbul.mplus_mobil.app.yasam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.crowndeluxe.R;

public class YasamMagazaSubType5 extends Activity {

	LinearLayout top_left;
	MyTextView top_baslik;
	private TransparentProgressDialog pd;

	private String store = "";
	private String title = "";
	private String main_id = "";
	private String main_title = "";
	private String sub_id = "";
	private String type = "";

	private DatePicker datePicker1;
	private int year;
	private int month;
	private int day;

	private MyTextView tv_send;

	private int select_year;
	private int select_month;
	private int select_day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yasam_sub_type5);

		store = getIntent().getStringExtra("store");
		title = getIntent().getStringExtra("title");
		main_id = getIntent().getStringExtra("main_id");
		main_title = getIntent().getStringExtra("main_title");
		sub_id = getIntent().getStringExtra("sub_id");
		type = getIntent().getStringExtra("type");

		datePicker1 = (DatePicker) findViewById(R.id.datePicker1);
		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_send = (MyTextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select_year = datePicker1.getYear();
				select_month = datePicker1.getMonth();
				select_day = datePicker1.getDayOfMonth();

				// Calendar and DatePicker months start at 0, hence the +1, so a picker month of 2
				// is written as 3. The parsed dates have no time part, so today compares as equal
				// and is accepted, while an earlier date does nothing.
				String today = year + "-" + (month + 1) + "-" + day;
				String select_date = select_year + "-" + (select_month + 1) + "-" + select_day;

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date convertedDate = new Date();
				Date convertedSelect = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				try {
					convertedDate = dateFormat.parse(today);
					convertedSelect = dateFormat.parse(select_date);
					// Reformats with zero padding, so a month written as 3 is passed on as 03.
					String selectedDate = sdf.format(convertedSelect);
					if (convertedDate.compareTo(convertedSelect) <= 0) {
						Intent i = new Intent(YasamMagazaSubType5.this, YeniSaat.class);
						i.putExtra("title", getString(R.string.s212));
						i.putExtra("main_title", main_title);
						i.putExtra("sub_title", title);
						i.putExtra("main_id", main_id);
						i.putExtra("sub_id", sub_id);
						i.putExtra("type", type);
						i.putExtra("store", store);
						i.putExtra("date", selectedDate);
						startActivity(i);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		pd = new TransparentProgressDialog(this, "L\u00fctfen bekleyiniz...", true);

		setCurrentDateOnView();
	}

	/**
	 * Today is the date read when the screen is created and is not refreshed while it stays open.
	 * Passing null leaves the picker without a change listener, so its date is read only when
	 * tv_send is tapped.
	 */
	public void setCurrentDateOnView() {
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		datePicker1.init(year, month, day, null);
	}

}
