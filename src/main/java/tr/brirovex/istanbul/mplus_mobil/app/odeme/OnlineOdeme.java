/*
 * Shows one debt record received as a "[#]"-separated string and lets the user choose a saved card
 * in a full-screen dialog. The dialog's list reads MyApplication.CARD, a shared card store that is
 * written to MyApplication.e as JSON under the key CARD after each selection or deletion. Row taps
 * change only the local selected_card index. Pressing the select button copies that choice into
 * the store, saves it, and shows a completion dialog when a card is selected. An edit mode swaps
 * each row's selection marker for a delete control that removes the card and shifts the local
 * index.
 */
package tr.brirovex.istanbul.mplus_mobil.app.odeme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import tr.brirovex.classes.CardItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.crowndeluxe.MyApplication;
import tr.brirovex.istanbul.crowndeluxe.R;
import tr.brirovex.istanbul.mplus_mobil.app.Main;

public class OnlineOdeme extends Activity {
	MyTextView top_baslik;
	LinearLayout top_left;

	private String title, main;

	private TransparentProgressDialog pd;

	String[] infos;

	private MyTextView tv_pay, tv_user, tv_dept_title, tv_block, tv_dept_no, tv_desc, tv_donem, tv_date, tv_kalan, tv_total, tv_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_odeme);

		title = getIntent().getStringExtra("title");
		main = getIntent().getStringExtra("main");

		// Needs at least nine fields, indexes 0 to 8, or onCreate throws. String.split drops
		// trailing empty strings, so an empty last field also shortens the array.
		infos = main.split("\\[#\\]");

		top_left = (LinearLayout) findViewById(R.id.top_left);
		top_baslik = (MyTextView) findViewById(R.id.top_baslik);
		top_baslik.setText(title);

		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnlineOdeme.this.finish();
			}
		});

		tv_user = (MyTextView) findViewById(R.id.tv_user);
		tv_user.setText(infos[0]);

		tv_dept_title = (MyTextView) findViewById(R.id.tv_dept_title);
		tv_dept_title.setText(infos[1]);

		tv_block = (MyTextView) findViewById(R.id.tv_block);
		tv_block.setText(infos[2]);

		tv_dept_no = (MyTextView) findViewById(R.id.tv_dept_no);
		tv_dept_no.setText(infos[3]);

		tv_desc = (MyTextView) findViewById(R.id.tv_desc);
		tv_desc.setText(infos[4]);

		tv_donem = (MyTextView) findViewById(R.id.tv_donem);
		tv_donem.setText(infos[5]);

		tv_date = (MyTextView) findViewById(R.id.tv_date);
		tv_date.setText(infos[6]);

		tv_kalan = (MyTextView) findViewById(R.id.tv_kalan);
		tv_kalan.setText(infos[7]);

		tv_total = (MyTextView) findViewById(R.id.tv_total);
		tv_total.setText(infos[8]);

		tv_pay = (MyTextView) findViewById(R.id.tv_pay);
		tv_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardDialog();
			}
		});

		tv_go = (MyTextView) findViewById(R.id.tv_go);
		tv_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Dialog cardSelectionDialog;
	ListView list_card;
	private LazyCard card_adapter;
	/**
	 * selected_card is an index into MyApplication.CARD.getCards(), with -1 meaning none; editing
	 * switches the rows between selection and delete mode.
	 */
	boolean editing = false;int selected_card = -1;

	private void cardDialog() {
		editing = false;
		
		// indexOf compares with equals, so the result is -1 when no card is selected or the
		// selected card is not in the list.
		selected_card = MyApplication.CARD.getCards().indexOf((MyApplication.CARD.getSelected_card() != null) ? MyApplication.CARD.getSelected_card() : null);

		cardSelectionDialog = new Dialog(OnlineOdeme.this, android.R.style.Theme_Black_NoTitleBar);
		cardSelectionDialog.getWindow().getAttributes().windowAnimations = R.style.Exit_exit;
		cardSelectionDialog.setContentView(R.layout.dialog_selection_card);
		cardSelectionDialog.setCancelable(true);
		cardSelectionDialog.setCanceledOnTouchOutside(false);

		MyTextView tv_close = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_close);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.CARD.getCards().size() > 0 && MyApplication.CARD.getSelected_card() != null) {
					cardSelectionDialog.dismiss();
				} else {
					cardSelectionDialog.dismiss();
				}
			}
		});
		final MyTextView tv_edit = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_edit);
		tv_edit.setText("Düzenle");
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles edit mode and redraws every row so that the delete controls and
				// selection markers change visibility together.
				editing = !(editing);
				if (editing) {
					tv_edit.setText("Vazgeç");
				} else {
					tv_edit.setText("Düzenle");
				}
				card_adapter.notifyDataSetChanged();
			}
		});
		MyTextView tv_new_card = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_new_card);
		tv_new_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The new-card screen is a separate activity; onResume rebuilds the adapter after
				// returning, so the list reflects the store at that time.
				Intent intent = new Intent(OnlineOdeme.this, CrediCart.class);
				startActivity(intent);
			}
		});

		MyTextView tv_select_card = (MyTextView) cardSelectionDialog.findViewById(R.id.tv_select_card);
		tv_select_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local index becomes the store's selection (null for -1), and the whole store
				// is then serialized with Gson and committed under CARD.
				if (selected_card > -1)
					MyApplication.CARD.setSelected_card(MyApplication.CARD.getCards().get(selected_card));
				else
					MyApplication.CARD.setSelected_card(null);
				Gson gson = new Gson();
				String json = gson.toJson(MyApplication.CARD);
				MyApplication.e.putString("CARD", json);
				MyApplication.e.commit();

				cardSelectionDialog.dismiss();
				// The completion dialog appears only when the list is non-empty and a card ended
				// up selected; otherwise the dialog simply closes.
				if (MyApplication.CARD.getCards().size() > 0 && MyApplication.CARD.getSelected_card() != null) {
					setMain();
				} else {
					cardSelectionDialog.dismiss();
				}
			}
		});
		list_card = (ListView) cardSelectionDialog.findViewById(R.id.list_card);
		card_adapter = new LazyCard(this);

		list_card.setAdapter(card_adapter);
		card_adapter.notifyDataSetChanged();

		cardSelectionDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// card_adapter is non-null only after cardDialog has run, so list_card exists whenever
		// this rebuild happens.
		if (card_adapter != null) {
			card_adapter = new LazyCard(this);
			list_card.setAdapter(card_adapter);
			card_adapter.notifyDataSetChanged();
		}
	}

	protected void setMain() {
		final MaterialDialog mMaterialDialog = new MaterialDialog(OnlineOdeme.this);
		mMaterialDialog.setTitle("İŞLEM BAŞARILI !").setMessage("Ödeme işlemi başarı ile tamalanmıştır.Teşekkür ederiz.").setPositiveButton("KAPAT", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				Intent intent = new Intent(OnlineOdeme.this, Main.class);
				// CLEAR_TOP returns to an existing Main in the task and removes the activities
				// above it instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
		}).show();
	}

	/**
	 * Reads MyApplication.CARD on every call rather than keeping a copy, so notifyDataSetChanged
	 * is enough to show changes made to the store.
	 */
	public class LazyCard extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;

		Context mContext;

		public LazyCard(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return MyApplication.CARD.getCards().size();
		}

		public CardItem getItem(int position) {
			return MyApplication.CARD.getCards().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.card_item, null);
				holder.tv_date = (MyTextView) convertView.findViewById(R.id.tv_date);
				holder.tv_card = (MyTextView) convertView.findViewById(R.id.tv_card);
				holder.tv_type = (MyTextView) convertView.findViewById(R.id.tv_type);
				holder.ll_sil = (LinearLayout) convertView.findViewById(R.id.ll_sil);
				holder.ll_selected = (LinearLayout) convertView.findViewById(R.id.ll_selected);
				holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the last four digits from the card item are shown, after a fixed masked prefix.
			holder.tv_card.setText("**** **** **** " + MyApplication.CARD.getCards().get(position).getLast4());
			holder.tv_date.setText(MyApplication.CARD.getCards().get(position).getDate());
			holder.tv_type.setText(MyApplication.CARD.getCards().get(position).getType());
			holder.ll_sil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MaterialDialog mMaterialDialog = new MaterialDialog(OnlineOdeme.this);
					mMaterialDialog.setTitle("KARTI SİL !").setMessage("Seçili Kartı silmek istediğinizden emin misiniz?").setPositiveButton("SİL", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<CardItem> temp_card = MyApplication.CARD.getCards();

							// Reference comparison: when the card being deleted is the store's
							// selected card, setCards gets null as the new selection; otherwise
							// the one-argument form is used.
							if (MyApplication.CARD.getSelected_card() == MyApplication.CARD.getCards().get(position)) {

								temp_card.remove(position);
								MyApplication.CARD.setCards(temp_card, null);
							} else {
								temp_card.remove(position);
								MyApplication.CARD.setCards(temp_card);
							}
							// Keeps the local index pointing at the same card after removal.
							// Example: with selected_card 3, deleting position 1 gives 2, deleting
							// 3 gives -1, and deleting 5 leaves 3.
							if (selected_card == position)
								selected_card = -1;
							else if (selected_card > position)
								selected_card--;
							Gson gson = new Gson();
							String json = gson.toJson(MyApplication.CARD);
							MyApplication.e.putString("CARD", json);
							MyApplication.e.commit();

							mMaterialDialog.dismiss();
							card_adapter.notifyDataSetChanged();
						}
					}).setNegativeButton("Vazgeç", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMaterialDialog.dismiss();
						}
					}).show();
				}
			});

			// The icon is chosen by the first substring found in the card type, checked in this
			// order. When none matches, setImageResource is not called and the view keeps its
			// current image.
			if (MyApplication.CARD.getCards().get(position).getType().contains("AMEX"))
				holder.img_type.setImageResource(R.drawable.cc_amex);
			else if (MyApplication.CARD.getCards().get(position).getType().contains("DINN"))
				holder.img_type.setImageResource(R.drawable.cc_dinners);
			else if (MyApplication.CARD.getCards().get(position).getType().contains("DISC"))
				holder.img_type.setImageResource(R.drawable.cc_discover);
			else if (MyApplication.CARD.getCards().get(position).getType().contains("JCB"))
				holder.img_type.setImageResource(R.drawable.cc_jcb);
			else if (MyApplication.CARD.getCards().get(position).getType().contains("MAST"))
				holder.img_type.setImageResource(R.drawable.cc_master);
			else if (MyApplication.CARD.getCards().get(position).getType().contains("VISA"))
				holder.img_type.setImageResource(R.drawable.cc_visa);

			if (selected_card == position) {
				holder.ll_selected.setVisibility(LinearLayout.VISIBLE);
			} else
				holder.ll_selected.setVisibility(LinearLayout.GONE);

			// In edit mode the selection marker is hidden even on the selected row, so a row never
			// shows both controls.
			if (editing) {
				holder.ll_selected.setVisibility(LinearLayout.GONE);
				holder.ll_sil.setVisibility(LinearLayout.VISIBLE);
			} else
				holder.ll_sil.setVisibility(LinearLayout.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the local index changes here; the store is not updated until the select
					// button is pressed.
					selected_card = position;
					card_adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			MyTextView tv_card, tv_date, tv_type;
			LinearLayout ll_sil, ll_selected;
			ImageView img_type;
		}

	}
}
