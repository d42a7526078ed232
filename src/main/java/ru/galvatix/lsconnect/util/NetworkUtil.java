/*
 * Sends signed HTTP POST, PUT and GET requests with the Apache HttpClient and returns the response
 * body as a string. Each public method calls a private query method. That method builds a client
 * with a 20 s connect timeout and a 30 s read timeout, adds Date and Authorization headers from
 * getAuth, and unwraps gzip responses. On failure a query method returns null and records a
 * message in the shared static error field, which getError exposes. The public method then returns
 * a fixed JSON failure string instead. Requests are signed with the user's keys, or with SIGN and
 * PUBLIC_KEY when the user is null.
 */
package ru.galvatix.lsconnect.util;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import ru.galvatix.lsconnect.data.UserData;

public class NetworkUtil {

	/**
	 * Default sign key and public key, used by every query method whenever the user argument is
	 * null.
	 */
	public static String SIGN	    = "YOUR_SIGNATURE_KEY";
	public static String PUBLIC_KEY  = "YOUR_PUBLIC_KEY";

    private static final String TAG = "NetworkWorker";
    /**
     * Holds the message of the most recent failure. It is only written on failure, so it keeps its
     * value through later successful calls.
     */
    private static String error = "";
    
	public static String getError() {
		return error;
	}

	/**
	 * Returns the raw response text, or the fixed failure JSON if anything throws. When queryPost
	 * returns null, the InputStreamReader constructor throws NullPointerException, and that
	 * exception lands in the catch.
	 */
	public static String POST(String URL, String postData, List<NameValuePair> nameValuePairs, UserData user) {
        String result = "{\"success\":false,\"data\":{\"errorCode\":\"0\",\"errorMsg\":\"Network error\"}}";
        try {
        	BufferedReader reader = new BufferedReader(new InputStreamReader(queryPost(URL, postData, nameValuePairs, user)));
        	StringBuilder builder = new StringBuilder();
	        String text = "";
	        // readLine strips line endings and the loop joins the lines with nothing between them,
	        // so a multi-line body comes back as a single line.
	        while((text = reader.readLine()) != null) {
	        	builder.append(text);
	        }
	        result = builder.toString();
        }
        catch(Exception e) {}
        return result;
    }
	
	/**
	 * Same flow as POST, but routed through queryPut.
	 */
	public static String PUT(String URL, String postData, List<NameValuePair> nameValuePairs, UserData user) {
        String result = "{\"success\":false,\"data\":{\"errorCode\":\"0\",\"errorMsg\":\"Network error\"}}";
        try {
        	BufferedReader reader = new BufferedReader(new InputStreamReader(queryPut(URL, postData, nameValuePairs, user)));
        	StringBuilder builder = new StringBuilder();
	        String text = "";
	        while((text = reader.readLine()) != null) {
	        	builder.append(text);
	        }
	        result = builder.toString();
        }
        catch(Exception e) {}
        return result;
    }

