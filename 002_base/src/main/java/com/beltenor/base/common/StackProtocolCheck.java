/*
 * Checks a server for a newer protocol stack build by fetching a version-query reply over HTTP and
 * comparing its version with the one passed in. The constructor builds the query URL.
 * isCurrentVersionCheck performs a blocking GET, lets PullParserServerUtil fill fileName, fileSize
 * and hostVersion on this object, and compares the versions with compareVersions. The filled
 * public fields remain readable after the call.
 */
package com.beltenor.base.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 协议栈版本检查
 *
 */
public class StackProtocolCheck {
	public int fileSize=0;
	public String hostVersion;
	public String hostAddress;
	private String currentVersion;
	public String fileName;

	public StackProtocolCheck(String host,String version,String projectName) {
		hostAddress=host;
		currentVersion=version;
		// For host h and project p, the URL becomes h/VersionQuery?appName=p. projectName is
		// appended as given, with no URL encoding.
		hostAddress+="/"+"VersionQuery?appName=";
		hostAddress+=projectName;
	}
	/**
	 * Returns true only on HTTP 200 with a parsed hostVersion longer than 5 characters that
	 * compares greater than currentVersion (see compareVersions).
	 */
	public boolean isCurrentVersionCheck(){
		boolean isNeedUpdate=false;
		HttpGet request=null;
		try {
            HttpParams httpParams = new BasicHttpParams();
            // The connect and read timeouts are both 30 seconds, and the calling thread blocks
            // while the request runs.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
             // 请求HttpClient，取得HttpClient对象
             HttpClient httpClient = new DefaultHttpClient(httpParams);
            request = new HttpGet(hostAddress);
            HttpResponse response = httpClient.execute(request);
            int statuesCode = response.getStatusLine().getStatusCode();
            switch (statuesCode) {
            case 200:
                    // Any other status code, or any exception, leaves isNeedUpdate false.
                    String result = EntityUtils.toString(response.getEntity());
                    PullParserServerUtil.parserVersionFromXMl(result,this);
                	if (hostVersion != null){
             		   if(hostVersion.length()>5){
             			   // For example, host 1.2.10 against current 1.2.9: parts 1 and 2 tie,
             			   // then 10 beats 9, so an update is needed. Equal versions return false.
             			   if(compareVersions(hostVersion, currentVersion)>0){
             				   isNeedUpdate=true;
             			   }else if(compareVersions(hostVersion, currentVersion)<0){
             				   isNeedUpdate=false;
             			   }
             		   }
                  }
            default:
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
		return isNeedUpdate;		
		
	}

	/** dotted versions part by part, numbers by value ("1.0.10" is above "1.0.9", "1.0" equals "1.0.0") */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Missing parts count as 0. If either part is not all digits, the pair is compared as
			// text ignoring case, so 1.0b against 1.0a is positive at the second part.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q))
					: p.compareToIgnoreCase(q);
			if (c != 0)
				return c;
		}
		return 0;
	}
}
