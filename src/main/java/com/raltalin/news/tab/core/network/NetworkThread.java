/*
 * Runs one NetworkParam request on an executor thread. It fetches the URL through
 * CORE_Network.getServerMessage, with the param's message as the body, and reports the outcome to
 * the param's listener, if there is one.
 */
package com.raltalin.news.tab.core.network;

import android.text.TextUtils;

import logging.Logger;

public class NetworkThread implements Runnable {
	
	private NetworkParam m_Param = null;	

	/**
	* @brief Initial Constructor of this class.
	* 
	* @param param 요청 정보
	*/
	public NetworkThread (NetworkParam param)  
	{	
		m_Param = param;
	}
	
	
	public NetworkParam getParam () 
	{
		return m_Param;
	}
	
	
	public void setParam (NetworkParam param)
	{
		m_Param = param;
	}
	

	@Override
	public void run ()
	{
		Logger.debug("NetworkThread run()~~~~~~~~~~~~~~~~~~~~");

		boolean bError = false;
		String responseMessage = "";
		int resultCode = NetworkManager.RESULT_FAILED;

		// keep-alive 를 끄고 요청마다 연결을 닫는다.
		System.setProperty("http.keepAlive", "false");

		try {
			Logger.debug("url = " + m_Param.url);
			responseMessage = CORE_Network.getServerMessage(m_Param.url, m_Param.message, null);			
		} catch (Exception e) {
			e.printStackTrace();
			bError = true;
		}
		
		if (m_Param != null) {
			if(m_Param.listner != null) {
				// An empty or null reply counts as failure, so a 200 response with no body reports
				// RESULT_FAILED with a null message.
				if(!bError && !TextUtils.isEmpty(responseMessage)) {
					resultCode = NetworkManager.RESULT_SUCCESS;
				} else {
					responseMessage = null;
				}
				m_Param.listner.onNetworkCallback(resultCode, m_Param.mode, responseMessage);
			}
		}

	}

}