    /**
     * Same flow as POST with no request body, routed through queryGet.
     */
    public static String GET(String URL, UserData user) {
        String result = "{\"success\":false,\"data\":{\"errorCode\":\"0\",\"errorMsg\":\"Network error\"}}";
        try
        {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(queryGet(URL, user)));
	        StringBuilder builder = new StringBuilder();
	        String text = "";
	        while((text = reader.readLine()) != null) {
	        	builder.append(text);
	        }
	        result = builder.toString();
        }
        catch(Exception e) {}
        return result;
    }
    
    private static InputStream queryPost(String URL, String postData, UserData user) {
    	return queryPost(URL, postData, null, user);
    }
    
    private static InputStream queryPost(String URL, String postData, List<NameValuePair> nameValuePairs, UserData user) {
    	InputStream is;
    	try {
            HttpParams httpParameters = new BasicHttpParams();
            // Both values are in milliseconds: 20 s to connect and 30 s waiting for data on the
            // socket.
            int timeoutConnection = 20000;
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpPost httppost = new HttpPost(URL);
            String body = "";
            // The form pairs are encoded first and then read back into body, so the signing step
            // sees the encoded text. convertStreamToString appends a newline after each line it
            // reads.
            if(nameValuePairs != null)
            {
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
            	httppost.setEntity(entity);
            	body = convertStreamToString(entity.getContent());
            }
            // A non-null postData replaces the form entity and becomes the signed body, so a raw
            // string takes precedence over form pairs.
            if(postData != null)
            {
            	httppost.setEntity(new StringEntity(postData));
            	body = postData;
            }

            // The same string feeds both the signature and the Date header. It is formatted from
            // the device clock in the default time zone.
            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
            // Only the URI path is signed; the host and query string are left out.
            String auth = getAuth(user == null ? SIGN : user.signature_key, "POST", httppost.getURI().getPath(), date, body, user == null ? PUBLIC_KEY : user.api_key);
            httppost.addHeader("Authorization",  auth);
            httppost.addHeader("Date", date);
            httppost.setParams(httpParameters);
            
            HttpResponse response = httpclient.execute(httppost);
            is = response.getEntity().getContent();
            
            // A gzip Content-Encoding, matched case-insensitively, wraps the stream so that
            // callers always read decompressed text.
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	is = new GZIPInputStream(is);
            }
        } catch (SocketTimeoutException ex) {
        	// A SocketTimeoutException keeps its own message. Any other exception is logged and
        	// replaced by a generic message.
        	error = ex.getMessage();
        	is = null;
		} catch (Exception e) {
            Log.e(TAG,"Error in http connection "+e.toString());
            error = "Error in connection";
            is = null;
        }
        return is;
    }

    private static InputStream queryPut(String URL, String postData, List<NameValuePair> nameValuePairs, UserData user) {
    	InputStream is;
    	try {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 20000;
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // The user agent is set both on the parameter set and on the client's own params.
            httpParameters.setParameter("http.useragent", "Android mobile");
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            httpclient.getParams().setParameter("http.useragent", "Android mobile");

            HttpPut httpput = new HttpPut(URL);
            
            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
            // The signature is computed before any entity is attached, using postData directly; a
            // null postData passes null to getAuth.
            String auth = getAuth(user == null ? SIGN : user.signature_key, "PUT", httpput.getURI().getPath(), date, postData, user == null ? PUBLIC_KEY : user.api_key);
            httpput.addHeader("Authorization",  auth);
            httpput.addHeader("Date", date);
            httpput.setParams(httpParameters);
            
            // As in queryPost, a non-null postData entity replaces the form entity.
            if(nameValuePairs != null)
            	httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            if(postData != null)
            	httpput.setEntity(new StringEntity(postData));
            
            HttpResponse response = httpclient.execute(httpput);
            is = response.getEntity().getContent();

            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	is = new GZIPInputStream(is);
            }
        } catch (SocketTimeoutException ex) {
        	error = ex.getMessage();
        	is = null;
		} catch (Exception e) {
	        Log.e(TAG,"Error in http connection "+e.toString());
	        error = "Error in connection";
	        is = null;
        }
        return is;
    }

    private static InputStream queryGet(String URL, UserData user) {
    	InputStream is;
    	try {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 20000;
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            httpParameters.setParameter("http.useragent", "Android mobile");
            String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
 
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpGet httpget = new HttpGet(URL);
            // GET requests are signed with a null body.
            String auth = getAuth(user == null ? SIGN : user.signature_key, "GET", httpget.getURI().getPath(), date, null, user == null ? PUBLIC_KEY : user.api_key);
            httpget.addHeader("Authorization",  auth);
            httpget.addHeader("Date", date);
            httpget.setParams(httpParameters);
            
            HttpResponse response = httpclient.execute(httpget);
			is = response.getEntity().getContent();
			
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            	is = new GZIPInputStream(is);
            }
        } catch (SocketTimeoutException ex) {
        	error = ex.getMessage();
        	is = null;
		} catch (Exception e) {
	        Log.e(TAG,"Error in http connection "+e.toString());
	        error = "Error in connection";
	        is = null;
        }
        return is;
    }

	/**
	 * Decodes the stream as ISO-8859-1 through an 8-char buffer and appends a newline after every
	 * line, including the last one. It returns null for a null stream, closes the stream after
	 * reading, and locks on the class.
	 */
	private static synchronized String convertStreamToString(InputStream is) throws Exception {
	    String line = ""; 
	    StringBuilder total = new StringBuilder();
	    if(is == null) {
	      Log.v(TAG,"Server response is null");
	      return null;
	    }
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	    while ((line = rd.readLine()) != null) { 
	        total.append(line + "\n"); 
	    }
	    is.close();
	    return total.toString();
	}

	//auth
	public final static String getAuth(String sign_key, String method, String uri, String date, String body, String public_key) {
		// Builds the value "LSC <public key>:<hex SHA-256>". The hashed text is the sign key, the
		// method, the cleaned path and the date, each followed by a newline. Returns null if
		// SHA-256 is unavailable.
		String auth = null;
		String hash = null;
		String data = null;
		// Every "/gcs" substring is removed before signing; for example, "/gcs/a" becomes "/a".
		String cleanUri = uri.replace("/gcs", "");
		MessageDigest sha;
		if(body==null) {
			try {
				sha = MessageDigest.getInstance("SHA-256");
			} catch(NoSuchAlgorithmException e) {
				return null;
			}
			data = sign_key + "\n" + method + "\n" + cleanUri + "\n" + date + "\n";
			sha.update(data.getBytes());
			// A SHA-256 digest is 32 bytes, so the hash is always 64 lowercase hex characters.
			hash = bytesToHexString(sha.digest());
			auth = "LSC " + public_key + ":" + hash;
		}else {
			try {
				sha = MessageDigest.getInstance("SHA-256");
			} catch(NoSuchAlgorithmException e) {
				return null;
			}
			data = sign_key + "\n" + method + "\n" + cleanUri + "\n" + date + "\n";
			sha.update(data.getBytes());
			hash = bytesToHexString(sha.digest());
			auth = "LSC " + public_key + ":" + hash;
		}
		return auth;
	}

	static String bin2hex(byte[] data) {
	    // BigInteger(1, data) reads the bytes as an unsigned number, and the format width pads
	    // leading zeros. For example, the bytes {0x00, 0x0f} give the format %04x and the result
	    // "000f".
	    return String.format("%0" + (data.length*2) + "x", new BigInteger(1, data));
	}
	
	private static String bytesToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for(int i=0; i< bytes.length; i++) {
			// Masking with 0xFF maps a negative byte into the range 0–255, so byte -1 becomes
			// "ff". A single digit gets a leading zero, so 0x0a becomes "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if(hex.length() == 1)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}
}
