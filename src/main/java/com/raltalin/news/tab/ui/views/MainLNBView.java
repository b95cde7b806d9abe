/*
 * Dispatches clicks from a set of news-section buttons by the clicked view's id. Messages
 * delivered through the inherited handler are only logged, with the same line that BaseView
 * writes.
 */
package com.raltalin.news.tab.ui.views;

import android.os.Message;
import android.view.View;

import com.raltalin.news.tab.R;

import logging.Logger;

public class MainLNBView extends BaseView implements View.OnClickListener {

	/**
	 * Declared final, so no subclass can add message handling, and every message is only logged.
	 */
	@Override
	public final void onMessage(final Message msg) {
		Logger.debug("handlingMessage _message.what=" + msg.what);
	}

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(final View v) {
        Logger.debug(">> onClick");
        // An id that matches no case reaches the default branch and is ignored. A new section
        // button therefore does nothing on click until its id gets a case here.
        switch (v.getId()) {
            case R.id.MAIN_SUB_LL_BREAKING_NEWS:/** 속보 */
                throw null;
            case R.id.MAIN_SUB_LL_NEWS_HOME:/** 뉴스홈 */
                throw null;
            case R.id.MAIN_SUB_LL_POLITICS:/** 정치 */
                throw null;
            case R.id.MAIN_SUB_LL_ECONOMY:/** 경제 */
                throw null;
            case R.id.MAIN_SUB_LL_GLOBAL:/** 국제 */
                throw null;
            case R.id.MAIN_SUB_LL_LIFE:/** 생활경제 */
                throw null;
            case R.id.MAIN_SUB_LL_ENTERTAINMENT:/** 연예 */
                throw null;
            case R.id.MAIN_SUB_LL_SPORTS:/** 스포츠 */
                throw null;
            case R.id.MAIN_SUB_LL_SOCIETY:/** 사회 */
                throw null;
            case R.id.MAIN_SUB_LL_FIELD21:/** field21 */
                throw null;
            case R.id.MAIN_SUB_LL_8NEWS:/** 8시 뉴스 */
                throw null;
            case R.id.MAIN_SUB_LL_MORNING_NEWS:/** 모닝와이드 */
                throw null;
            case R.id.MAIN_SUB_LL_SPECIAL:// 스페셜
                throw null;
            case R.id.MAIN_SUB_LL_NIGHTLINE:/** 나이트라인 */
                throw null;
            case R.id.MAIN_SUB_LL_OPEN:// 열린 세상
                throw null;
            case R.id.MAIN_SUB_LL_REPORTER_SPECIAL:/** 기자 스페셜 */
                throw null;
            case R.id.MAIN_SUB_V_REPORT:// 제보
                throw null;
            default:
                break;
        }
    }

	/**
	 * Constructor
	 */
	protected MainLNBView() {
		super(null);
	}

}
