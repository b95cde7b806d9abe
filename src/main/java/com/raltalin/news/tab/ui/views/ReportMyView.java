/*
 * Shows the user's saved reports in a list backed by one settings string, and deletes them by
 * checked flag, one row at a time, or through a confirm dialog from the edit button. setData2
 * parses the stored string into reportsMap keyed by reportId, then builds reportList and a
 * ReportListAdapter from the map's values and switches between the empty page and the list page.
 * Every deletion path edits reportList and reportsMap together and then calls saveReports, which
 * rewrites the whole string from the map. Row buttons call back into onViewDetail and onDelete
 * with positions that index reportList, so the list and the adapter must stay in step.
 */
package com.raltalin.news.tab.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.DataType;

import listeners.CancelDeleteListener;
import listeners.ConfirmDeleteListener;

import java.util.ArrayList;
import java.util.HashMap;

import logging.Logger;
import settings.AppSettings;

import ui.adapters.ReportListAdapter;

import com.raltalin.news.tab.core.interfaces.IOnMyListDeleteClickListener;
import com.raltalin.news.tab.core.interfaces.IOnMyListDetailClickListener;

public class ReportMyView extends BaseLinearView implements AdapterView.OnItemClickListener, View.OnClickListener, IOnMyListDetailClickListener, IOnMyListDeleteClickListener {
	/**
	 * Implemented by the parent to receive the report picked with a row's view button; it is set
	 * through setOnMyListSelectedListener.
	 */
	public interface MyListSelectedListener {
    public void onReportSelected(DataType.ReportData item);
  }

	//- Parent 참조 -//
	public MyListSelectedListener selectedListener = null;

	//- Layout -//
  public ListView listView = null;                 // My쪽기 리스트 뷰
  public Button editButton = null;                 // My쪽기 - 전체 삭제 버튼
  public RelativeLayout nullListPage = null;       // My쪽기 - 리스트 없을 때 페이지
  public RelativeLayout dataListPage = null;       // My쪽기 - 리스트 있는 페이지
	public ReportListAdapter adapter = null;        // My쪽기 - 어댑터 뷰
  
  //- Data -//
  public HashMap<String, DataType.ReportData> reportsMap = null;    // 쪽기 해시맵(id 중복제거를 위해 사용)
  public ArrayList<DataType.ReportData> reportList = null;   // 쪽기 아이템 리스트(listView에 set)

  /**
   * Each constructor inflates the layout before initView, because initView uses editButton and the
   * page views that setLayout looks up.
   */
  public ReportMyView(final Context context) {
    super(context);
    setLayout(context);
    initView();
  }

