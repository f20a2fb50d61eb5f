/*
 * Shows a print template's items as rows whose view type is the item's own type. Rows of type 4
 * get a delete button and an edit button, and rows of type 5 get an add button that opens a column
 * picker; other types show only text. items2 holds one marker item per section: an add click finds
 * its row's item in items2, and that index becomes the section type passed to showColumnPicker.
 * That type picks the resource array named from prefix, so setPrefix and setItems2 must be called
 * before any add click. Every edit sets dirty, and setPrefix clears it.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensatra.light.R;
import com.fensatra.goods.AppConfig;
import com.fensatra.t1fxzyb.activity.BaseActivity;
import com.fensatra.t1fxzyb.activity.BlueToothPrinterSet;

import app.orderprint.PrintItem;

import fragments.PrintItemFragment;

import java.util.Iterator;
import java.util.List;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;

/**
 * List of print items for editing a print template, driven by the item view type: mode 4 edits or deletes,
 * mode 5 adds columns. dirty records user changes.
 */
public class ItemSelectAdapter extends BaseListAdapter<PrintItem> {
	/**
	 * Later cast to BaseActivity and BlueToothPrinterSet, so the adapter must be created with an
	 * activity of both kinds.
	 */
	private Context context;
	private boolean dirty;
	public ItemSelectAdapter(Context context) {
		super();
		this.context = context;
		dirty = false;
	}
	/**
	 * Only rows of type 1 are unselectable.
	 */
	public boolean isItemSelectable(int pos) {
        return getItemViewType(pos) != 1;
    }
	private final class ItemViewHolder extends ViewHolder<PrintItem> {
		private TextView textView;
		private ImageButton addButton;
		private ImageButton editButton;

		ItemViewHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.text_view);
			addButton = itemView.findViewById(R.id.addcolumn);
			editButton = itemView.findViewById(R.id.editItem);

		}

		@Override
		public void bind(BaseListAdapter<PrintItem> list, int position, PrintItem item) {
			// The holder's view type, which getItemViewType takes from the bound item's type.
			final int flag = getItemViewType();
			String title = BillUtils.toStringOrEmpty(item.getTitle());
			// Only text before the first '|' is shown, so "Name|x" shows "Name". Because idx must
			// be above 0, a title that starts with '|' is shown whole.
			int idx = title.indexOf('|');
			if (idx > 0) {
				title = title.substring(0, idx);
			}
			// Each style setting is written in both branches so a reused row view never keeps the
			// last item's bold, size or gravity.
			if (CommonUtils.isTrue(item.getBold())) {
				textView.setTypeface(null,Typeface.BOLD);
			}else {
				textView.setTypeface(Typeface.DEFAULT);
			}
			if(CommonUtils.isTrue(item.getHeighten())) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
			}else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			}
			if(CommonUtils.isTrue(item.getCenter())){
				textView.setGravity(Gravity.CENTER);
			}else {
				textView.setGravity(Gravity.CENTER_VERTICAL);
			}
			textView.setText(title);
			// Types 5 and 1 are always centred, whatever the item's center flag says. Type 5 also
			// goes back to 15sp even when the item is heightened.
			if (flag == 5 || flag == 1) {
				textView.setGravity(Gravity.CENTER);
				if (flag == 5)
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			}
			textView.setText(title);
			if (flag == 5 || flag == 4) {
				if (flag == 4) {
					addButton.setImageDrawable(context.getResources().getDrawable(R.drawable.del_image));
					editButton.setVisibility(View.VISIBLE);
					// Edit uses the position captured at bind time.
					editButton.setOnClickListener((view)->showItemDialog(position));
				} else {
					editButton.setVisibility(View.GONE);
					addButton.setImageDrawable(context.getResources().getDrawable(R.drawable.addgoods));
				}
				// Reads the view type and position at click time. In type 4 it removes the row.
				// Otherwise it finds the row's item in items2 and uses that index as the picker
				// type, so items2 must be ordered by section type.
				addButton.setOnClickListener((view)->{
					if (getItemViewType() == 4) {
						dirty = true;
						ItemSelectAdapter.this.removeAt(getPosition());
					} else {
						showColumnPicker(items2.indexOf(ItemSelectAdapter.this.getItemOrNull(getPosition())));
					}
				});
			} else {
				editButton.setVisibility(View.GONE);
			}
			// The add/delete button appears only for types 4 and 5.
			addButton.setVisibility((flag == 5 || flag == 4) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * pos -1 means a new item; a new head item goes through addItem at the index indexOfItem gives
	 * for items2's first entry, and other new items are appended.
	 */
	private void showItemDialog(final int pos) {
		Bundle data = new Bundle();
		// Only an existing row's item goes into the bundle; for pos -1 the bundle stays empty.
		if(pos >= 0) data.putParcelable("item", getItemOrNull(pos));
		PrintItemFragment fragment = new PrintItemFragment();
		fragment.setArguments(data);
		// When the dialog returns an item, an existing row is replaced at pos. Either way dirty is
		// set and the list redrawn.
		fragment.setListener((item) -> {
			if (pos == -1 && item.getHead()) {
				addItem(item, indexOfItem(items2.get(0)),true);
			} else if (pos == -1){
				add(item);
			}else {
				replaceItem(pos, item);
			}
			dirty = true;
			notifyDataSetChanged();
		});
		fragment.show(((BaseActivity)context).getSupportFragmentManager(), "custom");
	}
	private String[] columns;
	private String prefix;
	/**
	 * getIdentifier returns 0 when no array named prefix plus "_head", "_body" or "_tail" exists.
	 * Then head and tail leave columns null and return with no dialog, while body falls back to
	 * R.array.body.
	 */
	private void showColumnPicker(int type) {
		columns = null;
		switch (type) {
		case 0:
			int id_head = context.getResources().getIdentifier(prefix+"_head", "array", context.getPackageName());
			if (id_head>0)
				columns = context.getResources().getStringArray(id_head);
			break;
		case 1:
			int id_body = context.getResources().getIdentifier(prefix+"_body", "array", context.getPackageName());
			if (id_body>0)
				columns = context.getResources().getStringArray(id_body);
			else
				columns = context.getResources().getStringArray(R.array.body);
			if(!AppConfig.demoMode) {
				// Outside demo mode, body columns containing either listed substring are filtered
				// out.
				columns = ((BlueToothPrinterSet)context).filterNotMatch(columns, s->s.contains("货位")||s.contains("序列号"));
			}
			break;
		case 2:
			int id_tail = context.getResources().getIdentifier(prefix+"_tail", "array", context.getPackageName());
			if (id_tail>0)
				columns = context.getResources().getStringArray(id_tail);
			break;
		case 3:
			columns = context.getResources().getStringArray(R.array.company);
			break;
		case 4:
			// Type 4 skips the picker and opens an empty new-item dialog.
			showItemDialog(-1);
			return;
		}
		if (columns == null) return;
		// cnts[i] starts true when an existing item's title equals the full column string,
		// including any '|' part. names shows only the part before '|'.
		boolean[] cnts = new boolean[columns.length];
		String[] names = new String[columns.length];
		boolean bFound;
		for(int i = 0;i<cnts.length;i++){
			bFound = false;
			for (PrintItem elm : getItems()) {
				if (columns[i].equals(elm.getTitle())) {
					bFound = true;
					break;
				}
			}
			int idx = columns[i].indexOf('|');
			names[i] = idx>0?columns[i].substring(0, idx):columns[i];
			cnts[i] = bFound;
		}
		// When the callback's r is false, every item of this type is removed. Each column still
		// marked in cnts is then inserted after the section's marker, in column order. The last
		// argument is true only for company columns, type 3.
		DialogUtils.showMultiChoiceDialogWithDefaults(context, names, cnts, (p, r) -> {
			if (!r) {
				dirty = true;
				Iterator<PrintItem> iter = getItems().iterator();
				while (iter.hasNext()) {
					if (iter.next().getType() == type) {
						iter.remove();
					}
				}
				// The marker is looked up after the removal. If the marker sits at 3, two marked
				// columns land at 4 and 5. If it is absent, indexOf gives -1 and inserts start at
				// 0.
				int pos = getItems().indexOf(items2.get(type));
				for (int i = 0; i < cnts.length; i++) {
					if (cnts[i]) {
						PrintItem pi = new PrintItem(columns[i], type, false, false, false, false, false, false);
						getItems().add(++pos, pi);
					}
				}
				notifyDataSetChanged();
			}
		}, (type == 3));
	}
	public boolean isDirty() {
		return dirty;
	}
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public ViewHolder<PrintItem> createItemViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_item_text, parent, false));
	}

	/**
	 * Resets dirty, so a new prefix starts a clean edit session.
	 */
	public void setPrefix(String prefix) {
		this.dirty = false;
		this.prefix = prefix;
	}
	/**
	 * Section markers, indexed by type 0 to 4, as used by the add click and showColumnPicker.
	 */
	private List<PrintItem> items2;
	public void setItems2(List<PrintItem> items) {
		this.items2 = items;
	}
	@Override
	public int getItemViewType(int position) {
		return getItemOrNull(position).getType();
	}

}
