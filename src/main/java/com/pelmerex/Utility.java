/*
 * Provides the SDK's shared helpers: location checks driven by GeoQSDK settings, tracking
 * intervals read from the first stored configuration, and a set of GET and POST request methods.
 * Each request method builds a query string or form body from Extra attributes, or sends a file as
 * the raw body. It opens the connection through openCaTrustedConnection when the URL is https and
 * as a plain connection otherwise, then applies the SDK timeout and the optional headers. It reads
 * the whole response into memory as bytes or a string before disconnecting. Caught failures in the
 * request methods leave the result null, so callers must check for null.
 */
package com.pelmerex;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import geoq.com.geoqsdk.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import soa.api.common.Extra;

public class Utility 
{
	/**
	 * Created eagerly when the class loads; with the constructor private, getInstance hands every
	 * caller this same object.
	 */
	private static Utility instance = new Utility();
	
	private Utility()
	{		
	}
	
	/**
	 * Rejects a fix whose accuracy radius is at or above the configured maximum. For example, with
	 * a maximum of "30", an accuracy of 30.0 gives false and 29.9 gives true. A null or empty
	 * maximum accepts every location without reading it. A non-numeric maximum makes parseInt
	 * throw NumberFormatException, which is not caught here.
	 */
	public static boolean accuracyOk(Location location)
	{
		if (GeoQSDK.mAccuracyMaxValue != null && !GeoQSDK.mAccuracyMaxValue.isEmpty() && location.getAccuracy() >= Integer.parseInt(GeoQSDK.mAccuracyMaxValue)) {
			return false;
		}
		
		return true;
	}
	
	public static Utility getInstance()
	{
		return instance;
	}
	
	/**
	 * Returns the tracking profile's minimum distance from the first configuration key the set
	 * yields. A null key set falls back to the default configuration. An empty set returns 50
	 * without reading any configuration. Only NumberFormatException is caught; anything else
	 * propagates.
	 */
	public static float getLocationMinDistance()
	{
		float minDistance = 50.0F;
		
		try 
		{
			// try to get first available configuration instead of using default
			Set<String> keys = GeoQSDK.getInstance().getConfigKeys();
			Configuration config;
			
			if ( keys != null) {
				
				// The "first" configuration is whichever key the set's iterator yields first, so
				// the choice follows the set's own iteration order.
				Iterator<String> iterator = keys.iterator();
				if (!iterator.hasNext()) {
					return minDistance;
				}
				
				config = GeoQSDK.getInstance().getConfiguration(iterator.next());
			}
			else {
				config = GeoQSDK.getInstance().getDefaultConfiguration();
			}

			minDistance = config.getTrackingProfile().getMinDistance();
		}
		catch(NumberFormatException e)
		{
			Log.e("Log", "GeoQ Invalid preference for location min distance", e);
		}
		
		return minDistance;
	}
	
	/**
	 * Returns the minimum update interval in milliseconds. The profile value is read in seconds
	 * and scaled below, so 30 becomes 30000. The 60000 default is already in milliseconds and is
	 * returned unscaled when the key set is empty or a NumberFormatException is caught.
	 */
	public static long getLocationUpdateTime()
	{
		long locationMinTime = 60000L;
		
		try 
		{						
			// try to get first available configuration instead of using default
			Set<String> keys = GeoQSDK.getInstance().getConfigKeys();
			Configuration config;
			
			if ( keys != null) {
				
				Iterator<String> iterator = keys.iterator();
				if (iterator.hasNext()) {
					config = GeoQSDK.getInstance().getConfiguration(iterator.next());
					locationMinTime = config.getTrackingProfile().getMinUpdateTime();
				}
				else {
					// Returns before the multiplication, so the default is not scaled a second
					// time.
					return locationMinTime;
				}
			}
			else {
				config = GeoQSDK.getInstance().getDefaultConfiguration();
				locationMinTime = config.getTrackingProfile().getMinUpdateTime();
			}
			
			// Reached only after a configuration value was read, so only profile values are
			// converted from seconds.
			locationMinTime *= 1000; // in milliseconds
		}
		catch(NumberFormatException e)
		{
			Log.e("Log", "GeoQ Invalid preference for location min time", e);
		}
		
		return locationMinTime;
	}
	