  public ReportMyView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setLayout(context);
    initView();
  }

  public ReportMyView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    setLayout(context);
    initView();
  }

	//-------------------//
	//- Override Method -//
	//-------------------//
	
	@Override
	public void setPageWidth(int width) {
		super.setPageWidth(width);

    if (editButton != null) {
      // Scales the button height to the page width at a 48:444 ratio with integer division, e.g.
      // width 444 gives 48 and width 720 gives 34560 / 444 = 77.
      int newHeight = width * 48 / 444;
      editButton.getLayoutParams().height = newHeight;
    }

		requestLayout();
	}	

	//------------------//
	//- Public Method -//
	//------------------//
	private void setLayout(Context context) {
    float density = getResources().getDisplayMetrics().density;

    LayoutInflater inflater = LayoutInflater.from(context);

    // attachToRoot is true, so the inflated layout becomes this view's child and the findViewById
    // calls below search inside it.
    inflater.inflate(R.layout.tabscreen_mylist_new, this, true);

    listView = (ListView)findViewById(R.id.lv_mylist);

    editButton = (Button)findViewById(R.id.listedit);

    nullListPage = (RelativeLayout)findViewById(R.id.null_list_page);
    dataListPage = (RelativeLayout)findViewById(R.id.data_list_page);
  }

	@Override
	public final void onMessage(Message msg) {
		super.onMessage(msg);

    switch (msg.what) {
    // My쪽기 리스트에 있는 쪽기 아이템 삭제 버튼 클릭 메시지
    case 4001:
      for (int i = 0; i < reportList.size() && i < reportList.size(); i++) {
        DataType.ReportData da = reportList.get(i);
        
        if (da.checked) {
        	Logger.debug("Removing...item =" + da.title);
          // Removing at i shifts the next report into slot i, so i is decremented to examine that
          // slot again; without this, a checked report right after a removed one would be passed
          // over.
          reportList.remove(i);
          reportsMap.remove(da.reportId);
          i--;
        }
      }
      
      // 삭제된 리스트에 맞춰 Setting 데이터와 화면 표시
      saveReports(reportsMap);
      // The adapter is notified after the list edits so the ListView redraws without the removed
      // reports.
      adapter.notifyDataSetChanged();
      
      break;
    }
  }

  /**
   * 뷰 초기화
   */
  public final void initView() {
    editButton.setOnClickListener(this);

    // 리스트 있는지 확인후 페이지 표시여부 결정
    nullListPage.setVisibility(View.VISIBLE);
    dataListPage.setVisibility(View.GONE);

    // setData2 then shows the list page instead when the stored string yields at least one report.
    setData2();
  }

  /**
   * 쪽기 리스트 저장
   */
  public final void saveReports(HashMap<String, DataType.ReportData> hashMapData) {
		try {
	    // The stored string is emptied first because each loop pass below reads it back and
	    // appends one record, so the result holds one record per map value and none from an
	    // earlier save.
	    AppSettings.getInstance(getContext()).putString("REPORT_MY_LIST", "");
		} catch (final Exception e) {
		}

		final ArrayList<DataType.ReportData> saveList = new ArrayList<DataType.ReportData>(hashMapData.values());

    for (DataType.ReportData data: saveList) {
        String expectedMessage = "";
        Long tsLong = System.currentTimeMillis();
        String timestamp = tsLong.toString();
        // Reads back what earlier passes wrote so this report's record is appended after them.
        String savedData = getReports();

				StringBuilder sb = new StringBuilder();

				sb.append(savedData);
        // Record layout is "start", then 16 fields each ending in '^', then "end|". setData2 reads
        // fields by position 1 to 16, so the order here and there must match; the typed fields
        // are escaped so that they hold no '^' or '|'.
        sb.append("start^");
				sb.append(DataType.ReportData.escape(data.name) + "^");
				sb.append(DataType.ReportData.escape(data.phone) + "^");
				sb.append(DataType.ReportData.escape(data.email) + "^");
				sb.append(DataType.ReportData.escape(data.title) + "^");
				sb.append(DataType.ReportData.escape(data.content) + "^");
				sb.append(data.data1RealPath + "^");
				sb.append(data.data2RealPath + "^");
				sb.append(data.data3RealPath + "^"); 

				// A report without a date is stored with the current time in its place, formatted
				// by the pattern here.
				if (data.date.equals("")) {    // reportDate
					expectedMessage = DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()).toString();
					sb.append(expectedMessage + "^");
				} else {
					sb.append(data.date + "^");
				}

				// A report with no id is stored with the current millisecond timestamp as its id;
				// the in-memory report keeps its empty id until setData2 reloads the string.
				if (data.reportId.equals("")) {    // reportID
					sb.append(timestamp + "^");
				} else {
					sb.append(data.reportId + "^");
				}

				// A missing Uri writes an empty field so the fields after it keep their positions.
				if (data.data1Uri != null) {
					sb.append(data.data1Uri.toString() + "^");
				} else {
					sb.append("^");
				}

				if (data.data2Uri != null) {
					sb.append(data.data2Uri.toString() + "^");
				} else {
					sb.append("^");
				}

				if (data.data3Uri != null) {
					sb.append(data.data3Uri.toString() + "^");
				} else {
					sb.append("^");
				}

				sb.append(data.data1Type + "^");
				sb.append(data.data2Type + "^");
				sb.append(data.data3Type + "^");
				// The closing end marker keeps the last data field from being trailing, so
				// String.split in setData2 does not drop it when it is empty.
				sb.append("end|");

        try {
	        // A failed write is swallowed, and the setting keeps whatever it last held.
	        AppSettings.getInstance(getContext()).putString("REPORT_MY_LIST", sb.toString());
        } catch(final Exception e) {
        }
    }
  }

  /**
   * My쪽기 리스트 데이터 만들기
   */
  public final void setData2() {
		Logger.debug(">> setData()");

		String retData = getReports();
		HashMap<String, DataType.ReportData> hashMapData = new HashMap<String, DataType.ReportData>();

    // getReports returns null when settings access throws, and an empty string after an empty
    // save; both leave the map empty, so the empty page is shown.
    if (retData != null && retData != "" && !retData.equals("")) {
      // Records split on '|' and fields on '^'; index 0 of each record is the start marker and
      // index 17 the end marker, so the data fields sit at indexes 1 to 16.
      String[] dataList = retData.split("\\|");
      
      for (Integer i = 0; i < dataList.length; i++) {
        String[] dataValues = dataList[i].split("\\^");

        DataType.ReportData rData = new DataType.ReportData();
        rData.name = DataType.ReportData.unescape(dataValues[1]);
        rData.phone = DataType.ReportData.unescape(dataValues[2]);
        rData.email = DataType.ReportData.unescape(dataValues[3]);
        rData.title = DataType.ReportData.unescape(dataValues[4]);
        rData.content = DataType.ReportData.unescape(dataValues[5]);
        rData.data1RealPath = dataValues[6];
        rData.data2RealPath = dataValues[7];
        rData.data3RealPath = dataValues[8];
        rData.date = dataValues[9];
        rData.reportId = dataValues[10];
        rData.data1Uri = Uri.parse(dataValues[11]);
        rData.data2Uri = Uri.parse(dataValues[12]);
        rData.data3Uri = Uri.parse(dataValues[13]);
        rData.data1Type = dataValues[14];
        rData.data2Type = dataValues[15];
        rData.data3Type = dataValues[16];

        // Keyed by reportId, so when two records share an id the one parsed later replaces the
        // earlier one.
        hashMapData.put(rData.reportId, rData);
      }
    }
    
    reportsMap = hashMapData;
    Logger.debug("# hashMapData=" + reportsMap);
    Logger.debug("# hashMapData.size()=" + reportsMap.size());
    
    if (reportList != null) {
      // The old list is emptied and the old adapter notified before both are dropped, so the
      // ListView shows no stale rows before setAdapter(null) detaches it.
      reportList.removeAll(reportList);
    }
    
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    
    reportList = null;
    listView.setAdapter(null);
    adapter = null;
    
    View topSeparator = findViewById(R.id.REPORT_MYLIST_V_TOP_SEPARATOR);
    
    if (reportsMap.size() > 0) {
      nullListPage.setVisibility(View.GONE);
      dataListPage.setVisibility(View.VISIBLE);
      
      // The list order follows the HashMap's iteration order rather than the stored order, so a
      // report's position can change between reloads.
      reportList = new ArrayList<DataType.ReportData>(reportsMap.values());
      adapter = new ReportListAdapter(getContext(), reportList);
        
      listView.setAdapter(adapter);
      
      // Row view and delete buttons call back into onViewDetail and onDelete through these two
      // fields.
      adapter.itemListener = this;
      adapter.deleteListener = this;
      
      if (topSeparator != null) {
        topSeparator.setVisibility(View.VISIBLE);
      }
    } else {
      nullListPage.setVisibility(View.VISIBLE);
      dataListPage.setVisibility(View.GONE);
      
      if (topSeparator != null) {
        topSeparator.setVisibility(View.GONE);
      }
    }
  }

  /**
   * My쪽기 리스트 데이터 불러오기
   */
  public String getReports() {
    String result = null;

    try {
      // Reads the same key that saveReports writes; on any exception the stack trace is printed
      // and null is returned.
      result = AppSettings.getInstance(getContext()).getString("REPORT_MY_LIST");
    } catch (Exception e) {
      e.printStackTrace();
    }

  	Logger.debug(" # retData:" + result);

    return result;
  }

	//------------------------------//
	//- Event Handing Method Start -//
	//------------------------------//

  /**
   * OnClick Listener
   */
	@Override
	public final void onClick(final View v) {
    final int id = v.getId();

    // The work on OK and Cancel belongs to ConfirmDeleteListener and CancelDeleteListener, each
    // given this view; the dialog can also be dismissed without either.
    if (id == R.id.listedit) {    // 전체 삭제 버튼 클릭
      getContext();
      AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
      alert.setTitle(R.string.pop_title_notice);
      alert.setIcon(R.drawable.icon_alert);
      alert.setMessage(R.string.pop_msg_report_mylistdel);
      alert.setPositiveButton(R.string.str_ok, new ConfirmDeleteListener(this));
      alert.setNegativeButton(R.string.str_cancel, new CancelDeleteListener(this));
      alert.setCancelable(true);
      alert.show();
    }
  }

  /**
   * ListView item 선택 Listener
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
  }

  /**
   * A row's view button: hands the report to the selected listener. The position indexes
   * reportList.
   */
  @Override
  public final void onViewDetail(int position) {
    if (selectedListener != null) {
      selectedListener.onReportSelected(reportList.get(position));
    }
  }

  /**
   * A row's delete button: removes that report at once, without a confirm.
   */
  @Override
  public final void onDelete(int position) {
    // Positions at or past the end of the list are ignored.
    if (position < reportList.size()) {
      DataType.ReportData report = reportList.get(position);
      // Marks the report with the same checked flag that message 4001 uses to pick reports for
      // removal.
      report.checked = true;
      Logger.debug("Removing...item =" + report.category);
      reportList.remove(position);
      reportsMap.remove(report.reportId);
      saveReports(reportsMap);
      adapter.notifyDataSetChanged();
      // show the empty view once the last report is removed
      if (adapter.getCount() < 1) {
        nullListPage.setVisibility(View.VISIBLE);
        dataListPage.setVisibility(View.GONE);
      }
    }
  }

	/**
	 * Replaces any earlier listener; with null, onViewDetail passes nothing on.
	 */
	public void setOnMyListSelectedListener(MyListSelectedListener l) {
		selectedListener = l;
	}
}
