/*
 * Shows a list of weekday rows, each with a selectable button, and mirrors each row's checked
 * state into an int array the caller passes in. selectItem changes one row and redraws. getView
 * then writes 1 or 0 into dayFiled at that row's position, so the array is current only for rows
 * that have been drawn.
 */
package com.syvitra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravia.watch.R;

import java.util.ArrayList;

public class WeekAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<TimeField> clist;
	/**
	 * The eight-slot default is replaced by whatever array the constructor gets, and that array
	 * must be at least as long as the list.
	 */
	private int[] dayFiled=new int[8];
	public WeekAdapter(Context context,ArrayList<TimeField> list,int[] filed){
		this.mContext=context;
		this.clist=list;
		this.dayFiled=filed;
	}
	
	public void updateAdapter(ArrayList<TimeField> list){
		this.clist=list;
		notifyDataSetChanged();
	}
	public ArrayList<TimeField> getWeekList(){
		return clist;
	}

	public int[] getDayFiled() {
		return dayFiled;
	}

	public void setDayFiled(int[] dayFiled) {
		this.dayFiled = dayFiled;
	}
	
	/**
	 * 选中
	 * @param position
	 */
	public void selectItem(int position,boolean checked){
		clist.get(position).setChecked(checked);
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
		return clist != null ? clist.get(position).getId() : 0;
	}
	HoldView holdView;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			holdView=new HoldView();
			convertView=LinearLayout.inflate(mContext, R.layout.clock_setting_item_layout, null);
			holdView.check_btn=(ImageButton)convertView.findViewById(R.id.check_btn);
			holdView.week_v=(TextView)convertView.findViewById(R.id.week_v);
			convertView.setTag(holdView);
		}else{
			holdView=(HoldView) convertView.getTag();
		}
		
		if(clist!=null){
			TimeField entity=clist.get(position);
			// Button state and dayFiled are set together. For example, a checked row 2 selects its
			// button and sets dayFiled[2] to 1.
			if(entity.isChecked()){
				holdView.check_btn.setSelected(true);
				dayFiled[position]=1;
			}else{
				holdView.check_btn.setSelected(false);
				dayFiled[position]=0;
			}
			holdView.week_v.setText(entity.getWeek());
		}
		return convertView;
	}
	class HoldView{
		byte _id;
		ImageButton check_btn;
		TextView week_v;
	}

}
