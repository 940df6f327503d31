/*
 * Wraps each server API call in a static method that builds a request, sends it synchronously and
 * hands back the response text, or "notok" when the status is not 200 or any step throws. Every
 * endpoint URL derives from URL_SERVER, which is read once from the autotribe.server system
 * property when the class loads. Most calls are GETs with query parameters sent through a fresh
 * DefaultHttpClient. sendPost and sendComment post a JSON body, and uploadCommentImage streams a
 * multipart body over HttpURLConnection and returns only the first response line. The class holds
 * no mutable state, and the RESULT_* constants name the JSON keys and status strings used with
 * those responses.
 */
package com.privebex.autotribe.utils;

import android.content.Context;

import com.privebex.autotribe.tools.SP;
import com.privebex.autotribe.tools.TrimString;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClient {
	/**
	 * Same value as RESULT_CONTENT and as the literal content key in the JSON bodies built by
	 * sendPost and sendComment.
	 */
	public static final String CONTENT                   = "content";

	// 服务器，地址（协议、主机、端口）可由系统属性 autotribe.server 指定
	public static final String URL_SERVER                = System.getProperty("autotribe.server", "http://203.0.113.10");
	/**
	 * Each endpoint below is URL_SERVER, then /AutoTribe/API/, then a script name. All are static
	 * finals, so setting autotribe.server after this class has loaded changes nothing.
	 */
	public static final String URL_API_HEAD              = URL_SERVER + "/AutoTribe/API/";
	public static final String URL_LOGIN                 = URL_API_HEAD + "login.php";
	public static final String URL_REGISTER              = URL_API_HEAD + "register.php";
	public static final String URL_CHECK_VERSION         = URL_API_HEAD + "check_version.php";
	public static final String URL_GET_ALL_ESSAY         = URL_API_HEAD + "get_all_essay.php";
	public static final String URL_REFRESH_MY_POST       = URL_API_HEAD + "refresh_my_post.php";
	public static final String URL_REFRESH_ALL_POST      = URL_API_HEAD + "refresh_all_post.php";
	public static final String URL_REFRESH_MY_COMMENT    = URL_API_HEAD + "refresh_my_comment.php";
	public static final String URL_REFRESH_MY_COMMENTED_POST = URL_API_HEAD + "refresh_my_commented_post.php";
	public static final String URL_SEND_POST             = URL_API_HEAD + "write_post.php";
	public static final String URL_SEND_COMMENT          = URL_API_HEAD + "write_comment.php";
	public static final String URL_SEND_COMMENT_IMAGE    = URL_API_HEAD + "upload_comment_image.php";
	/**
	 * Unlike its neighbours, this names the APK file itself under the API directory, not a script.
	 */
	public static final String URL_UPDATE_DOWNLOAD       = URL_API_HEAD + "AutoTribe.apk";
	public static final String URL_GET_POST              = URL_API_HEAD + "get_post.php";
	public static final String URL_GET_ENCYCLOPEDIA_LIST_BY_TYPE = URL_API_HEAD + "get_encyclopedia_list_by_type.php";
	public static final String URL_GET_ENCYCLOPEDIA_BY_TITLE     = URL_API_HEAD + "get_encyclopedia_by_title.php";
	
	// 上传的参数
	public static final String ENFORCE                  = "enforce";
	
	// 服务器返回的json中的关键字
	public static final String RESULT_POST               = "posts";
	public static final String RESULT_LIST               = "list";
	public static final String RESULT_USER_ID            = "user_id";
	public static final String RESULT_USER_NAME          = "user_name";
	public static final String RESULT_COMMENT_ID         = "comment_id";
	public static final String RESULT_CONTENT            = "content";
	
	// 服务器返回值
	public static final String RESULT                    = "result";
	public static final String RESULT_LOGIN_OK           = "login ok";
	public static final String RESULT_GET_OK             = "get ok";
	public static final String RESULT_SEND_OK            = "send ok";
	public static final String RESULT_PARAMETER_WRONG    = "parameter wrong";
	public static final String RESULT_NAME_TOO_LONG      = "user_name too long";
	public static final String RESULT_PASSWORD_TOO_LONG  = "password too long";
	public static final String RESULT_ACCOUNT_NOT_EXIST  = "account not exist";
	public static final String RESULT_PASSWORD_WRONG     = "password wrong";
	public static final String RESULT_REGISTER_OK        = "register ok";
	public static final String RESULT_ACCOUNT_EXIST      = "account exist";
	public static final String RESULT_REFRESH_OK         = "refresh ok";
	public static final String RESULT_UPLOAD_OK          = "upload ok";
	public static final String VERSION_CODE              = "version_code";
	public static final String VERSION_NAME              = "version_name";
	public static final String RESULT_ESSAY              = "essays";
	public static final String RESULT_COMMENTED          = "commented";
	public static final String RESULT_COMMENT            = "comments";
	
	// 图片URL地址
	public static final String URL_IMAGE                 = URL_SERVER + "/AutoTribe/BBS/Image/";	
	
	// 设置超时
    private static final int SO_TIMEOUT                  = 10000;
    /**
     * Connection-establishment timeout in milliseconds, half the read timeout.
     */
    private static final int REQUEST_TIMEOUT             = 5000;
    
    
    // *****************************************************************************************
    // 用户名，密码登陆
    public static String login(String user_name, String password) {
        // Returned unchanged when the status is not 200 or anything throws, including a null
        // argument reaching URLEncoder.encode.
        String result = "notok";
        
        try {
        	// Parameters and client are created fresh per call, so the timeouts apply only to this
        	// request and no connections or cookies carry over between calls.
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			// Both values are URL-encoded as UTF-8, so a space or & cannot split the query; for
			// example "a b&c" becomes a+b%26c.
			String url = URL_LOGIN
					+ "?" + "user_name=" + URLEncoder.encode(user_name, "UTF-8")
					+ "&" + "password=" + URLEncoder.encode(password, "UTF-8");
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils decodes the body with the charset the response declares, or
				// ISO-8859-1 when it declares none.
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    }
    
    
    /**
     * Follows the same GET pattern as login, with an optional email parameter.
     */
    public static String register(String user_name, String password, String email) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			String url = URL_REGISTER
					+ "?" + "user_name=" + URLEncoder.encode(user_name, "UTF-8")
					+ "&" + "password=" + URLEncoder.encode(password, "UTF-8");
			
			if (email.length() > 5) {
				url += "&" + "email=" + URLEncoder.encode(email, "UTF-8");
			}
			
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
	    
        return result;
    } 

    
    /**
     * Posts a JSON object with user_id, password, title, content and has_image to write_post.php.
     * user_id and password come from SP.getString with context c and an empty-string default.
     */
    public static String sendPost(Context c, String title, String content, boolean has_image) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        
        	HttpPost httpRequest = new HttpPost(URL_SEND_POST);
        	
        	JSONObject jsonobj = new JSONObject();
        	// Uses the RESULT_USER_ID constant, so this request key and the response key are the
        	// same user_id.
        	jsonobj.put(HttpClient.RESULT_USER_ID, SP.getString(c, "user_id", ""));
        	jsonobj.put("password", SP.getString(c, "password", ""));
        	jsonobj.put("title", title);
        	jsonobj.put("content", content);
        	// Only a y or n flag is sent; this request carries no image bytes.
        	if (has_image)
        		jsonobj.put("has_image", "y");
        	else
        		jsonobj.put("has_image", "n");
        	
        	// The JSON text is encoded as UTF-8 so non-ASCII titles and content survive.
        	// StringEntity labels it text/plain with that charset rather than application/json.
        	httpRequest.setEntity(new StringEntity(jsonobj.toString(), HTTP.UTF_8));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    }  
    
    
    /**
     * Same as sendPost, but it targets write_comment.php and carries post_id where sendPost
     * carries title.
     */
    public static String sendComment(Context c, String post_id, String content, boolean has_image) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        
        	HttpPost httpRequest = new HttpPost(URL_SEND_COMMENT);
        	
        	JSONObject jsonobj = new JSONObject();
        	jsonobj.put(HttpClient.RESULT_USER_ID, SP.getString(c, "user_id", ""));
        	jsonobj.put("password", SP.getString(c, "password", ""));
        	jsonobj.put("post_id", post_id);
        	jsonobj.put("content", content);
        	if (has_image)
        		jsonobj.put("has_image", "y");
        	else
        		jsonobj.put("has_image", "n");
        	
        	httpRequest.setEntity(new StringEntity(jsonobj.toString(), HTTP.UTF_8));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    }
    
    
    /**
     * Sends the file at filepath as the multipart field image, with comment_id in the query
     * string. Unlike the Apache-based methods, it streams the file through HttpURLConnection and
     * returns the first response line, not the whole body.
     */
    public static String uploadCommentImage(String filepath, String comment_id) {
    	String result = "notok";
        
	    // Declared outside the try so the finally block can close whatever was opened before a
	    // failure.
	    FileInputStream fis        = null;
	    InputStream is             = null;
	    InputStreamReader isr      = null;
	    BufferedReader br          = null;
	    DataOutputStream dos       = null;
	    HttpURLConnection httpURLConnection = null;
	    
        try {
           String end  = "\r\n";
           String twoHyphens = "--";
           // The same marker opens the part and, with a trailing --, closes the body, so it must
           // match the Content-Type header.
           String boundary   = "******";
           
           // comment_id is appended without encoding, so it must already be safe in a query
           // string.
           URL url = new URL(URL_SEND_COMMENT_IMAGE + "?comment_id=" + comment_id);
    	   httpURLConnection = (HttpURLConnection) url.openConnection();
    	   
           httpURLConnection.setConnectTimeout(REQUEST_TIMEOUT);
           httpURLConnection.setReadTimeout(SO_TIMEOUT);
           // Chunked streaming in 32 KiB chunks sends the body as it is written, so no
           // Content-Length is needed and a large image is not held in memory. All settings here
           // must come before getOutputStream.
           httpURLConnection.setChunkedStreamingMode(32*1024);
           httpURLConnection.setDoInput(true);
           httpURLConnection.setDoOutput(true);
           httpURLConnection.setUseCaches(false);
           httpURLConnection.setRequestMethod("POST");
           httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
           httpURLConnection.setRequestProperty("Charset", "UTF-8");
           httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
           
           // Keeps the text after the last slash: /sdcard/pic/a.jpg gives a.jpg. With no slash,
           // lastIndexOf returns -1, so the whole path is used.
           String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
           // The part header is --******, CRLF, the Content-Disposition line, then an empty line
           // (two CRLFs) that separates the headers from the file bytes.
           StringBuilder sb = new StringBuilder();  
           sb.append(twoHyphens);  
           sb.append(boundary);  
           sb.append(end);
           sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"");  // image为键值
           sb.append(filename + "\"");  
           sb.append(end);
           sb.append(end);
           
           dos = new DataOutputStream(httpURLConnection.getOutputStream());  
           // writeBytes writes only the low byte of each char, so the header text must be ASCII.
           dos.writeBytes(sb.toString());  
           
           fis = new FileInputStream(filepath);
           
           // Copies in 10 KiB reads. read returns the number of bytes filled, or -1 at end of
           // file, so only the filled part of the buffer is written each time.
           byte[] buffer = new byte[10240];  // 10k byte
           int count = 0;
           while((count = fis.read(buffer)) != -1) {
             dos.write(buffer, 0, count);
           }
           fis.close();

           // CRLF after the file data, then the closing delimiter --******--, which ends the
           // multipart body.
           dos.writeBytes(end);  
           dos.writeBytes(twoHyphens + boundary + twoHyphens + end);   

           // Pushes buffered bytes out before the response is requested.
           dos.flush();
           
           is = httpURLConnection.getInputStream();  
           isr = new InputStreamReader(is, "utf-8");  
           br = new BufferedReader(isr);  
           // An error status makes getInputStream throw, which the catch turns into notok. An
           // empty body makes readLine return null, so the method then returns null.
           result = br.readLine();

        } catch(Exception e) {  
           // Any failure, from a missing file to a timeout, yields notok and a printed stack
           // trace.
           result = "notok";
           e.printStackTrace();  
        } finally {
           // 出错时也关闭文件、流和连接
           try {
		   		// fis may already have been closed after the copy loop; closing a FileInputStream
		   		// again has no effect.
		   		if (fis != null) fis.close();
		   		if (dos != null) dos.close();
		   } catch (Exception e) {
		   		e.printStackTrace();
		   }
			
		   // Each resource is null-checked because a failure may have stopped the try before it
		   // was opened; disconnect comes last so the socket is released after the streams.
		   if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		   }
		   if (httpURLConnection != null) httpURLConnection.disconnect();
        }

		return result;
    }
    
    
    /**
     * GETs get_all_essay.php with essay_id appended without encoding, and returns the body or
     * notok.
     */
    public static String refreshAllEssayList(String essay_id) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			String url = URL_GET_ALL_ESSAY
					+ "?" + "essay_id=" + essay_id;
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    } 

    
    /**
     * GETs refresh_all_post.php with post_id appended without encoding; non-200 or any exception
     * gives notok.
     */
    public static String refreshAllPostList(String post_id) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			String url = URL_REFRESH_ALL_POST
					+ "?" + "post_id=" + post_id;
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    } 
    
    
    /**
     * GETs refresh_my_post.php with user_id and post_id. Neither is encoded, so both must already
     * be query-safe.
     */
    public static String refreshMyPostList(String user_id, String post_id) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			String url = URL_REFRESH_MY_POST
					+ "?" + "user_id=" + user_id
					+ "&" + "post_id=" + post_id;
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    } 
    
    
    /**
     * GETs refresh_my_commented_post.php with user_id and comment_id, both appended without
     * encoding.
     */
    public static String refreshMyCommentedPostList(String user_id, String comment_id) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			String url = URL_REFRESH_MY_COMMENTED_POST
					+ "?" + "user_id=" + user_id
					+ "&" + "comment_id=" + comment_id;
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    } 
    
    
    /**
     * GETs get_post.php with post_id and comment_id, both unencoded; returns the body or notok.
     */
    public static String getPost(String post_id, String comment_id) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			String url = URL_GET_POST
					+ "?" + "post_id=" + post_id
					+ "&" + "comment_id=" + comment_id;
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    }
    
    
    /**
     * Sends the version string unencoded to check_version.php; the body is returned as-is for the
     * caller to read VERSION_CODE and VERSION_NAME from.
     */
    public static String checkUpdate(String version) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			String url = URL_CHECK_VERSION
					+ "?" + "version=" + version;
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    }
    
    
    /**
     * Unlike the other methods, this takes the complete request URL from the caller and adds no
     * endpoint or parameters, so the caller must build and encode the whole query.
     */
    public static String getEncyclopediaByName(String url) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        	
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    }
    
    
    /**
     * GETs get_encyclopedia_list_by_type.php with type appended without encoding; non-ASCII or
     * reserved characters must be encoded by the caller.
     */
    public static String getEncyclopediaListByType(String type) {
        String result = "notok";
        
        try {
        	BasicHttpParams params = new BasicHttpParams(); 
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT); 
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			String url = URL_GET_ENCYCLOPEDIA_LIST_BY_TYPE
					+ "?" + "type=" + type;
			HttpGet httpRequest = new HttpGet(TrimString.trimBlank(url));
			HttpResponse response = (new DefaultHttpClient(params)).execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
			}
        } catch (Exception e) {
        }        
        
        return result;
    }
}