	/**
	 * The url with the attributes as its query string, for requests whose body is a file.
	 */
	private static String withQuery(String url, List<Extra> beAttributes) throws UnsupportedEncodingException
	{
		StringBuilder b = new StringBuilder(url);
		char separator = '?';
		for (Extra ea : beAttributes == null ? new ArrayList<Extra>() : beAttributes)
		{
			b.append(separator).append(URLEncoder.encode(ea.getName(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(ea.getValue()), "UTF-8"));
			separator = '&';
		}
		return b.toString();
	}

	/**
	 * A null URL, or any protocol other than "https", gives false. An exception while checking is
	 * logged and also gives false.
	 */
	public static boolean isSSLProtocol(URL url) 
	{
		try
		{
			if (null != url && url.getProtocol().equals("https")) 
			{
				return true;
			}
		}
		catch(Exception e)
		{
			Log.d("isSSLProtocol", "Error for URL " + url, e);
		}
		
	    return false;
	}
	
	/**
	 * Never returns null. Reads in 1 KB chunks; a read error is rethrown as an unchecked
	 * exception, so a partial read is never returned.
	 */
	private ByteArrayOutputStream readFully(InputStream in)
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	
    	try
    	{
	    	byte[] buffer = new byte[1024];
	    	
	    	int read = 0;
	
			// read returns -1 at end of stream and may fill only part of the buffer, so only the
			// count actually read is copied.
			while ((read = in.read(buffer)) != -1)
			{
				baos.write(buffer, 0, read);
			}
    	}
    	catch(Exception e)
    	{
    		throw new RuntimeException(e);
    	}
    	
    	return baos;
    }
	
	/**
	 * Because either coordinate being exactly zero fails the check, points lying on the equator or
	 * the prime meridian are rejected as well.
	 */
	public static boolean validLocation(Location location)
	{
		// a zero latitude or longitude is treated as an invalid location
		return location.getLatitude() != 0 && location.getLongitude() != 0;
	}
    
