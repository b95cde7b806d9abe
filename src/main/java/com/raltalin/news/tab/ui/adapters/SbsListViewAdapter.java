/*
 * Adapter for a list of report entries. Each row shows the title with its category in brackets, a
 * date, a check toggle, and view and delete buttons. Each button is tagged with its row position
 * and routed to this adapter's onClick. The toggle flips the item's checked flag and mirrors it in
 * delList. View and delete pass the position to the registered listeners. getCheckedItems returns
 * a copy of delList and replaces it with an empty list, so each call starts the collection afresh.
 */
package com.raltalin.news.tab.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.interfaces.IOnMyListDeleteClickListener;
import com.raltalin.news.tab.core.interfaces.IOnMyListDetailClickListener;

import java.util.ArrayList;

/**
 * 제보하기 > 내제보 어댑터
 * */
public class SbsListViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener{

    private LayoutInflater				layoutInflater = null;
    /**
     * A single field reused as scratch space: each getView call points it at the holder of the row
     * being bound.
     */
    private ViewHolder					viewHolder = null;
    private Context						context = null;
    private ArrayList<DataType.ReportData> items = null;
    /**
     * Holds the items toggled on, in toggle order. Toggling an item off removes it again.
     */
    private ArrayList<DataType.ReportData> delList = new ArrayList<DataType.ReportData>();

    private IOnMyListDetailClickListener mOnMyListDetailClickListener = null;
    private IOnMyListDeleteClickListener	mOnMyListDeleteClickListener = null;

    public SbsListViewAdapter(Context context,
    ArrayList<DataType.ReportData> items)
    {
        this.context		 = context;
        // A null list is replaced by an empty one, so getCount and getItem work before any data
        // arrives.
        if(items==null)
        {
            this.items = new ArrayList<DataType.ReportData>();
        }
        else
        {
            this.items		 = items;
        }
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public DataType.ReportData getItem(int position)
    {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final DataType.ReportData item = this.getItem(position);
        if (convertView == null)
        {
            // Inflated without a parent, so the list sizes the row. The holder is stored as the
            // tag so a reused convertView skips the findViewById calls.
            convertView = layoutInflater.inflate(R.layout.tabscreen_mylist_item,	null);
            viewHolder = new ViewHolder();

            viewHolder.tv_title		= (TextView)	convertView.findViewById(R.id.s11_title);
            viewHolder.tv_savedate 	= (TextView) 	convertView.findViewById(R.id.s11_date);
            viewHolder.cb_box		= (View) 	convertView.findViewById(R.id.s11_delcheck);
            viewHolder.v_btn_view	= (View)	convertView.findViewById(R.id.TV_REPORT_MYLIST_VIEW);
            viewHolder.v_btn_delete	= (View)	convertView.findViewById(R.id.TV_REPORT_MYLIST_DELETE);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String displayText = "["+item.title+"] "+item.category;
        // Caps the text below 500 characters. A 520-character string keeps its first 496
        // characters plus "...", which gives 499.
        if(displayText.length()>=500)
        {
            displayText = displayText.substring(0, 496);
            displayText = displayText + "...";
        }
        viewHolder.tv_title.setText(displayText);
        viewHolder.tv_savedate.setText(item.date);
        // Each button carries its current position as a tag, and onClick reads it back to find the
        // item. The tags are reset on every bind because rows are reused.
        viewHolder.cb_box.setTag(position);
        viewHolder.cb_box.setOnClickListener(this);
        viewHolder.v_btn_view.setTag(position);
        viewHolder.v_btn_view.setOnClickListener(this);
        viewHolder.v_btn_delete.setTag(position);
        viewHolder.v_btn_delete.setOnClickListener(this);

        // Selection is set on every call from item.checked, so a recycled row never keeps the
        // previous row's state.
        if(item.checked)
        {
            viewHolder.cb_box.setSelected(true);
        }
        else
        {
            viewHolder.cb_box.setSelected(false);
        }

        convertView.setOnTouchListener(this);
        return convertView;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged and without touching delList;
     * callers refresh the view themselves.
     */
    public void setArrayList(ArrayList<DataType.ReportData> arrays)
    {
        items	= arrays;
    }

    public ArrayList<DataType.ReportData> getArrayList()
    {
        return items;
    }

    @Override
    public void onClick(View v)
    {
        switch ( v.getId() )
        {
            case R.id.s11_delcheck :
                // The tag is parsed from its string form and looked up in items, so items must
                // still hold the position the row was bound with.
                boolean currentValue = items.get(Integer.parseInt(v.getTag().toString())).checked;
                items.get(Integer.parseInt(v.getTag().toString())).checked = !currentValue;
                DataType.ReportData clicked = items.get(Integer.parseInt(v.getTag().toString()));
                // currentValue is the state before the flip: an item that was checked leaves
                // delList, and an item that was unchecked joins it.
                if (currentValue)
                    delList.remove(clicked);
                else
                    delList.add(clicked);
                // Redraws the rows so the toggle's selected state follows the new checked flag.
                notifyDataSetChanged();

                break;
            case R.id.TV_REPORT_MYLIST_VIEW :
                if(mOnMyListDetailClickListener!=null)
                {
                    mOnMyListDetailClickListener.onViewDetail( Integer.parseInt(v.getTag().toString()) );
                }
                break;
            case R.id.TV_REPORT_MYLIST_DELETE :
                if(mOnMyListDeleteClickListener!=null)
                {
                    mOnMyListDeleteClickListener.onDelete( Integer.parseInt(v.getTag().toString()) );
                }
                break;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Drops the inflater, items, holder and context references when the adapter is finalized.
        free();
        super.finalize();
    }

    private void free()
    {
        layoutInflater = null;
        items = null;
        viewHolder = null;
        context = null;
    }

    public ArrayList<DataType.ReportData> getCheckedItems()
    {
        // Hands out a shallow copy and then starts a new empty list, so a second call returns only
        // what was toggled on after the first. The checked flags on the items themselves stay as
        // they are.
        ArrayList<DataType.ReportData> retData = (ArrayList<DataType.ReportData>)delList.clone();
        delList = new ArrayList<DataType.ReportData>();
        return retData;
    }

    public void setOnMyListDetailClickListener(IOnMyListDetailClickListener l)
    {
        mOnMyListDetailClickListener = l;
    }

    public void setOnMyListDeleteClickListener(IOnMyListDeleteClickListener l)
    {
        mOnMyListDeleteClickListener = l;
    }

    //ViewHolder를 이용하여 객체 재사용을 극대화시켜 성능향상.
    private class ViewHolder
    {
        public TextView 	tv_title = null;
        public TextView 	tv_savedate = null;
        public View 	cb_box = null;
        public View		v_btn_view = null;
        public View		v_btn_delete = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true consumes any touch that reaches the row view itself. The buttons inside
        // still get their own clicks.
        return true;
    }

}
