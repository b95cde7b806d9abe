/*
 * Shows a fixed report-information screen. Each constructor inflates the same layout into this
 * view and then fills its title and description with colored HTML text. setPageWidth resizes the
 * inflated root layout to a given width.
 */
package com.raltalin.news.tab.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalin.news.tab.R;

import logging.Logger;

/**
 * This is the Report Information ContentView
 */
public class ReportInfoView extends BaseLinearView {

	public ReportInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout must be inflated before initViews runs. initViews finds the title and
		// description by id, and those views exist only once inflate has attached the layout to
		// this view.
		setLayout(context);
		initViews();
	}

	public ReportInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayout(context);
		initViews();
	}

	public ReportInfoView(Context context) {
		super(context);
		setLayout(context);
		initViews();
	}

	private void setLayout(Context context) {
		Logger.debug(">> setLayout()");
		LayoutInflater.from(context).inflate(R.layout.tabscreen_information_new, this, true);
	}

	public final void initViews() {
		Logger.debug(">> init()");

			TextView title = (TextView) findViewById(R.id.TV_REPORT_INFORMATION_TOP_TITLE_BOTTOM);
			TextView contents = (TextView) findViewById(R.id.tv_desc);

			// Html.fromHtml turns the font color tags into colored spans, so each part of the
			// sentence keeps its own color.
			title.setText(Html
					.fromHtml("<font color=#0073A5>여러분의 생생한 제보</font>"
							+ "<font color=#585858>를 기다리고 있습니다.</font>"));

			contents.setText(Html
					.fromHtml("<font color=#333333><b>EXAMPLETV</b>를 통해 긴박한 사건사고 현장이나 생생한 고발 현장을 제보해주세요.</font>"
							+ "<p><font color=#585858>개인별 활동 내역과 뉴스 반영 여부에 따라 소정의 사례비를 지급합니다.</font></p>"

							+ "<p><font color=#585858>제보 내용 확인을 위해 사진과 동영상을 전송할 때 휴대전화번호 등 개인정보도 입력해주세요.</font></p>"
							+ "<font color=#585858>네트워크 문제로 전송에 실패할 경우 해당 자료는 MY 보관함에 저장돼 추후 재전송이 가능하며, "
							+ "가입하신 요금제에 따라 데이터 전송 요금이 부과될 수 있습니다.</font>"));

			contents.requestLayout();
	}

	@Override
	public void setPageWidth(int width) {
		super.setPageWidth(width);
		// The root is looked up inside the inflated layout. The width is written into its existing
		// layout params, and requestLayout applies it on the next layout pass.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_root);
		layout.getLayoutParams().width = width;
		requestLayout();
	}

}
