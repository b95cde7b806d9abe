package com.raltalin.news.tab.ui;

import android.content.Context;

/**
 * Popup 생성 하기 위한 Interface
 */
public interface IPopupShower {
	/**
	 * Type 1. 타이틀 + 내용 + 버튼하나 형식의 팝업 생성
	 * 
	 * @param context
	 * @param title
	 * @param sub
	 * @param resIdBtn
	 * @param resIdIcon
	 * @param isTappedOutClose
	 */
	public void showPopup(Context context, String title, String sub,
			int resIdBtn, int resIdIcon, boolean isTappedOutClose);

	/**
	 * Type 1. 타이틀 + 내용 + 버튼하나 형식의 팝업 생성
	 * 
	 * @param context
	 * @param resIdTitle
	 * @param resIdSub
	 * @param resIdBtn
	 * @param resIdIcon
	 * @param isTappedOutClose
	 */
	public void showPopup(Context context, int resIdTitle, int resIdSub,
			int resIdBtn, int resIdIcon, boolean isTappedOutClose);

	/**
	 * Type 2. Title 붙임 Simple일때 사용
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param resIdBtn
	 * @param isTappedOutClose
	 */
	public void showSimplePopup(Context context, String title, String content,
			int resIdBtn,
			boolean isTappedOutClose);

	/**
	 * Type 2. Title 붙임 Simple일때 사용
	 * 
	 * @param context
	 * @param resIdTitle
	 * @param resIdContent
	 * @param resIdBtn
	 * @param isTappedOutClose
	 */
	public void showSimplePopup(Context context, int resIdTitle,
			int resIdContent, int resIdBtn,
			boolean isTappedOutClose);

	/**
	 * 좌/우 버튼이 있는 Simple 확인 팝업
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param resIdBtnLeft
	 * @param resIdBtnRight
	 * @param isTappedOutClose
	 */
	public void showSimpleConfirmPopup(Context context, String title, String content,
			int resIdBtnLeft, int resIdBtnRight,
			boolean isTappedOutClose);

	/**
	 * 좌/우 버튼이 있는 Simple 확인 팝업
	 * 
	 * @param context
	 * @param resIdTitle
	 * @param resIdContent
	 * @param resIdBtnLeft
	 * @param resIdBtnRight
	 * @param isTappedOutClose
	 */
	public void showSimpleConfirmPopup(Context context, int resIdTitle,
			int resIdContent, int resIdBtnLeft, int resIdBtnRight,
			boolean isTappedOutClose);

	/**
	 * Type 3. 확인 팝업
	 * 
	 * @param context
	 * @param title
	 * @param sub
	 * @param res_id_btn_left
	 * @param res_id_btn_right
	 * @param res_id_icon
	 * @param isTappedOutClose
	 * @param user_btn_type
	 */
	public void showConfirmPopup(Context context, String title, String sub,
			int res_id_btn_left, int res_id_btn_right, int res_id_icon,
			int user_btn_type, boolean isTappedOutClose);

	/**
	 * Type 3. 확인 팝업
	 * @param context
	 * @param res_id_title
	 * @param res_id_sub
	 * @param res_id_btn_left
	 * @param res_id_btn_right
	 * @param res_id_icon
	 * @param user_btn_type
	 * @param isTappedOutClose
	 */
	public void showConfirmPopup(Context context, int res_id_title,
			int res_id_sub, int res_id_btn_left, int res_id_btn_right,
			int res_id_icon, int user_btn_type, boolean isTappedOutClose);

	/**
	 * Type A. 재시도 형태로 보여지는 팝업입니다.
	 * 
	 * @param context
	 * @param title
	 * @param sub
	 * @param resIdBtnRight
	 * @param resIdIcon
	 * @param isTappedOutClose
	 */
	public void showRetryPopup(Context context, String title, String sub,
			int resIdBtnRight, int resIdIcon, boolean isTappedOutClose);

	/**
	 * Type A. 재시도 형태로 보여지는 팝업입니다.
	 * 
	 * @param context
	 * @param resIdTitle
	 * @param resIdSub
	 * @param resIdBtnRight
	 * @param resIdIcon
	 * @param isTappedOutClose
	 */
	public void showRetryPopup(Context context, int resIdTitle, int resIdSub,
			int resIdBtnRight, int resIdIcon, boolean isTappedOutClose);
}
