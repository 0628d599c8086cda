/*
 * Feeds a list of MyOrders to an Android list view and turns each order into one row of the
 * fm_intheorder_list_item layout. The list is held by reference in iItems and is changed through
 * addItem, removeItems and setListItems, while getCount and getItem read it directly. getView
 * inflates a row only when no recycled view is offered and stores a ViewHolderFree in the row's
 * tag. On every call it reads that holder back from the tag and fills its twelve text views from
 * the order at the given position.
 */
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
import com.ry.tlogistics.app.io.model.MyOrders;
import com.ry.tlogistics.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FmInTheOrderAdapter extends BaseAdapter {

	/**
	 * The one-argument constructor leaves this as an empty list. The two-argument constructor and
	 * setListItems swap in the caller's own list, so later edits to that list show up here, and
	 * removeItems clears the caller's list as well.
	 */
	private List<MyOrders> iItems = new ArrayList<MyOrders>();
	private LayoutInflater mInflater;
	private Context icontext;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public FmInTheOrderAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		icontext = context;
	}

	public FmInTheOrderAdapter(Context context, List<MyOrders> ships) {
		icontext = context;
		iItems = ships;
	}

	public void addItem(MyOrders it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();
	}

	public void setListItems(List<MyOrders> lit) {
		iItems = lit;
	}

	/**
	 * The row count comes straight from the held list, so it follows every add, clear or
	 * replacement without any copy.
	 */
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
	 * Ids are just positions, so an id names a row slot rather than a particular order. After
	 * removeItems or setListItems, the same id can point to a different order.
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
			// The row is inflated with a null parent, so it gets no layout params from the list.
			// The holder is built right away, so the findViewById lookups run once per inflated
			// row instead of on every bind.
			convertView = LayoutInflater.from(icontext).inflate(
					R.layout.fm_intheorder_list_item, null);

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
		// Every field is rewritten on each call, because a recycled row still shows the texts of
		// whatever order it held before. The start time goes through Utils.getMonthAndDay before
		// it is shown.
		holder.fm_intheorder_list_item_datetime.setText(Utils.getMonthAndDay(iItems.get(position).getStarttime()));
		// The people count gets the 人 marker appended, so a value of 3 shows as 3人.
		holder.fm_intheorder_list_item_fellowpeople.setText(iItems.get(position).getFollowpeople()+"人");
		holder.fm_intheorder_list_item_name.setText(iItems.get(position).getName());
		holder.fm_intheorder_list_item_phone.setText(iItems.get(position).getPhone());
		holder.fm_intheorder_list_item_endlinkman.setText(iItems.get(position).getEndlinkman());
		holder.fm_intheorder_list_item_endlinkphone.setText(iItems.get(position).getEndlinkphone());			
		// Addresses get the prefixes 从 (from) and 到 (to), so an end address Shanghai shows as
		// 到Shanghai.
		holder.fm_intheorder_list_item_startaddr.setText("从"+iItems.get(position).getStartaddr());
		holder.fm_intheorder_list_item_endaddr.setText("到"+iItems.get(position).getEndaddr());
		holder.fm_intheorder_list_item_mile_.setText(iItems.get(position).getMile());
		holder.fm_intheorder_list_item_price.setText(iItems.get(position).getPrice());
		holder.fm_intheorder_list_item_status.setText(iItems.get(position).getStatus());
		holder.fm_intheorder_list_item_billid.setText(iItems.get(position).getId());
		return convertView;
	}

	/**
	 * Holds the twelve text views of one row. It lives in that row's tag, so it is created once
	 * per inflated view and reused whenever the list recycles the row.
	 */
	class ViewHolderFree {
		// A ViewHolder just holds references to the views so we don't need to
		// re-find them
		TextView fm_intheorder_list_item_datetime;
		TextView fm_intheorder_list_item_fellowpeople;
		TextView fm_intheorder_list_item_name;
		TextView fm_intheorder_list_item_phone;
		TextView fm_intheorder_list_item_endlinkman;
		TextView fm_intheorder_list_item_endlinkphone;
		TextView fm_intheorder_list_item_startaddr;
		TextView fm_intheorder_list_item_endaddr;
		TextView fm_intheorder_list_item_mile_;
		TextView fm_intheorder_list_item_price;
		TextView fm_intheorder_list_item_status;
		TextView fm_intheorder_list_item_billid;

		/**
		 * Looks up each view by id within the given row. If the row layout lacks one of these ids,
		 * that field stays null and the matching setText in getView throws.
		 */
		ViewHolderFree(View convertView) {
			fm_intheorder_list_item_datetime=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_datetime);
			fm_intheorder_list_item_fellowpeople=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_fellowpeople);
			fm_intheorder_list_item_name=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_name);
			fm_intheorder_list_item_phone=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_phone);
			fm_intheorder_list_item_endlinkman=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_endlinkman);
			fm_intheorder_list_item_endlinkphone=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_endlinkphone);
			fm_intheorder_list_item_startaddr=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_startaddr);
			fm_intheorder_list_item_endaddr=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_endaddr);
			fm_intheorder_list_item_mile_=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_mile_);
			fm_intheorder_list_item_price=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_price);
			fm_intheorder_list_item_status=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_status);
			fm_intheorder_list_item_billid=(TextView) convertView.findViewById(R.id.fm_intheorder_list_item_billid);
			
		}
	}

}