    public String convertStreamToString(InputStream is)
	{
		// "\\A" matches only the start of input, so the first token is the entire stream. An empty
		// stream has no token and yields "". The Scanner is not closed here, so closing the stream
		// stays with the caller.
		Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
    
    /**
     * Performs a GET with the given timeout in milliseconds, used for both connect and read. Only
     * status 200 or 201 returns the body. Any other status falls through to null, as do a
     * malformed URL and I/O errors, which are logged. The connection is disconnected in every
     * case.
     */
    public String getJSON(String url, int timeout) 
	{
	    HttpURLConnection c = null;
	    try 
	    {
	    	URL u = new URL(url);
	    	if (isSSLProtocol(u)) 
	    	{
	            c = openCaTrustedConnection(u);
	        }
	        else
	        {
	            c = (HttpURLConnection) u.openConnection();
	        }
			c.setRequestMethod("GET");
	        // Declares an empty body for the GET request.
	        c.setRequestProperty("Content-length", "0");
	        c.setUseCaches(false);
	        c.setAllowUserInteraction(false);
	        c.setConnectTimeout(timeout);
	        c.setReadTimeout(timeout);
	        c.connect();
	        int status = c.getResponseCode();

	        switch (status) 
	        {
	            case 200:
	            case 201:
	                BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
	                StringBuilder sb = new StringBuilder();
	                String line;
	                while ((line = br.readLine()) != null) 
	                {
	                    // readLine strips line terminators, so "\n" is appended after every line;
	                    // CRLF endings come back as LF, and the result always ends with "\n" when
	                    // there is at least one line.
	                    sb.append(line+"\n");
	                }
	                br.close();
	                return sb.toString();
	        }

	    } 
	    catch (MalformedURLException ex) 
	    {
	    	Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
	    } 
	    catch (IOException ex) 
	    {
	    	Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
	    } 
	    finally 
	    {
	       if (c != null) 
	       {
	          try 
	          {
	             c.disconnect();
	          } 
	          catch (Exception ex) 
	          {
	             Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
	          }
	       }
	    }
	    
	    return null;
	}
    
    /**
     * Fetches the URL with the default GET method and returns the body with its lines joined
     * without separators; "a\nb" comes back as "ab". Any exception is swallowed and the method
     * returns null.
     */
    public String getRealUrl(String inUrl)
	{
		URL url;
		HttpURLConnection connection  = null;
		InputStream in = null;
		try 
		{

			StringBuffer s = new StringBuffer();
			
			url = new URL(inUrl);
			if (isSSLProtocol(url)) 
	    	{
	            connection = openCaTrustedConnection(url);
	        }
	        else
	        {
	            connection = (HttpURLConnection) url.openConnection();
	        }
			
			in = new BufferedInputStream(connection.getInputStream());
			
			BufferedReader bufRead = new BufferedReader(new InputStreamReader(in));
			
			String line;
			while ((line = bufRead.readLine()) != null)
			{
				s.append(line);
			}
			
			return s.toString();
		} 
		catch (Exception e)
		{			
		}
		finally
		{
			// The connection is disconnected before the stream is closed; each step has its own
			// try so a failure in one does not skip the other.
			if (connection != null)
			{
				try
				{
					connection.disconnect();
	
				} 
				catch (Exception e) 
				{
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
				}
			}
			
			if (in != null)
			{
				try 
				{
					in.close();
				} catch (IOException e) 
				{
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Drains the stream to its end through readFully. A read error surfaces as RuntimeException
	 * rather than a short array.
	 */
	public byte[] readFullyAsBytes(InputStream in)
	{
		ByteArrayOutputStream bais = readFully(in);
			
		return bais.toByteArray();
	}

	/**
	 * Sends a GET with the attributes in the query string and the optional headers, then copies
	 * the whole response into a ByteArrayInputStream. The copy stays readable after the connection
	 * is disconnected. An exception anywhere, including the IOException that getInputStream throws
	 * for an error status, leaves the result null.
	 */
	public InputStream retrieveGetStream(String url, String token, boolean async, String scheduledTime, String timeZoneId, String extra, List<Extra> beAttributes)
	{
		ByteArrayInputStream baos = null;
		HttpURLConnection con  = null;
		InputStream in = null;
		
		try
		{	
			if (beAttributes != null && beAttributes.size() > 0)
			{
				url += "?";
				StringBuilder b = new StringBuilder();
				for (Extra ea : beAttributes)
				{
					if (b.length() != 0)
					{
						b.append('&');
					}
					
					b.append(URLEncoder.encode(ea.getName(), "UTF-8"));
					b.append('=');
					b.append(URLEncoder.encode(String.valueOf(ea.getValue()), "UTF-8"));
				}
				
				url += b;
			}
			URL ur = new URL(url);
	    	if (isSSLProtocol(ur)) 
	    	{
	            con = openCaTrustedConnection(ur);
	        }
	        else
	        {
	            con = (HttpURLConnection) ur.openConnection();
	        }
		
			// -1 means no SDK timeout is configured, so the connection keeps the platform
			// defaults. The same value sets both the read and connect limits in milliseconds.
			if (GeoQSDK.getInstance().getTimeout() != -1)
			{
				// Timeouts (in ms)
				con.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				con.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			
			// Set the token header
			if (token != null && token.length() > 0)
			{
				// Each optional header is added only when its value is non-null and non-empty, so
				// the server sees no empty headers.
				con.addRequestProperty("token", token);
			}
			
			if (async) 
			{
				con.addRequestProperty("async", "true");
			}
			
			// Set scheduled time
			if (scheduledTime != null && scheduledTime.length() > 0)
			{
				con.addRequestProperty("scheduled", scheduledTime);
			}
			
			// Set timeZoneId
			if (timeZoneId != null && timeZoneId.length() > 0)
			{
				con.addRequestProperty("timezone", timeZoneId);
			}
			
			// Set extra
			if (extra != null && extra.length() > 0)
			{
				con.addRequestProperty("extra", extra);
			}
			
			try
			{
				in = new BufferedInputStream(con.getInputStream());
	
				// The body is copied into memory here because the outer finally disconnects the
				// connection before the caller can read it.
				baos = new ByteArrayInputStream(readFullyAsBytes(in));
			
			} catch (Exception e) 
			{
				
			} finally
			{				
				if (in != null)
				{
					// An IOException from close propagates to the outer catch, which swallows it;
					// the already filled result is still returned.
					in.close();
				}
			}
			
		} 
		catch (Exception e) 
		{
			
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return baos;
	}
	
	/**
	 * Mirrors retrieveGetStream but decodes the body as UTF-8 text through convertStreamToString.
	 * Every failure leaves null.
	 */
	public String retrieveGetString(String url, String token, boolean async, String scheduledTime, String timeZoneId, String extra, List<Extra> beAttributes)
	{
		String result = null;
		HttpURLConnection con  = null;
		InputStream in = null;
		
		try
		{
			if (beAttributes != null && beAttributes.size() > 0)
			{
				url += "?";
				StringBuilder b = new StringBuilder();
				for (Extra ea : beAttributes)
				{
					if (b.length() != 0)
					{
						b.append('&');
					}
					
					b.append(URLEncoder.encode(ea.getName(), "UTF-8"));
					b.append('=');
					b.append(URLEncoder.encode(String.valueOf(ea.getValue()), "UTF-8"));
				}
				
				url += b;
			}
			
			URL ur = new URL(url);
	    	if (isSSLProtocol(ur)) 
	    	{
	            con = openCaTrustedConnection(ur);
	        }
	        else
	        {
	            con = (HttpURLConnection) ur.openConnection();
	        }
			
			if (GeoQSDK.getInstance().getTimeout() != -1)
			{
				// Timeouts (in ms)
				con.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				con.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			
			// Set the token header
			if (token != null && token.length() > 0)
			{
				con.addRequestProperty("token", token);
			}
			
			if (async) 
			{
				con.addRequestProperty("async", "true");
			}
			
			// Set scheduled time
			if (scheduledTime != null && scheduledTime.length() > 0)
			{
				con.addRequestProperty("scheduled", scheduledTime);
			}
			
			// Set timeZoneId
			if (timeZoneId != null && timeZoneId.length() > 0)
			{
				con.addRequestProperty("timezone", timeZoneId);
			}
			
			// Set extra
			if (extra != null && extra.length() > 0)
			{
				con.addRequestProperty("extra", extra);
			}			

			try
			{	
				in = new BufferedInputStream(con.getInputStream());
	
				// A response with an empty body yields "" rather than null.
				result = convertStreamToString(in);
			} 
			catch (Exception e) 
			{

			} 
			finally
			{				
				if (in != null)
				{
					in.close();
				}
			}

		}
		catch (Exception e) 
		{
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return result;
	}

	/**
	 * Sends the attributes as a URL-encoded form body rather than in the URL. The outer handler
	 * catches only IOException, so other runtime exceptions reach the caller, while I/O failures
	 * leave null.
	 */
	public InputStream retrievePostStream(String url, String token, boolean async, String scheduledTime, String timeZoneId, String extra, List<Extra> beAttributes)
	{
		ByteArrayInputStream baos = null;
		HttpURLConnection con  = null;
		InputStream in = null;
		
		try
		{
			String finalString = "";
		
			/*
			 * Build POST string
			 */
			if (beAttributes != null && beAttributes.size() > 0)
			{
				StringBuilder b = new StringBuilder();
				for (Extra ea : beAttributes)
				{
					if (b.length() != 0)
					{
						b.append('&');
					}
					
					b.append(URLEncoder.encode(ea.getName(), "UTF-8"));
					b.append('=');
					b.append(URLEncoder.encode(String.valueOf(ea.getValue()), "UTF-8"));
				}
				
				// With no attributes the body stays "", and a zero-length POST is sent.
				finalString += b;
			}
			
			URL ur = new URL(url);
	    	if (isSSLProtocol(ur)) 
	    	{
	            con = openCaTrustedConnection(ur);
	        }
	        else
	        {
	            con = (HttpURLConnection) ur.openConnection();
	        }
			// The method, streaming mode, timeouts and headers must all be set before
			// getOutputStream below, because that call opens the connection and later changes
			// would throw IllegalStateException.
			con.setRequestMethod("POST");

			// Set POST property
			con.setDoOutput(true);
			con.setDoInput(true);
			// URL-encoded text is pure ASCII, so the byte count equals the character count under
			// any default charset. For example, "a=1&b=2" declares 7 bytes. The declared length
			// must match exactly what is written.
			con.setFixedLengthStreamingMode(finalString.getBytes().length);
			
			if (GeoQSDK.getInstance().getTimeout() != -1)
			{
				// Timeouts (in ms)
				con.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				con.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			
			// Set the token header
			if (token != null && token.length() > 0)
			{
				con.addRequestProperty("token", token);
			}
			
			if (async) 
			{
				con.addRequestProperty("async", "true");
			}
			
			// Set scheduled time
			if (scheduledTime != null && scheduledTime.length() > 0)
			{
				con.addRequestProperty("scheduled", scheduledTime);
			}
			
			// Set timeZoneId
			if (timeZoneId != null && timeZoneId.length() > 0)
			{
				con.addRequestProperty("timezone", timeZoneId);
			}
			
			// Set extra
			if (extra != null && extra.length() > 0)
			{
				con.addRequestProperty("extra", extra);
			}
			
			// This opens the connection and sends the headers; everything after only writes the
			// body and reads the reply.
			OutputStream out = new BufferedOutputStream(con.getOutputStream());
			
			// write post string
			out.write(finalString.getBytes());
	        out.flush();
	        // Closing the output stream completes the fixed-length body, so the response can be
	        // read.
	        out.close();
				
			// read from the URLConnection via an InputStream
			try
			{
				in = new BufferedInputStream(con.getInputStream());
	
				baos = new ByteArrayInputStream(readFullyAsBytes((in)));
			} 
			catch (Exception e) 
			{
			} finally
			{				
				if (in != null)
				{
					in.close();
				}
			}
			
		} 
		catch (IOException e) 
		{
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return baos;
	}
	
	/**
	 * Sends the file's bytes as the raw POST body, with no form encoding; beAttributes go in the
	 * query string (withQuery).
	 */
	public InputStream retrievePostStream(String url, String token, boolean async, String scheduledTime, String timeZoneId, String extra, List<Extra> beAttributes, File file)
	{
		ByteArrayInputStream baos = null;
		HttpURLConnection con  = null;
		InputStream in = null;
		
		try
		{
			// Attributes cannot go in the body here, because the body is the file, so they ride in
			// the query string instead.
			URL ur = new URL(withQuery(url, beAttributes));
			if (isSSLProtocol(ur)) 
	    	{
				con = openCaTrustedConnection(ur);
	        }
	        else
	        {
	            con = (HttpURLConnection) ur.openConnection();
	        }
			con.setRequestMethod("POST");

			// Set POST property
			con.setDoOutput(true);
			con.setDoInput(true);
			// The declared length is the file size in bytes. A null file declares 0, and no body
			// is written since the file block below is skipped.
			con.setFixedLengthStreamingMode(file != null ? file.length() : 0);
			
			if (GeoQSDK.getInstance().getTimeout() != -1)
			{
				// Timeouts (in ms)
				con.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				con.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			
			// Set the token header
			if (token != null && token.length() > 0)
			{
				con.addRequestProperty("token", token);
			}
			
			if (async) 
			{
				con.addRequestProperty("async", "true");
			}
			
			// Set scheduled time
			if (scheduledTime != null && scheduledTime.length() > 0)
			{
				con.addRequestProperty("scheduled", scheduledTime);
			}
			
			// Set timeZoneId
			if (timeZoneId != null && timeZoneId.length() > 0)
			{
				con.addRequestProperty("timezone", timeZoneId);
			}
			
			// Set extra
			if (extra != null && extra.length() > 0)
			{
				con.addRequestProperty("extra", extra);
			}
			
			/*
			 * Add file if needed
			 */
			if (file != null)
			{
				// Creating the byte array to store the new file
				byte[] fileBuffer = new byte[(int)file.length()];
									
				FileInputStream fileStream = null;
				
				try
				{
					fileStream = new FileInputStream(file);
					fileStream.read(fileBuffer);
				}
				
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					// The rethrown exception reaches the outer IOException catch, so a missing or
					// unreadable file ends with a null result.
					throw e;
				}
				
				catch(IOException e)
				{
					e.printStackTrace();
					throw e;
				}
				
				finally
				{
					try
					{
						// If the FileInputStream constructor failed, fileStream is still null; the
						// resulting NullPointerException is swallowed by the catch below, so the
						// original exception is the one rethrown.
						fileStream.close();
					}
					catch(Exception e)
					{
						
					}
				}
		        
				// write file content
				OutputStream out = con.getOutputStream();
				// Writes the file buffer as the whole body; its size matches the fixed length
				// declared earlier from file.length().
				out.write(fileBuffer);
		        out.flush();
			}
				
			// read from the URLConnection via an InputStream
			try
			{
				in = new BufferedInputStream(con.getInputStream());
	
				baos = new ByteArrayInputStream(readFullyAsBytes((in)));
			} 
			catch (Exception e) 
			{
			} finally
			{				
				if (in != null)
				{
					in.close();
				}
			}
			
		} 
		catch (IOException e) 
		{
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return baos;
	}

	/**
	 * Builds the same form body as retrievePostStream but returns the response decoded as a UTF-8
	 * string. Caught I/O failures leave null.
	 */
	public String retrievePostString(String url, String token, boolean async, String scheduledTime, String timeZoneId, String extra, List<Extra> beAttributes)
	{
		String result = null;
		HttpURLConnection con  = null;
		InputStream in = null;
		
		try
		{
			String finalString = "";
			
			/*
			 * Build POST string
			 */
			if (beAttributes != null && beAttributes.size() > 0)
			{
				StringBuilder b = new StringBuilder();
				for (Extra ea : beAttributes)
				{
					if (b.length() != 0)
					{
						b.append('&');
					}
					
					b.append(URLEncoder.encode(ea.getName(), "UTF-8"));
					b.append('=');
					b.append(URLEncoder.encode(String.valueOf(ea.getValue()), "UTF-8"));
				}
				
				finalString += b;
			}
			
			URL ur = new URL(url);
	    	if (isSSLProtocol(ur)) 
	    	{
	            con = openCaTrustedConnection(ur);
	        }
	        else
	        {
	            con = (HttpURLConnection) ur.openConnection();
	        }
			con.setRequestMethod("POST");

			// Set POST property
			con.setDoOutput(true);
			con.setDoInput(true);
			// The count is of bytes after URL encoding; a single attribute q="a b" becomes
			// "q=a+b", 5 bytes.
			con.setFixedLengthStreamingMode(finalString.getBytes().length);
			
			if (GeoQSDK.getInstance().getTimeout() != -1)
			{
				// Timeouts (in ms)
				con.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				con.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			
			// Set the token header
			if (token != null && token.length() > 0)
			{
				con.addRequestProperty("token", token);
			}
			
			if (async) 
			{
				con.addRequestProperty("async", "true");
			}
			
			// Set scheduled time
			if (scheduledTime != null && scheduledTime.length() > 0)
			{
				con.addRequestProperty("scheduled", scheduledTime);
			}
			
			// Set timeZoneId
			if (timeZoneId != null && timeZoneId.length() > 0)
			{
				con.addRequestProperty("timezone", timeZoneId);
			}
			
			// Set extra
			if (extra != null && extra.length() > 0)
			{
				con.addRequestProperty("extra", extra);
			}
			
			OutputStream out = new BufferedOutputStream(con.getOutputStream());
			
			// write the string representation
			out.write(finalString.getBytes());
	        out.flush();
	        // Closing the output stream completes the request body before the response is read.
	        out.close();
				
			// read from the URLConnection via an InputStream
			try
			{	
				in = new BufferedInputStream(con.getInputStream());

				result = convertStreamToString(in);
			
			} 
			catch (Exception e) 
			{
				
			} 
			finally
			{				
				if (in != null)
				{
					in.close();
				}
			}
			
		} 
		catch (IOException e) 
		{
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Sends the file's bytes as the raw POST body and returns the response as a string.
	 * beAttributes go in the query string (withQuery).
	 */
	public String retrievePostString(String url, String token, boolean async, String scheduledTime, String timeZoneId, String extra, List<Extra> beAttributes, File file)
	{
		String result = null;
		HttpURLConnection con  = null;
		InputStream in = null;
		
		try
		{
			// The attributes are encoded into the URL, leaving the body free for the raw file
			// bytes.
			URL ur = new URL(withQuery(url, beAttributes));
	    	if (isSSLProtocol(ur)) 
	    	{
	            con = openCaTrustedConnection(ur);
	        }
	        else
	        {
	            con = (HttpURLConnection) ur.openConnection();
	        }
			con.setRequestMethod("POST");

			// Set POST property
			con.setDoOutput(true);
			con.setDoInput(true);
			// A null file means a POST with a zero-length body.
			con.setFixedLengthStreamingMode(file != null ? file.length() : 0);
			
			if (GeoQSDK.getInstance().getTimeout() != -1)
			{
				// Timeouts (in ms)
				con.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				con.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			
			// Set the token header
			if (token != null && token.length() > 0)
			{
				con.addRequestProperty("token", token);
			}
			
			if (async) 
			{
				con.addRequestProperty("async", "true");
			}
			
			// Set scheduled time
			if (scheduledTime != null && scheduledTime.length() > 0)
			{
				con.addRequestProperty("scheduled", scheduledTime);
			}
			
			// Set timeZoneId
			if (timeZoneId != null && timeZoneId.length() > 0)
			{
				con.addRequestProperty("timezone", timeZoneId);
			}
			
			// Set extra
			if (extra != null && extra.length() > 0)
			{
				con.addRequestProperty("extra", extra);
			}			
			
			/*
			 * Add file if needed
			 */
			if (file != null)
			{
				// Creating the byte array to store the new file
				byte[] fileBuffer = new byte[(int)file.length()];
									
				FileInputStream fileStream = null;
				
				try
				{
					fileStream = new FileInputStream(file);
					fileStream.read(fileBuffer);
				}
				
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					// Rethrowing sends control to the outer IOException catch, which leaves result
					// null.
					throw e;
				}
				
				catch(IOException e)
				{
					e.printStackTrace();
					throw e;
				}
				
				finally
				{
					try
					{
						fileStream.close();
					}
					catch(Exception e)
					{
						
					}
				}
		        
				// write file content
				OutputStream out = con.getOutputStream();
				out.write(fileBuffer);
		        out.flush();
			}
				
			// read from the URLConnection via an InputStream
			try
			{
				in = new BufferedInputStream(con.getInputStream());

				result = convertStreamToString(in);
			} 
			catch (Exception e) 
			{
			} 
			finally
			{				
				if (in != null)
				{
					in.close();
				}
			}
			
		} 
		catch (IOException e) 
		{
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Sends only the first file of the list as the raw POST body. beAttributes go in the query
	 * string (withQuery).
	 */
	public String retrievePostString(String url, String token, boolean async, String scheduledTime, String timeZoneId, String extra, List<Extra> beAttributes, List<File> files)
	{
		String result = null;
		HttpURLConnection con  = null;
		InputStream in = null;
		
		try
		{
			// The attributes are placed in the query string because the body carries file bytes.
			URL ur = new URL(withQuery(url, beAttributes));
	    	if (isSSLProtocol(ur)) 
	    	{
	            con = openCaTrustedConnection(ur);
	        }
	        else
	        {
	            con = (HttpURLConnection) ur.openConnection();
	        }
			con.setRequestMethod("POST");

			// Set POST property
			con.setDoOutput(true);
			con.setDoInput(true);
			// The declared length is the first file's size only. For example, files of 10 and 20
			// bytes declare 10, and only the 10-byte file is written. A null or empty list
			// declares 0.
			con.setFixedLengthStreamingMode(files != null && !files.isEmpty() ? files.get(0).length() : 0);
			
			if (GeoQSDK.getInstance().getTimeout() != -1)
			{
				// Timeouts (in ms)
				con.setReadTimeout(GeoQSDK.getInstance().getTimeout());
				con.setConnectTimeout(GeoQSDK.getInstance().getTimeout());
			}
			
			// Set the token header
			if (token != null && token.length() > 0)
			{
				con.addRequestProperty("token", token);
			}
			
			if (async) 
			{
				con.addRequestProperty("async", "true");
			}
			
			// Set scheduled time
			if (scheduledTime != null && scheduledTime.length() > 0)
			{
				con.addRequestProperty("scheduled", scheduledTime);
			}
			
			// Set timeZoneId
			if (timeZoneId != null && timeZoneId.length() > 0)
			{
				con.addRequestProperty("timezone", timeZoneId);
			}
			
			// Set extra
			if (extra != null && extra.length() > 0)
			{
				con.addRequestProperty("extra", extra);
			}			
			
			/*
			 * Add file if needed (only the first one is sent)
			 */
			if (files != null && !files.isEmpty())
			{
				// Creating the byte array to store the new file
				byte[] fileBuffer = new byte[(int)files.get(0).length()];
									
				FileInputStream fileStream = null;
				
				try
				{
					// Only index 0 is opened; any later files in the list are ignored.
					fileStream = new FileInputStream(files.get(0));
					fileStream.read(fileBuffer);
				}
				
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					throw e;
				}
				
				catch(IOException e)
				{
					e.printStackTrace();
					throw e;
				}
				
				finally
				{
					try
					{
						fileStream.close();
					}
					catch(Exception e)
					{
						
					}
				}
		        
				// write file content
				OutputStream out = con.getOutputStream();
				out.write(fileBuffer);
		        out.flush();
			}
				
			// read from the URLConnection via an InputStream
			try
			{
				in = new BufferedInputStream(con.getInputStream());

				result = convertStreamToString(in);
			} 
			catch (Exception e) 
			{
			} 
			finally
			{				
				if (in != null)
				{
					in.close();
				}
			}
			
		} 
		catch (IOException e) 
		{
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the SDK's tracking service is running in the foreground. Integer.MAX_VALUE places no limit on how many running services are
	 * checked.
	 */
	public boolean serviceIsRunningInForeground(Context context) 
	{
        // Scans the running services for one whose class name matches GeoQTrackingService. A match
        // that is not in the foreground does not end the loop, and the method returns false if
        // nothing qualifies.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
        {
            if (GeoQTrackingService.class.getName().equals(service.service.getClassName())) 
            {
                if (service.foreground)
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Builds a TLS context whose trust store holds a single certificate loaded from the SDK's raw
     * resource, and gives that context's socket factory to a new HTTPS connection. The connection
     * is returned unconnected. Each call re-reads the resource and builds a fresh context. Any of
     * the caught exceptions is printed, and null is returned.
     */
    static HttpsURLConnection openCaTrustedConnection(URL url) 
    {
        InputStream instream = null;
        Certificate ca = null;
        try 
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Requires GeoQSDK's mContext to be set before any https request is made, since the
            // certificate is read through its resources.
            instream = new BufferedInputStream(GeoQSDK.getInstance().mContext.getResources().openRawResource(R.raw.services));

            try 
            {
                ca = cf.generateCertificate(instream);
                // Prints the subject of the loaded certificate to standard output; the cast holds
                // because the factory was created for X.509.
                System.out.println("GeoQ ca=" + ((X509Certificate) ca).getSubjectDN());
            } 
            finally 
            {
                // The inner finally closes the resource stream even when certificate parsing
                // throws.
                instream.close();
            }
            
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore caKs = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore; without this step, setCertificateEntry
            // throws KeyStoreException because the store is not initialized.
            caKs.load(null, null);
            // The bundled certificate is the only entry, so the default trust manager built from
            // it accepts only chains that lead to this certificate.
            caKs.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);

            tmf.init(caKs);

            // The default factory initialised with a KeyStore yields an X509TrustManager first, so
            // the cast relies on that ordering.
            final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];

            // wrapping the default trust manager
            X509TrustManager tm = new X509TrustManager() 
            {

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) 
                {
                    try 
                    {
                        defaultTm.checkClientTrusted(chain, authType);
                    } 
                    catch (CertificateException certException) 
                    {
                    }
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
                {
                    // reject server certificates that do not chain to the bundled CA
                    defaultTm.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() 
                {
                    // Reports the bundled certificate as the only accepted issuer, since it is the
                    // keystore's sole entry.
                    return defaultTm.getAcceptedIssuers();
                }
            };

            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. Null randomness lets the
            // provider choose its default source.
            context.init(null, new TrustManager[]{tm}, null);
            // Callers reach this only after isSSLProtocol confirmed https, so openConnection
            // yields an HttpsURLConnection and the cast holds.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            httpsConnection.setSSLSocketFactory(context.getSocketFactory());

            return httpsConnection;

        } 
        catch (CertificateException e) 
        {
            e.printStackTrace();
        } 
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        } 
        catch (MalformedURLException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
        catch (KeyStoreException e) 
        {
            e.printStackTrace();
        } 
        catch (KeyManagementException e) 
        {
            e.printStackTrace();
        }

        return null;
    }
}
