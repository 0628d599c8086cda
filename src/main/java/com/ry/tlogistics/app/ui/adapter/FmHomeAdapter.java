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
import com.ry.tlogistics.app.io.model.NewOrders;
import com.ry.tlogistics.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists new orders with date, passenger count, name, distance to the start point, route, mileage,
 * price and id. Row views are reused through a ViewHolderFree tag.
 */
public class FmHomeAdapter extends BaseAdapter {

	private List<NewOrders> iItems = new ArrayList<NewOrders>();
	private LayoutInflater mInflater;
	private Context icontext;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public FmHomeAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		icontext = context;
	}

	/**
	 * Keeps the given list by reference, so later add and clear calls also change the caller's
	 * list.
	 */
	public FmHomeAdapter(Context context, List<NewOrders> ships) {
		icontext = context;
		iItems = ships;
	}

	public void addItem(NewOrders it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();
	}

	/**
	 * Replaces the backing list without notifying the list view. The caller calls
	 * notifyDataSetChanged() afterwards.
	 */
	public void setListItems(List<NewOrders> lit) {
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
	 * The id is the row position and shifts when items change.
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
					R.layout.fm_home_list_item, null);

			// useBaseHolder is always false, so every new row is tagged with a holder, which the
			// cast on recycled rows needs.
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
		holder.fm_home_list_item_datetime.setText(Utils.getMonthAndDay(iItems.get(position).getStarttime()));
		// "人" ("people") follows the count, so 3 shows as "3人".
		holder.fm_home_list_item_fellowpeople.setText(iItems.get(position).getFellowpeople()+"人");
		holder.fm_home_list_item_name.setText(iItems.get(position).getName());
		// A null or empty distance shows "定位失败" ("location failed") in place of a number.
		if (iItems.get(position).getDist() == null || "".equals(iItems.get(position).getDist())) {
			holder.fm_home_list_item_mile.setText("定位失败");
		} else {
			// The distance is shown as-is followed by km. A dist of "3.5" gives "距离出发点3.5km"
			// ("3.5km from the start point").
			holder.fm_home_list_item_mile.setText("距离出发点"+iItems.get(position).getDist()+"km");
		}
		holder.fm_home_list_item_startaddr.setText("从"+iItems.get(position).getStartaddr());
		holder.fm_home_list_item_endaddr.setText("到"+iItems.get(position).getEndaddr());
		// fm_home_list_item_mile_ is a different view from fm_home_list_item_mile. This one shows
		// getMile(), and the other shows the distance text above.
		holder.fm_home_list_item_mile_.setText(iItems.get(position).getMile());
		holder.fm_home_list_item_price.setText(iItems.get(position).getPrice());
		holder.fm_home_list_item_billid.setText(iItems.get(position).getId());
		return convertView;
	}

	class ViewHolderFree {
		// A ViewHolder just holds references to the views so we don't need to
		// re-find them
		TextView fm_home_list_item_datetime;
		TextView fm_home_list_item_billid;
		TextView fm_home_list_item_fellowpeople;
		TextView fm_home_list_item_name; 
		TextView fm_home_list_item_mile;
		TextView fm_home_list_item_startaddr;
		TextView fm_home_list_item_endaddr;
		TextView fm_home_list_item_mile_;
		TextView fm_home_list_item_price;

		ViewHolderFree(View convertView) {
			fm_home_list_item_datetime=(TextView) convertView.findViewById(R.id.fm_home_list_item_datetime);
			fm_home_list_item_billid=(TextView) convertView.findViewById(R.id.fm_home_list_item_billid);
			fm_home_list_item_fellowpeople=(TextView) convertView.findViewById(R.id.fm_home_list_item_fellowpeople);
			fm_home_list_item_name=(TextView) convertView.findViewById(R.id.fm_home_list_item_name);
			fm_home_list_item_mile=(TextView) convertView.findViewById(R.id.fm_home_list_item_mile);
			fm_home_list_item_startaddr=(TextView) convertView.findViewById(R.id.fm_home_list_item_startaddr);
			fm_home_list_item_endaddr=(TextView) convertView.findViewById(R.id.fm_home_list_item_endaddr);
			fm_home_list_item_mile_=(TextView) convertView.findViewById(R.id.fm_home_list_item_mile_);
			fm_home_list_item_price=(TextView) convertView.findViewById(R.id.fm_home_list_item_price);
		}
	}	

}
