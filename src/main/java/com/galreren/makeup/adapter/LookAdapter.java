/*
 * Pager adapter that shows one page per look, each an image that ImageLoader loads from the server
 * address plus the look's photo path. Pages are plain views added to and removed from the
 * ViewPager, and deleting a look rebuilds the pages.
 */
package com.galreren.makeup.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altelio.R;
import com.galreren.makeup.model.LookDataModel;
import com.galreren.makeup.util.ICommonDefine;

import java.util.ArrayList;

public class LookAdapter extends PagerAdapter implements ICommonDefine{

	private Context mContext;
	private ArrayList<LookDataModel> listLook;
	
	private ImageView imgLook;
	
	
	public LookAdapter(Context context, ArrayList<LookDataModel> list) {
		this.mContext = context;
		this.listLook = list;
	}
	
	public ArrayList<LookDataModel> getListLook() {
		return listLook;
	}

	public void setListLook(ArrayList<LookDataModel> listLook) {
		this.listLook = listLook;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the ViewPager destroy and recreate all pages on
		// notifyDataSetChanged, so the pages after a deleted look show the shifted data.
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return listLook.size();
	}
	
	public void deleteLook(int index){
		if(listLook != null){
			listLook.remove(index);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater layoutInflater = (LayoutInflater) container.getContext()
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLook = layoutInflater.inflate(R.layout.look_item_layout, null);
		imgLook = (ImageView) viewLook.findViewById(R.id.imgLook);
		ImageLoader.getInstance().displayImage(ICommonDefine.SERVER_URL + listLook.get(position).photo, imgLook);
		((ViewPager) container).addView(viewLook);
		// The inflated view itself is the page key, which is why isViewFromObject compares by
		// identity.
		return viewLook;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
