package com.ry.tlogistics.app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ry.tlogistics.R;
import com.ry.tlogistics.app.io.model.LeftDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the left drawer list: one row per LeftDrawer item, with a name, an image and an extra
 * view. Row views are reused through a ViewHolderFree stored as each row's tag.
 */
public class AcMainLeftDrawerAdapter extends BaseAdapter {

	private List<LeftDrawer> iItems = new ArrayList<LeftDrawer>();
	private LayoutInflater mInflater;
	private Context icontext;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public AcMainLeftDrawerAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		icontext = context;
	}

	/**
	 * Keeps the given list itself rather than a copy, so addItem and removeItems change the
	 * caller's list. getView inflates through icontext, so this constructor needs no inflater.
	 */
	public AcMainLeftDrawerAdapter(Context context, List<LeftDrawer> ships) {
		icontext = context;
		iItems = ships;
	}

	public void addItem(LeftDrawer it) {
		iItems.add(it);
	}

	public void removeItems() {
		iItems.clear();
	}

	/**
	 * Swaps in the list by reference. Nothing here calls notifyDataSetChanged(), so the caller
	 * does that after changing items.
	 */
	public void setListItems(List<LeftDrawer> lit) {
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
	 * The id is the row position, so ids change whenever items are added or removed.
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
					R.layout.activity_main_leftdraweer_list_item, null);

			// useBaseHolder is always false, so every inflated row gets a ViewHolderFree tag. The
			// recycled-view branch and the cast below rely on that.
			if (!useBaseHolder) {
				holder = new ViewHolderFree(convertView);
				convertView.setTag(holder);
			}
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			holder = (ViewHolderFree) convertView.getTag();
		}
		
		//Bind the data efficiently with the holder.
		holder=(ViewHolderFree) convertView.getTag();
		// The holder is read back from the tag on both paths, so the tag must be set before this
		// point.
		holder.activity_main_leftdrawer_list_item_name.setText(iItems.get(position).getName());
		holder.activity_main_leftdrawer_list_item_img.setImageResource(iItems.get(position).getImgResId());
		
		// Only the third and sixth rows (positions 2 and 5) make the extra view visible.
		if (position == 2 || position ==5) {
			holder.activity_main_leftdrawer_list_item_view.setVisibility(View.VISIBLE);
		} else {
			holder.activity_main_leftdrawer_list_item_view.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolderFree {
		// A ViewHolder just holds references to the views so we don't need to
		// re-find them
		TextView activity_main_leftdrawer_list_item_name;
		ImageView activity_main_leftdrawer_list_item_img;
		View activity_main_leftdrawer_list_item_view;

		ViewHolderFree(View convertView) {
			activity_main_leftdrawer_list_item_name=(TextView) convertView.findViewById(R.id.activity_main_leftdrawer_list_item_name);
			activity_main_leftdrawer_list_item_img=(ImageView) convertView.findViewById(R.id.activity_main_leftdrawer_list_item_img);
			activity_main_leftdrawer_list_item_view=convertView.findViewById(R.id.activity_main_leftdrawer_list_item_view);
		}
	}

}
