/*
 * Feeds alarm entries into an Android list, one row per entry showing its time, name, id, open
 * checkbox and seven weekday labels. getView binds each row through a cached holder. A checkbox
 * click flips the entry's open flag in memory, then modifyClock writes that entry back through
 * SmaDao under its id. The list is held by reference, so those edits also change the caller's
 * entities.
 */
package com.syvitra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.watch.R;
import com.syvitra.db.SmaDao;
import com.syvitra.entity.ClockEntity;

import java.util.ArrayList;

public class ClockAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<ClockEntity> clist;
	/**
	 * Weekday labels are read by index, 0 for Monday through 6 for Sunday, so the array needs at
	 * least seven entries.
	 */
	private String[] days;
	public ClockAdapter(Context c,ArrayList<ClockEntity> list,String[] weekDays){
		context=c;
		this.clist=list;
		this.days=weekDays;
	}
	
	/**
	 * 更新数据
	 * @param mlist
	 */
	public void updateAdapter(ArrayList<ClockEntity> mlist){
		this.clist=mlist;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return clist != null ? clist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return clist != null ? clist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return clist != null ? clist.get(position).get_id() : -1;
	}

	HoldView mHoldView;
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// A null view means a fresh row, so it is inflated and its child lookups are cached in the
		// tag. Otherwise the cached holder is reused.
		if(v==null){
			mHoldView=new HoldView();
			v=LinearLayout.inflate(context, R.layout.clock_item_layout, null);
			mHoldView.monDay=(TextView)v.findViewById(R.id.mon_day);
			mHoldView.tuesDay=(TextView)v.findViewById(R.id.tues_day);
			mHoldView.wesDay=(TextView)v.findViewById(R.id.wednes_day);
			mHoldView.thurDay=(TextView)v.findViewById(R.id.thur_day);
			mHoldView.fridDay=(TextView)v.findViewById(R.id.frid_day);
			mHoldView.staDay=(TextView)v.findViewById(R.id.sta_day);
			mHoldView.sunDay=(TextView)v.findViewById(R.id.sun_day);
			mHoldView.clockTime=(TextView)v.findViewById(R.id.clock_time);
			mHoldView.clockOpen=(CheckBox)v.findViewById(R.id.clock_check);
			mHoldView.name=(TextView)v.findViewById(R.id.clockName);
			mHoldView.item_id=(TextView)v.findViewById(R.id.item_id);
			v.setTag(mHoldView);
		}else{
			mHoldView=(HoldView) v.getTag();
		}
		
		// The listener is set on every bind, so a recycled row's checkbox acts on the position it
		// now shows, not the one it was inflated for.
		mHoldView.clockOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any value other than 1 counts as closed and becomes 1, while 1 becomes 0. The
				// change is saved at once, so the entity matches the checkbox's own toggled state.
				if(clist.get(position).getOpenOrClose()==1){
					clist.get(position).setOpenOrClose(0);
				}else{
					clist.get(position).setOpenOrClose(1);
				}
				modifyClock(position);
			}
		});
		if(clist!=null){
			ClockEntity c=clist.get(position);
			
			if(c!=null){
				// Selected days get their label and a blue colour. Unselected days only turn black
				// and keep whatever text the view already holds.
				if(c.getMon_day()==1){
					mHoldView.monDay.setText(days[0]);
					mHoldView.monDay.setTextColor(Color.rgb(0, 140, 255));
				}else{
					mHoldView.monDay.setTextColor(Color.BLACK);
				}
				if(c.getTues_day()==1){
					mHoldView.tuesDay.setText(days[1]);
					mHoldView.tuesDay.setTextColor(Color.rgb(0, 140, 255));
				}else{
					mHoldView.tuesDay.setTextColor(Color.BLACK);
				}
				if(c.getWes_day()==1){
					mHoldView.wesDay.setText(days[2]);
					mHoldView.wesDay.setTextColor(Color.rgb(0, 140, 255));
				}else{
					mHoldView.wesDay.setTextColor(Color.BLACK);
				}
				if(c.getThur_day()==1){
					mHoldView.thurDay.setText(days[3]);
					mHoldView.thurDay.setTextColor(Color.rgb(0, 140, 255));
				}else{
					mHoldView.thurDay.setTextColor(Color.BLACK);
				}
				if(c.getFrid_day()==1){
					mHoldView.fridDay.setText(days[4]);
					mHoldView.fridDay.setTextColor(Color.rgb(0, 140, 255));
				}else{
					mHoldView.fridDay.setTextColor(Color.BLACK);
				}
				if(c.getSta_day()==1){
					mHoldView.staDay.setText(days[5]);
					mHoldView.staDay.setTextColor(Color.rgb(0, 140, 255));
				}else{
					mHoldView.staDay.setTextColor(Color.BLACK);
				}
				if(c.getSun_day()==1){
					mHoldView.sunDay.setText(days[6]);
					mHoldView.sunDay.setTextColor(Color.rgb(0, 140, 255));
				}else{
					mHoldView.sunDay.setTextColor(Color.BLACK);
				}
				if(c.getOpenOrClose()==1){
					mHoldView.clockOpen.setChecked(true);
				}else{
					mHoldView.clockOpen.setChecked(false);
				}
				mHoldView.clockTime.setText(c.getClock_time());
				mHoldView.name.setText(c.getClockName());
				mHoldView.item_id.setText(String.valueOf(c.get_id()));
			}
		}
		return v;
	}

	/**
	 * 修改数据
	 * @param position
	 */
	private void modifyClock(int position){
		// Null entries are skipped. Otherwise a new SmaDao is made for each call, and it writes
		// the whole entity under its id.
		if(clist.get(position)!=null){
			new SmaDao(context).modifyClock(clist.get(position).get_id(), clist.get(position));
		}
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private class HoldView{
		TextView monDay;
		TextView tuesDay;
		TextView wesDay;
		TextView thurDay;
		TextView fridDay;
		TextView staDay;
		TextView sunDay;
		TextView clockTime;
		CheckBox clockOpen;
		TextView name;
		TextView item_id;
	}
}
