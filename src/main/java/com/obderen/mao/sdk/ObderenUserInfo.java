/*
 * Holds a user's identity fields and provides network helpers. These are a news-read check posted
 * to a per-mode endpoint and cached for five minutes in ObderenGlobal, a form-encoded POST helper,
 * and lookups for the OS version, Wi-Fi MAC and first non-loopback IP. GetUserNewsCheck builds the
 * parameters; getAuthAPI encodes them with buildFormBody, sends them, and reads the reply with
 * InputStreamToString.
 */
package com.obderen.mao.sdk;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObderenUserInfo implements Serializable {

    private String UserID;
    private String USN;
    private String CharName;
    private String Prefix;
    private String Direct;
    private String UserToken;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String pUserID){
    	this.UserID = pUserID;
    }

    public String getUSN() {
        return USN;
    }

    public void setUSN(String pUSN){
    	this.USN = pUSN;
    }

    public String getCharName() {
        return CharName;
    }

    public void setCharName(String pCharName){
    	this.CharName = pCharName;
    }

    public String getPrefix() {
        return Prefix;
    }

    public void setPrefix(String pPrefix){
    	this.Prefix = pPrefix;
    }

    public String getDirect() {
        return Direct;
    }

    public void setDirect(String pDirect){
    	this.Direct = pDirect;
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String pUserToken){
    	this.UserToken = pUserToken;
    }


	/**
	 * Returns the news-check result for the token and game, or an empty string when either
	 * argument is null or empty. A stored result younger than 300 seconds is reused unless it is
	 * "1"; otherwise the API is called, and its reply, or an empty string on failure, is stored
	 * with the current time.
	 */
	public String GetUserNewsCheck(Context context, final String pUserToken, final String pGameShortName){
		String strNewsInfoCheck = "";

		if(pUserToken != null && !pUserToken.equals("") && pGameShortName != null && !pGameShortName.equals("")){
			String strNewsInfoCheckTime = "";
			String strNewsInfoCheckFlag = "";

			strNewsInfoCheckTime = ObderenGlobal.GetNewsCheckTime();
			strNewsInfoCheckFlag = ObderenGlobal.GetNewsCheckFlag();

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date newsInfoCheckTime = null;
			Date now = new Date();


			//API キプチャ時間の判定(5分時間内の場合)
			if(strNewsInfoCheckTime != null && strNewsInfoCheckTime != ""){
				try {
					newsInfoCheckTime = df.parse(strNewsInfoCheckTime);
				} catch (ParseException e) {
				}

				// Age of the stored result in whole seconds. A result stored at 12:00:00 and read
				// at 12:04:59 gives 299, so the cache is used; reading at 12:05:00 gives 300 and
				// triggers a new request.
				long diff =  (now.getTime() - newsInfoCheckTime.getTime()) / 1000;

				// A stored value of 1 is never served from the cache, so that result is requested
				// again on every call.
				if( (diff < 300) &&  !strNewsInfoCheckFlag.equals("1")){
					//API キプチャの時間の判定（5分時間内） -> Global Varable 参照
					if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_DEV){
						Log.i("### Global CheckTime","GetNewsCheckTime = " + newsInfoCheckTime);
						Log.i("### Global CheckResult", "GetNewsCheckFlag = " + strNewsInfoCheckFlag);
					}
					strNewsInfoCheck = ObderenGlobal.GetNewsCheckFlag();
					return strNewsInfoCheck;
				}

			}

			//API キプチャの時間の判定（5分時間外 または 初回実行）
    		String strCheckURL = "";
    		if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_DEV){
    			strCheckURL =  CommonAppConst.DEV_OBDEREN_WEB_URL + "news_support/newsReadCheck.aspx";
    		} else if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_QA){
    			strCheckURL =  CommonAppConst.QA_OBDEREN_WEB_URL + "news_support/newsReadCheck.aspx";
    		} else {
    			strCheckURL =  CommonAppConst.OBDEREN_WEB_URL + "news_support/newsReadCheck.aspx";
    		}


			// Prepare POST parameters
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserToken", pUserToken);
			params.put("GameShortName", pGameShortName);

			try {

			strNewsInfoCheck = getAuthAPI(strCheckURL, params);

			} catch (Exception e) {
				strNewsInfoCheck = "";
				Log.i("### WEB API Exception", "e = " + e);
			}

			//API キプチャ結果の保存
			ObderenGlobal.SetNewsCheckFlag(strNewsInfoCheck);
			String strDate = df.format(now);
			ObderenGlobal.SetNewsCheckTime(strDate);

			if(ObderenGlobal.GetGamePlayMode() == CommonAppConst.GAME_PLAY_MODE_DEV){
				Log.i("### WEB API", "URL = " + strCheckURL);
				Log.i("### WEB API CheckTime", "SetNewsCheckTime = " + strDate);
				Log.i("### WEB API CheckResult", "SetNewsCheckFlag = " + strNewsInfoCheck);
			}
		}

		return strNewsInfoCheck;
	}

	/**
	 * Posts params as a URL-encoded form to endpoint and returns the reply body with line breaks
	 * removed. An unparsable endpoint gives an empty string. Network errors and any status other
	 * than 200 propagate as IOException, and the connection is disconnected in every case.
	 */
	public String getAuthAPI(final String endpoint,final Map<String, String> params) throws IOException {
		URL url;
		try {
		url = new URL(endpoint);
		} catch (Exception e) {
			Log.i("### getAuthAPI ex", "e = " + e);
			return "";
		}


		String body = buildFormBody(params);
		// Get bytes from body
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		String strGetDataFromAPI = "";
		try {

		conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		// The length is fixed up front from the encoded bytes, so the body is streamed without
		// chunking and its length matches what is written.
		conn.setFixedLengthStreamingMode(bytes.length);
		conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

	    // Get connect output stream;
		OutputStream out = conn.getOutputStream();
        // write parameters
	    out.write(bytes);
	    out.close();

	    // Let's read the response
	    strGetDataFromAPI = InputStreamToString(conn.getInputStream());
        // Check the HTTP status code
	    int status = conn.getResponseCode();
		if (status != 200) {
	        throw new IOException("Post failed with error code " + status);
	    }


		} finally {
		if (conn != null) {
		conn.disconnect();
		}
		}
		return strGetDataFromAPI;
	}


	// The form body "key=value&..." of the parameters, each value URL-encoded.
	static String buildFormBody(final Map<String, String> params) {
		// Create the POST parameters
		StringBuilder bodyBuilder = new StringBuilder();
		// Only values are encoded and keys are appended as they are. The order follows the map's
		// iteration, and '&' goes only between pairs. For example, {UserToken=a b} gives
		// UserToken=a%20b, and an empty map gives an empty string.
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
		Map.Entry<String, String> param = iterator.next();
		bodyBuilder.append(param.getKey()).append('=')
		.append(Uri.encode(param.getValue()));
		if (iterator.hasNext()) {
		bodyBuilder.append('&');
		}
		}
		return bodyBuilder.toString();
	}


	public String InputStreamToString(InputStream is) throws IOException {
		String charset = "UTF-8";
	    // Reads the whole stream as UTF-8; readLine drops line terminators, so a multi-line reply
	    // is joined into one line.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	        sb.append(line);
	    }

	    return sb.toString();
	}


	public String GetDeviceInfo(Context context){
		  // Returns the Android release string; the context argument is not read.
		  return Build.VERSION.RELEASE;
    }


	public String GetMacAddress(Context context){
		WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

         String macAddress = wifiInfo.getMacAddress();

         return macAddress;
    }


	/**
	 * Returns the first non-loopback address, IPv4 or IPv6, found across all interfaces in
	 * enumeration order. Returns an empty string if there is none or if listing the interfaces
	 * fails.
	 */
	public String GetUserIpAddress(){
        String ipAddress = "";

        try {
        	for (Enumeration<NetworkInterface> netIFs = NetworkInterface.getNetworkInterfaces();netIFs.hasMoreElements();) {
        		NetworkInterface netIF = netIFs.nextElement() ;
        		for (Enumeration<InetAddress> ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements();) {
        			InetAddress ip = ipAddrs.nextElement();

        			if( !ip.isLoopbackAddress() ) {
        				ipAddress = ip.getHostAddress();
        				return ipAddress;
        			}
        		}
        	}

        } catch (SocketException e) {
        }


        return ipAddress;
	}
}
