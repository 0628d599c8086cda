package com.ry.tlogistics.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.HistoryOrders;
import com.ry.tlogistics.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists history orders, showing date, status, start and end address and id for each. Row views are
 * reused through a ViewHolderFree tag.
 */
public class FmHistoryAdapter extends BaseAdapter {

	private List<HistoryOrders> iItems = new ArrayList<HistoryOrders>();
	private LayoutInflater mInflater;
	private Context icontext;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public FmHistoryAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		icontext = context;
	}

	/**
	 * Keeps the given list by reference, so addItem and removeItems change the caller's list as
	 * well.
	 */
	public FmHistoryAdapter(Context context, List<HistoryOrders> ships) {
		icontext = context;
		iItems = ships;
	}

	public void addItem(HistoryOrders it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();
	}

	/**
	 * Replaces the backing list without notifying the list view. The caller calls
	 * notifyDataSetChanged() afterwards.
	 */
	public void setListItems(List<HistoryOrders> lit) {
		iItems = lit;
	}

	public int getCount() {
		return iItems.size();
	}

	public Object getItem(int position) {
		return iItems.get(position);
	}

	public boolean areAllItemsSelectable() {
		return false;
	}


	/**
	 * The id is the row position and is not tied to the order, so it shifts when items change.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolderFree holder;
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls to findViewById() on each row.
		boolean useBaseHolder = false;

		// When convertView is not null, we can reuse it directly, there is no
		// need to reinflate it. We only inflate a new View when the convertView
		// supplied by ListView is null.
		if (convertView == null) {
			convertView = LayoutInflater.from(icontext).inflate(
					R.layout.fm_history_list_item, null);

			// useBaseHolder is always false, so every new row is tagged with a holder and the cast
			// on recycled rows holds.
			if (!useBaseHolder) {
				holder = new ViewHolderFree(convertView);
				convertView.setTag(holder);
			}
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolderFree) convertView.getTag();
		}
		
		//Bind the data efficiently with the holder.
		holder=(ViewHolderFree) convertView.getTag();
		// The start time is passed through Utils.getMonthAndDay before display rather than shown
		// raw.
		holder.fm_history_list_item_datetime.setText(Utils.getMonthAndDay(iItems.get(position).getStarttime()));
		holder.fm_history_list_item_status.setText(iItems.get(position).getStatus());
		// "从" ("from") prefixes the start address and "到" ("to") prefixes the end address, for
		// example "从" + "A" gives "从A".
		holder.fm_history_list_item_startaddr.setText("从"+iItems.get(position).getStartaddr());
		holder.fm_history_list_item_endaddr.setText("到"+iItems.get(position).getEndaddr());
		holder.fm_history_list_item_billid.setText(iItems.get(position).getId());
		return convertView;
	}

	class ViewHolderFree {
		// A ViewHolder just holds references to the views so we don't need to
		// re-find them
		TextView fm_history_list_item_datetime;
		TextView fm_history_list_item_status;
		TextView fm_history_list_item_startaddr;
		TextView fm_history_list_item_endaddr;
		TextView fm_history_list_item_billid;

		ViewHolderFree(View convertView) {
			fm_history_list_item_datetime=(TextView) convertView.findViewById(R.id.fm_history_list_item_datetime);
			fm_history_list_item_status=(TextView) convertView.findViewById(R.id.fm_history_list_item_status);
			fm_history_list_item_startaddr=(TextView) convertView.findViewById(R.id.fm_history_list_item_startaddr);
			fm_history_list_item_endaddr=(TextView) convertView.findViewById(R.id.fm_history_list_item_endaddr);
			fm_history_list_item_billid=(TextView) convertView.findViewById(R.id.fm_history_list_item_billid);
		}
	}

}
