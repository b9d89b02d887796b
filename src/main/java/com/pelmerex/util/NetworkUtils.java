/*
 * Reads radio and connection details from Android telephony and connectivity services and returns
 * each one as a String, so callers can log or send it without handling API levels themselves. The
 * per-cell getters take one CellInfo, test its concrete subtype and the SDK level, and read a
 * single field. Each of them swallows its exceptions and returns "" (or "Unknown") when the type,
 * the level or a call does not fit. Throughput comes from TestSpeed, an AsyncTask that times a
 * full HTTPS download and passes bytes and milliseconds to formatBitrate. Latency comes from
 * parsing the average round trip out of one system ping. The class keeps no mutable static state.
 */
package com.pelmerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelmerex.GeoQSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils {

	/**
	 * Labels that getNetworkType returns for each CellInfo subtype it recognises; callers outside
	 * the class can compare only against the public ones.
	 */
	public static final String NETWORK_BELOW_4G = "Below_4G";
	public static final String NETWORK_TYPE_4G = "LTE-4G";
	public static final String NETWORK_TYPE_5G = "RN-5G";
	private static final String NETWORK_TYPE_3G = "WCDMA-3G";
	private static final String NETWORK_TYPE_2G_GSM = "GSM-2G";
	private static final String NETWORK_TYPE_2G_CDMA = "CDMA-2G";

	/**
	 * Labels returned by getNetworkLan for a connected mobile or Wi-Fi network.
	 */
	private static final String NETWORK_WIFI = "Wifi";
	private static final String NETWORK_CELL = "Cell";

	/**
	 * Range codes matched by getFrequencyRangeName; getFrequencyNR_NSA passes it the int returned
	 * by the platform's frequency-range method and starts from UNKNOWN.
	 */
	public static final int FREQUENCY_RANGE_UNKNOWN = 0;
	public static final int FREQUENCY_RANGE_LOW = 1;
	public static final int FREQUENCY_RANGE_MID = 2;
	public static final int FREQUENCY_RANGE_HIGH = 3;
	public static final int FREQUENCY_RANGE_MMWAVE = 4;

	/**
	 * Maps a range code to its name; any value outside 1 to 4, including 0, gives "UNKNOWN".
	 */
	protected static String getFrequencyRangeName(int frequencyRange) {
		switch (frequencyRange) {
			case FREQUENCY_RANGE_LOW:
				return "LOW";
			case FREQUENCY_RANGE_MID:
				try {
					return "MID";
				} catch (Exception e) {
					return "UNKNOWN";
				}
			case FREQUENCY_RANGE_HIGH:
				try {
					return "HIGH";
				} catch (Exception e) {
					return "UNKNOWN";
				}
			case FREQUENCY_RANGE_MMWAVE:
				try {
					return "MMWAVE";
				} catch (Exception e) {
					return "UNKNOWN";
				}
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * Example: 1,048,576 bytes in 2000 ms gives 8,388,608 bits / 2 s = 4,194,304 bit/s, which
	 * prints as "4.0 Mbit-sec".
	 */
	protected static String formatBitrate(long timeMillis, long fileSizeBytes) {
		// Thresholds below are powers of 1024, so 1,048,575 bit/s still prints in Kbit-sec as just
		// under 1024.
		long fileSizeBits = fileSizeBytes * 8;
		float timeSeconds = timeMillis / 1000f;
		// A zero duration makes this float division give Infinity, which lands in the Gbit-sec
		// branch; zero bytes in zero time give NaN, which fails every comparison and reaches the
		// final "???".
		float speed = fileSizeBits / timeSeconds;

		int n_kb = 1024;
		int n_mb = n_kb * 1024;
		// 1024^3 = 1,073,741,824 still fits in an int.
		int n_gb = n_mb * 1024;

		if (speed < n_kb)
			return String.valueOf(speed) + " bit-sec";

		if (speed >= n_kb && speed < n_mb)
			return String.valueOf(speed / n_kb) + " Kbit-sec";

		if (speed >= n_mb && speed < n_gb)
			return String.valueOf(speed / n_mb) + " Mbit-sec";

		if (speed >= n_gb)
			return String.valueOf(speed / n_gb) + " Gbit-sec";

		return "???";
	}

	/**
	 * Starts a TestSpeed task and blocks the calling thread on get() until the download finishes;
	 * an interruption or a failure inside the task is swallowed and gives "". On success the
	 * string is formatBitrate's text or TestSpeed's initial result.
	 */
	public static String downloadFileForMeasuring(String url) {
		String result = "";
		try {
			result = new TestSpeed().execute(url).get();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads the cell identity: CID for GSM and WCDMA, CI for LTE and NCI for NR (NR only from API
	 * 29). The two version blocks are separate ifs, but a cell matches at most one instanceof, so
	 * only one assignment runs; CDMA, a null cell or any other type leaves "".
	 */
	public static String getCellID(CellInfo cellinfo) {
		String cellID = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 17
				if (cellinfo instanceof CellInfoGsm) {
					cellID = String.valueOf(((CellInfoGsm) cellinfo).getCellIdentity().getCid());
				} else if (cellinfo instanceof CellInfoLte) {
					cellID = String.valueOf(((CellInfoLte) cellinfo).getCellIdentity().getCi());
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 18
				if (cellinfo instanceof CellInfoWcdma) {
					cellID = String.valueOf(((CellInfoWcdma) cellinfo).getCellIdentity().getCid());
				} else if (cellinfo instanceof CellInfoNr) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
						CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) cellinfo).getCellIdentity();
						cellID = String.valueOf(identityNr.getNci());
					}
				}
			}
		} catch (Exception e) {
		}
		return cellID;
	}

	/**
	 * This getter and the next two read the NR channel-state measurements and give "" for anything
	 * but a CellInfoNr on API 29 or later.
	 */
	public static String getCsiRsrp(CellInfo cellinfo) {
		String csiRsrp = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
				if (cellinfo instanceof CellInfoNr) {
					CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellinfo).getCellSignalStrength();
					csiRsrp = String.valueOf(cellSignalStrengthNr.getCsiRsrp());
				}
			}
		} catch (Exception e) {
		}
		return csiRsrp;
	}

	public static String getCsiRsrq(CellInfo cellinfo) {
		String csiRsrq = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
				if (cellinfo instanceof CellInfoNr) {
					CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellinfo).getCellSignalStrength();
					csiRsrq = String.valueOf(cellSignalStrengthNr.getCsiRsrq());
				}
			}
		} catch (Exception e) {
		}
		return csiRsrq;
	}

	public static String getCsiSinr(CellInfo cellinfo) {
		String csiSinr = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
				if (cellinfo instanceof CellInfoNr) {
					CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellinfo).getCellSignalStrength();
					csiSinr = String.valueOf(cellSignalStrengthNr.getCsiSinr());
				}
			}
		} catch (Exception e) {
		}
		return csiSinr;
	}

	/**
	 * Signal strength in dBm needs API 24 here for GSM, LTE and WCDMA and API 29 for NR; a CDMA
	 * cell or a lower level keeps "". The value is the platform's raw int turned into text.
	 */
	public static String getDbm(CellInfo cellinfo) {
		String dbm = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 17
				if (cellinfo instanceof CellInfoGsm) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						dbm = String.valueOf(((CellInfoGsm) cellinfo).getCellSignalStrength().getDbm());
					}
				} else if (cellinfo instanceof CellInfoLte) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						dbm = String.valueOf(((CellInfoLte) cellinfo).getCellSignalStrength().getDbm());
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 18
				if (cellinfo instanceof CellInfoWcdma) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						dbm = String.valueOf(((CellInfoWcdma) cellinfo).getCellSignalStrength().getDbm());
					}
				} else if (cellinfo instanceof CellInfoNr) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
						CellSignalStrengthNr signalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellinfo).getCellSignalStrength();
						dbm = String.valueOf(signalStrengthNr.getDbm());
					}
				}
			}
		} catch (Exception e) {
		}
		return dbm;
	}

	/**
	 * Returns a channel number, not a frequency in hertz: ARFCN for GSM, EARFCN for LTE, UARFCN
	 * for WCDMA and NR-ARFCN for NR, under the same version gates as getDbm.
	 */
	public static String getFrequency(CellInfo cellinfo) {
		String frequency = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 17
				if (cellinfo instanceof CellInfoGsm) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						frequency = String.valueOf(((CellInfoGsm) cellinfo).getCellIdentity().getArfcn());
					}
				} else if (cellinfo instanceof CellInfoLte) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						frequency = String.valueOf(((CellInfoLte) cellinfo).getCellIdentity().getEarfcn());
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 18
				if (cellinfo instanceof CellInfoWcdma) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						frequency = String.valueOf(((CellInfoWcdma) cellinfo).getCellIdentity().getUarfcn());
					}
				} else if (cellinfo instanceof CellInfoNr) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
						CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) cellinfo).getCellIdentity();
						frequency = String.valueOf(identityNr.getNrarfcn());
					}
				}
			}
		} catch (Exception e) {
		}
		return frequency;
	}

	/**
	 * The method is found by reflection, so it need not exist in the compile SDK, and is asked of
	 * the phone's current service state. If no method matches, n stays 0. Any reflection failure
	 * also gives "UNKNOWN".
	 */
	public static String getFrequencyNR_NSA() {
		String nsaFrequency;
		try {
			int n = FREQUENCY_RANGE_UNKNOWN;
			Class<?> cls = Class.forName("android.telephony.ServiceState");
			// Needs the SDK singleton to hold a main activity; if it or its telephony service is
			// missing, the NullPointerException lands in the catch and gives "UNKNOWN".
			TelephonyManager tm = (TelephonyManager) GeoQSDK.getInstance().getMainActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// Every declared method with this name is invoked with no arguments, and the last
			// match wins; one that needs arguments, or a null service state, throws into the
			// catch.
			for (Method method : cls.getDeclaredMethods()) {
				if (method.getName().equals("getNrFrequencyRange")) {
					n = (int) method.invoke(tm.getServiceState());
				}
			}
			nsaFrequency = getFrequencyRangeName(n);
		} catch (Exception ex) {
			nsaFrequency = getFrequencyRangeName(FREQUENCY_RANGE_UNKNOWN);
		}
		return nsaFrequency;
	}

	/**
	 * Location area code for GSM and WCDMA, tracking area code for LTE and NR (NR only from API
	 * 29), with the same type dispatch as getCellID.
	 */
	public static String getLacOrTac(CellInfo cellinfo) {
		String lacOrTac = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 17
				if (cellinfo instanceof CellInfoGsm) {
					lacOrTac = String.valueOf(((CellInfoGsm) cellinfo).getCellIdentity().getLac());
				} else if (cellinfo instanceof CellInfoLte) {
					lacOrTac = String.valueOf(((CellInfoLte) cellinfo).getCellIdentity().getTac());
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 18
				if (cellinfo instanceof CellInfoWcdma) {
					lacOrTac = String.valueOf(((CellInfoWcdma) cellinfo).getCellIdentity().getLac());
				} else if (cellinfo instanceof CellInfoNr) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
						CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) cellinfo).getCellIdentity();
						lacOrTac = String.valueOf(identityNr.getTac());
					}
				}
			}
		} catch (Exception e) {
		}
		return lacOrTac;
	}

	/**
	 * Runs one ping to the given host and returns the average round trip as "<double> ms"; when no
	 * "avg" line appears in the output it returns "0.0 ms".
	 */
	public static String getLatency(String url) {

		String ping = "/system/bin/ping -c 1 " + url;
		double avgRtt = 0;
		Process proc = null;
		try {
			// Runtime.exec(String) splits the command at whitespace, so a host string containing
			// spaces becomes several arguments.
			proc = Runtime.getRuntime().exec(ping);

			InputStream inputstream = proc.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputstream));

			String line = "";
			// Reads ping's output up to the summary line; with -c 1 the min, avg and max are the
			// same number.
			while ((line = in.readLine()) != null) {
				if (line.length()>0 && line.contains("avg")) {
					break;
				}
			}

			if (line == null)
				return String.valueOf(avgRtt + " ms");

			// Example: line is now "round-trip min/avg/max = 158.066/158.066/158.066 ms"
			int i = line.indexOf("=");
			line = line.substring(i, line.length()).trim();

			// Example: line is now "= 159.263/191.357/253.863 ms"
			int j = line.indexOf('/');
			line = line.substring(j + 1, line.length()).trim();

			// Example: line is now "159.263/159.263 ms"
			int k = line.indexOf('/');
			line = line.substring(0, k);

			// Traced through the steps, "rtt min/avg/max/mdev = 10.1/12.5/15.0/0.4 ms" ends as
			// "12.5": the second cut keeps the text after the first slash, and the third keeps it
			// up to the next slash. Only IOException is caught, so a line that parses differently
			// throws out of the method after finally runs.
			avgRtt = Double.valueOf(line);
		} catch (IOException e) {
			Log.v("GEOQ", "getLatency: EXCEPTION");
			e.printStackTrace();
		} finally {
			// The process is destroyed whether or not parsing succeeded; the code never waits for
			// ping to exit.
			if (proc != null)
				proc.destroy();
		}
		return String.valueOf(avgRtt + " ms");
	}

	/**
	 * Returns the platform's downstream bandwidth estimate in kbps for the active network, from
	 * API 23 on; with no active network the capabilities are null and the caught exception leaves
	 * "".
	 */
	public static String getLinkDownSpeed(Context context) {
		String downloadLinkCapacity = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //23
				NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
				downloadLinkCapacity = String.valueOf(capabilities.getLinkDownstreamBandwidthKbps());
			}
		} catch (Exception e) {
		}
		return downloadLinkCapacity;
	}

	/**
	 * Same as getLinkDownSpeed, but for the upstream estimate.
	 */
	public static String getLinkUpSpeed(Context context) {
		String uploadLinkCapacity = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //23
				NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
				uploadLinkCapacity = String.valueOf(capabilities.getLinkUpstreamBandwidthKbps());
			}
		} catch (Exception e) {
		}
		return uploadLinkCapacity;
	}

	/**
	 * Mobile country code. From API 28 the string getter is used for GSM, LTE and WCDMA; earlier
	 * the int getter is converted with String.valueOf. The string getter can return null, which
	 * passes through as null for those three types, while the NR branch wraps it in String.valueOf
	 * and so yields the text "null".
	 */
	public static String getMCC(CellInfo cellinfo) {
		String mcc = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 17
				if (cellinfo instanceof CellInfoGsm) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28
						mcc = ((CellInfoGsm) cellinfo).getCellIdentity().getMccString();
					} else {
						mcc = String.valueOf(((CellInfoGsm) cellinfo).getCellIdentity().getMcc());
					}
				} else if (cellinfo instanceof CellInfoLte) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28
						mcc = ((CellInfoLte) cellinfo).getCellIdentity().getMccString();
					} else {
						mcc = String.valueOf(((CellInfoLte) cellinfo).getCellIdentity().getMcc());
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 18
				if (cellinfo instanceof CellInfoWcdma) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28
						mcc = ((CellInfoWcdma) cellinfo).getCellIdentity().getMccString();
					} else {
						mcc = String.valueOf(((CellInfoWcdma) cellinfo).getCellIdentity().getMcc());
					}
				} else if (cellinfo instanceof CellInfoNr) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
						CellIdentityNr cellIdentityNr = (CellIdentityNr) ((CellInfoNr) cellinfo).getCellIdentity();
						mcc = String.valueOf(cellIdentityNr.getMccString());
					}
				}
			}
		} catch (Exception e) {
		}
		return mcc;
	}

	/**
	 * Mobile network code, with the same branches and null handling as getMCC.
	 */
	public static String getMNC(CellInfo cellinfo) {
		String mnc = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 17
				if (cellinfo instanceof CellInfoGsm) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28
						mnc = ((CellInfoGsm) cellinfo).getCellIdentity().getMncString();
					} else {
						mnc = String.valueOf(((CellInfoGsm) cellinfo).getCellIdentity().getMnc());
					}
				} else if (cellinfo instanceof CellInfoLte) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28
						mnc = ((CellInfoLte) cellinfo).getCellIdentity().getMncString();
					} else {
						mnc = String.valueOf(((CellInfoLte) cellinfo).getCellIdentity().getMnc());
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 18
				if (cellinfo instanceof CellInfoWcdma) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28
						mnc = ((CellInfoWcdma) cellinfo).getCellIdentity().getMncString();
					} else {
						mnc = String.valueOf(((CellInfoWcdma) cellinfo).getCellIdentity().getMnc());
					}
				} else if (cellinfo instanceof CellInfoNr) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
						CellIdentityNr cellIdentityNr = (CellIdentityNr) ((CellInfoNr) cellinfo).getCellIdentity();
						mnc = String.valueOf(cellIdentityNr.getMncString());
					}
				}
			}
		} catch (Exception e) {
		}
		return mnc;
	}

	/**
	 * Mobile is checked before Wi-Fi, both against the active network; if neither matches, or a
	 * check throws, the result is "Unknown".
	 */
	public static String getNetworkLan(Context context) {
		String lanType = "Unknown";
		try {
			// true if we are connected to mobile, false otherwise
			boolean mobile = isConnectedMobile(context);
			if (mobile) {
				lanType = NETWORK_CELL;
			} else {
				// true if we are connected to wifi, false otherwise
				boolean wifi = isConnectedWifi(context);
				if (wifi) {
					lanType = NETWORK_WIFI;
				}
			}
		} catch (Exception ex) {
			lanType = "Unknown";
		}
		return lanType;
	}

	/**
	 * downloadFileForMeasuring already swallows its own exceptions, so this catch is a second
	 * guard; both failure paths yield "".
	 */
	public static String getNetworkSpeed(String url) {
		String speed = "";
		try {
			speed = NetworkUtils.downloadFileForMeasuring(url);
		} catch (Exception ex) {
			speed = "";
		}
		return speed;
	}

	/**
	 * Maps the cell's subtype to a label, needing API 24 for every type and API 29 for NR; below
	 * 24, or for a null or unrecognised cell, the result stays "Unknown".
	 */
	public static String getNetworkType(CellInfo cellinfo) {
		String networkType = "Unknown";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 17
				if (cellinfo instanceof CellInfoGsm) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						networkType = NETWORK_TYPE_2G_GSM;
					}
				} else if (cellinfo instanceof CellInfoLte) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						networkType = NETWORK_TYPE_4G;
					}
				} else if (cellinfo instanceof CellInfoCdma) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						networkType = NETWORK_TYPE_2G_CDMA;
					}
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 18
				if (cellinfo instanceof CellInfoWcdma) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
						networkType = NETWORK_TYPE_3G;
					}
				} else if (cellinfo instanceof CellInfoNr) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
							networkType = NETWORK_TYPE_5G;
						}
					}
				}
			}
		} catch (Exception ex) {
			networkType = "Unknown";
		}
		return networkType;
	}

	/**
	 * Name of the network the phone is registered on, whereas getSPN reads the operator name
	 * stored on the SIM.
	 */
	public static String getOperatorName(Context context) {
		String networkOperatorName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkOperatorName = telephonyManager.getNetworkOperatorName();
		} catch (Exception ex) {
			networkOperatorName = "";
		}
		return networkOperatorName;
	}

	/**
	 * This getter and the next three read LTE signal fields only on API 29 and later, and return
	 * "" for any other cell type or level.
	 */
	public static String getRsrp(CellInfo cellinfo) {
		String rsrp = "";
		try {
			if (cellinfo instanceof CellInfoLte) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //29
					CellSignalStrengthLte cellSingalStrengthLte = ((CellInfoLte) cellinfo).getCellSignalStrength();
					rsrp = String.valueOf(cellSingalStrengthLte.getRsrp());
				}
			}
		} catch (Exception e) {
		}
		return rsrp;
	}

	public static String getRsrq(CellInfo cellinfo) {
		String rsrq = "";
		try {
			if (cellinfo instanceof CellInfoLte) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //29
					CellSignalStrengthLte cellSingalStrengthLte = ((CellInfoLte) cellinfo).getCellSignalStrength();
					rsrq = String.valueOf(cellSingalStrengthLte.getRsrq());
				}
			}
		} catch (Exception e) {
		}
		return rsrq;
	}

	public static String getRssi(CellInfo cellinfo) {
		String rssi = "";
		try {
			if (cellinfo instanceof CellInfoLte) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //29
					CellSignalStrengthLte cellSingalStrengthLte = ((CellInfoLte) cellinfo).getCellSignalStrength();
					rssi = String.valueOf(cellSingalStrengthLte.getRssi());
				}
			}
		} catch (Exception e) {
		}
		return rssi;
	}

	public static String getRssnr(CellInfo cellinfo) {
		String rssnr = "";
		try {
			if (cellinfo instanceof CellInfoLte) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //29
					CellSignalStrengthLte cellSingalStrengthLte = ((CellInfoLte) cellinfo).getCellSignalStrength();
					rssnr = String.valueOf(cellSingalStrengthLte.getRssnr());
				}
			}
		} catch (Exception e) {
		}
		return rssnr;
	}

	public static String getSPN(Context context) {
		String spn = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			spn = telephonyManager.getSimOperatorName();
		} catch (Exception ex) {
			spn = "";
		}
		return spn;
	}

	/**
	 * This getter and the next two read the NR synchronization-signal measurements, with the same
	 * type and level gate as the CSI getters.
	 */
	public static String getSsRsrp(CellInfo cellinfo) {
		String ssRsrp = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
				if (cellinfo instanceof CellInfoNr) {
					CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellinfo).getCellSignalStrength();
					ssRsrp = String.valueOf(cellSignalStrengthNr.getSsRsrp());
				}
			}
		} catch (Exception e) {
		}
		return ssRsrp;
	}

	public static String getSsRsrq(CellInfo cellinfo) {
		String ssRsrq = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
				if (cellinfo instanceof CellInfoNr) {
					CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellinfo).getCellSignalStrength();
					ssRsrq = String.valueOf(cellSignalStrengthNr.getSsRsrq());
				}
			}
		} catch (Exception e) {
		}
		return ssRsrq;
	}

	public static String getSsSinr(CellInfo cellinfo) {
		String ssSinr = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
				if (cellinfo instanceof CellInfoNr) {
					CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellinfo).getCellSignalStrength();
					ssSinr = String.valueOf(cellSignalStrengthNr.getSsSinr());
				}
			}
		} catch (Exception e) {
		}
		return ssSinr;
	}

	/**
	 * Turns a ServiceState state code into its name; a code outside the four handled ones falls
	 * through the switch and returns "".
	 */
	public static String getState(int state) {
		String stateResult = "";
		try {
			switch (state) {
				case ServiceState.STATE_IN_SERVICE:
					stateResult = "IN_SERVICE";
					break;
				case ServiceState.STATE_EMERGENCY_ONLY:
					stateResult = "EMERGENCY_ONLY";
					break;

				case ServiceState.STATE_POWER_OFF:
					stateResult = "POWER_OFF";
					break;
				case ServiceState.STATE_OUT_OF_SERVICE:
					stateResult = "OUT_OF_SERVICE";
					break;
			}
		} catch (Exception ex) {
			stateResult = "";
		}
		return stateResult;
	}

	/**
	 * Each call queries the active network again; the null test short-circuits before the later
	 * two calls. A context without a connectivity service throws here, which getNetworkLan
	 * catches.
	 */
	public static boolean isConnectedMobile(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected() && connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Same checks as isConnectedMobile, matching the Wi-Fi type instead.
	 */
	public static boolean isConnectedWifi(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected() && connMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Picks one cell by the ranks NR 4, LTE 3, WCDMA 2 and GSM 1. Within a rank, the first cell seen is
	 * kept. CDMA is taken only while no ranked cell has been seen. An empty list, or a null list
	 * through the caught exception, returns null.
	 */
	public static CellInfo selectCell(List<CellInfo> cellInfoMNO) {
		int cellPriority = 0;
		CellInfo selectedCell = null;
		try {
			// Worked case: [GSM, LTE, NR, LTE] takes GSM (rank 1), then LTE (3), then NR (4), and
			// ignores the last LTE, so NR is returned. CDMA never sets a rank, so among several
			// CDMA cells the last one wins, and any later ranked cell replaces it.
			for (CellInfo cellinfo : cellInfoMNO) {
				// Below API 24 no branch can match, because NR also needs 29, so the method
				// returns null there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// 18
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// 29
						if (cellinfo instanceof CellInfoNr && cellPriority < 4) {
							selectedCell = cellinfo;
							cellPriority = 4;
						}
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// 24
						if (cellinfo instanceof CellInfoLte && cellPriority < 3) {
							selectedCell = cellinfo;
							cellPriority = 3;
						}
						if (cellinfo instanceof CellInfoWcdma && cellPriority < 2) {
							selectedCell = cellinfo;
							cellPriority = 2;
						}
						if (cellinfo instanceof CellInfoGsm) {
							if (cellPriority == 0) {
								selectedCell = cellinfo;
								cellPriority = 1;
							}
						}
						if (cellinfo instanceof CellInfoCdma) {
							if (cellPriority == 0) {
								selectedCell = cellinfo;
							}
						}
					}
				}

			}
		} catch (Exception e) {
		}

		return selectedCell;
	}

	/**
	 * AsyncTask whose doInBackground uses only the first URL passed to execute; the result string
	 * is handed back through get() in downloadFileForMeasuring.
	 */
	public static class TestSpeed extends AsyncTask<String, Void, String> {
		String logTag = "TestSpeed";

		@Override
		protected String doInBackground(String... url) {
			return measureDownloadSpeed(url[0]);
		}

		/**
		 * Times one HTTPS download from before the connection opens until the stream is drained,
		 * so handshake and response time count toward the rate. A plain http URL fails the cast,
		 * and that exception returns the initial result unchanged, as a non-200 status does.
		 */
		String measureDownloadSpeed(String stringUrl) {
			String result = "O Mb/s";
			try {
				Log.d(logTag, "Start " + stringUrl);
				long startTime = System.currentTimeMillis();
				//creating url object
				URL url = new URL(stringUrl);
				// creating urlConnection Object
				HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

				connection.connect();

				if (connection.getResponseCode() != 200)
					return result;

				InputStream inputStream = connection.getInputStream();

				// getting file length
				int length = connection.getContentLength();
				// One buffer of Content-Length bytes (or 8192 when the length is unknown) is reused
				// for every read. The data is discarded, because only the timing matters.
				byte[] buffer = new byte[length >= 0 ? length : 8192];
				// count starts at 1 only so the loop is entered; read returns -1 at end of stream,
				// which ends it. A Content-Length of 0 gives a zero-length buffer whose read
				// returns 0, so the loop stops at once and, with a non-zero duration, the rate is
				// "0.0 bit-sec".
				int count = 1;
				long totalRead = 0;

				while (count > 0) {
					try {
						count = inputStream.read(buffer);
						if (count > 0)
							totalRead += count;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}

				long stopTime = System.currentTimeMillis();

				if (inputStream != null)
					inputStream.close();

				// The rate uses the number of bytes actually read, not the declared
				// Content-Length.
				result = formatBitrate(stopTime - startTime, totalRead);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}

			Log.d("Speed Result: ", result + "");

			return result;
		}
	}
}
