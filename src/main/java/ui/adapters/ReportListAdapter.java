/*
 * Backs a list of saved reports: getView fills each recycled row with the report's
 * category-prefixed title, date and checked state, and tags the row's check, view and delete
 * controls with the row position. Clicks on those controls come back to onClick, which turns the
 * tag into an index into reports and then either flips that report's checked flag in place or
 * passes the index to whichever detail or delete listener is assigned. The adapter keeps the list
 * given to its constructor, so changes the caller makes to it show on the next redraw.
 */
package ui.adapters;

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

import java.lang.ref.WeakReference;
import java.util.ArrayList;


public final class ReportListAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {

    /**
     * ViewHolder pattern
     */
    public final class ViewHolder {
        public TextView titleView = null;
        public TextView dateView = null;
        public View deleteCheck = null;
        public View viewButton = null;
        public View deleteButton = null;
    }

    public Context context = null;
    public ArrayList<DataType.ReportData> reports = null;

    public LayoutInflater inflater = null;
    /**
     * Holder of the row most recently bound by getView; each call replaces it, so it only refers
     * to the current row within one getView.
     */
    public ViewHolder holder = null;

    private ArrayList<WeakReference<DataType.ReportData>> refReporetList = new ArrayList<>();


    /**
     * Both listeners are optional; onClick ignores a click whose listener is still null.
     */
    public IOnMyListDetailClickListener itemListener = null;
    public IOnMyListDeleteClickListener deleteListener = null;

    public ReportListAdapter(Context context, ArrayList<DataType.ReportData> reports) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns zero instead of failing.
        if (reports == null) {
            this.reports = new ArrayList<>();
        } else {
            this.reports = reports;
        }

        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final void finalize() throws Throwable {
        this.inflater = null;
        this.reports = null;
        this.holder = null;
        this.context = null;
        super.finalize();
    }

    @Override
    public final int getCount() {
        return reports.size();
    }

    @Override
    public final Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DataType.ReportData report = reports.get(position);

        // A new row is inflated and its views are looked up once; a recycled row gets its holder
        // back through the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tabscreen_mylist_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.s11_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.s11_date);
            holder.deleteCheck = convertView.findViewById(R.id.s11_delcheck);
            holder.viewButton = convertView.findViewById(R.id.TV_REPORT_MYLIST_VIEW);
            holder.deleteButton = convertView.findViewById(R.id.TV_REPORT_MYLIST_DELETE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String txt = "[" + report.category + "] " + report.title;
        // Long titles are cut so the shown text stays under 500 characters: a 600-character string
        // becomes its first 496 characters plus three dots, 499 in all.
        if (txt.length() >= 500) {
            txt = txt.substring(0, 496) + "...";
        }
        holder.titleView.setText(txt);
        holder.dateView.setText(report.date);
        // Each control stores the current position as its tag, and the tag is rewritten on every
        // bind because a recycled row may now show another report.
        holder.deleteCheck.setTag(position);
        holder.deleteCheck.setOnClickListener(this);

        holder.viewButton.setTag(position);
        holder.viewButton.setOnClickListener(this);

        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(this);

        if (report.checked) {
            holder.deleteCheck.setSelected(true);
        } else {
            holder.deleteCheck.setSelected(false);
        }

        convertView.setOnTouchListener(this);

        return convertView;
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            case R.id.s11_delcheck : {
                // The tag is turned back into the index getView stored; flipping the report's own
                // flag and calling notifyDataSetChanged makes the next bind show the new selected
                // state.
                boolean selected = reports.get(Integer.parseInt(v.getTag()
                        .toString())).checked;
                reports.get(Integer.parseInt(v.getTag().toString())).checked = !selected;
                this.notifyDataSetChanged();

            }
            break;
            case R.id.TV_REPORT_MYLIST_VIEW : {
                if (this.itemListener != null) {
                    this.itemListener.onViewDetail(Integer.parseInt(v.getTag().toString()));
                }
            }
            break;
            case R.id.TV_REPORT_MYLIST_DELETE : {
                if (this.deleteListener != null) {
                    this.deleteListener.onDelete(Integer.parseInt(v.getTag().toString()));
                }
            }
            break;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        // Returning true marks each touch that reaches the row's own listener as consumed, so the
        // row view's default touch handling does not run.
        return true;
    }
}
