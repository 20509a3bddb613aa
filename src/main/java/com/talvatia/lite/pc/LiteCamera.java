/*
 * Connects to a camera device over Wi-Fi and exchanges commands, status lines and images with it.
 * A ping thread checks the current Wi-Fi network once per second; when the network name contains
 * one of several prefixes, it opens a TCP socket to port 5000 of Define.DOMAIN, and otherwise it
 * closes the socket. branchSocket starts a reader thread that turns incoming lines into connection
 * states, version, serial and calibration values, and key and moisture callbacks on ACamera.
 * Queued outgoing commands get an eight-digit sequence prefix and are written one at a time: the
 * next waits for an ACK line or a 300 ms timer. Preview frames and snapshots come over HTTPS on
 * port 8080 of the same host.
 */
package com.talvatia.lite.pc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.lite.base.ACamera;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.DeviceInfo;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.base.MultipartJpegInputStream;
import com.talvatia.lite.solutionist.R;
import com.talvatia.lite.ui.CameraData;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.ui.SharedData;
import com.talvatia.lite.utils.AramDialog;
import com.talvatia.lite.utils.LitePreference;
import com.talvatia.lite.utils.Log;
import com.talvatia.lite.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LiteCamera extends ACamera {
	/**
	 * Null means no ping loop was started. The loop compares this field with its own thread to
	 * decide whether to continue, so replacing or clearing the field stops it.
	 */
	private volatile Thread mCameraPingThread = null;
	private Thread mSocketThread = null;
	/**
	 * Static, so every instance shares the last qualifying network name the ping loop has seen.
	 */
	private static String mPrevAPName = null;

	private InputStream mSocketInput = null;
	private OutputStream mSocketOutput = null;

	private Context mContext = null; 
	private Socket mSocket = null;
	private AsyncTask mSocketAsync = null;

	private Handler mHandler = new Handler();

	/**
	 * Outgoing commands waiting to be written, each already carrying its sequence prefix; access
	 * is synchronized on the list itself.
	 */
	private ArrayList<String> mQueryQue = new ArrayList<String>();

	/**
	 * True when checkQueries may write the next queued command. It is cleared by each write and
	 * set again by an ACK line or by the cover timer.
	 */
	private volatile boolean mIsAckReceived = true;
	private BufferedReader mSocketReader = null;
	private Timer mAckRecievedCoverTimer = null;
	
	/**
	 * Static sequence counter, formatted with %08d, so 42 becomes "00000042". The reader thread
	 * also overwrites it with the number at the start of each six-field state message.
	 */
	private static int mQueryNumber = 0;

	/**
	 * Together with the four fields below, holds the last value read from fields two to six of a
	 * state message; a callback fires only when a value changes.
	 */
	private static int mCB = 0;
	private static int mAC = 0;
	private static int mMU = 0;
	private static int mMD = 0;
	private static int mMS = 0;

	/**
	 * 1 after turnLED with 13, 14 or 17, else 0. It is sent as the RS value of LED commands.
	 */
	private int mCurrentResolution = 0;
	/**
	 * Set by doMoisture. The next change of the moisture field then goes to onIdle and queues an
	 * MS:1 command instead of calling onMoisture.
	 */
	private boolean mIsIdleMoisture = false;

	/**
	 * Loop condition for doIn; stopPreview clears it to end the frame loop.
	 */
	private boolean mIsPreview = false;
	byte[] mPreviewImage = null;
	/**
	 * Most recent preview frame, used by takeShot when the snapshot download or its decode fails.
	 */
	private byte[] mLastPreview = null;
	private HashMap<String, String> mSendQueryMaps = new HashMap<String, String>();

	/**
	 * Starts the ping thread at once, so the socket can open as soon as a qualifying network is
	 * joined.
	 */
	public LiteCamera(Context context) {
		
		mContext = context;
		makeCameraPing();
	}
	
	@Override
	protected Context getContext() {
		return mContext;
	}

	/**
	 * The ping loop stops first so it cannot reopen the socket after clearSocket has closed it.
	 */
	public void clear() {
		Log.v("READY", "1-1");
		clearPing();
		Log.v("READY", "1-2");
		clearSocket();
		Log.v("READY", "1-3");
		setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
		Log.v("READY", "1-4");
	}

	/**
	 * Any previous socket is closed first. The connect timeout is 100 ms; on failure mSocket is
	 * null and the state is unchanged, so the ping loop tries again a second later while the state
	 * is still WIFI_CONNECTING.
	 */
	public void makeSocket() {
		clearSocket();
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(Define.DOMAIN, 5000), 100);
			branchSocket(mSocket);
		} catch (Exception e) {
			Log.e("TEST", e.toString(), e);
			mSocket = null;
		}
	}

	/**
	 * A non-null thread can still have ended, for example after an exception in its loop, so
	 * isAlive decides.
	 */
	public boolean isPingRunning() {
		if (mCameraPingThread == null) {
			return false;
		}else {
			return mCameraPingThread.isAlive();
		}
	}
	@Override
	public void startPreview() {
		if (mCameraPingThread == null) {
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.ReconnectMessage).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					makeCameraPing();
				}
			}).setNegativeButton(R.string.Cancel, null).create());
		}else {
			mIsPreview = true;
			final Timer previewTimer = new Timer();
			previewTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					previewTimer.cancel();
					doIn("https://" + Define.DOMAIN + ":8080/?action=stream");
				}
			}, 750);
		}
	}

	@Override
	public void stopPreview() {
		mIsPreview = false;
	}

	/**
	 * For mode "SERIAL" and counter 6, the queued text is "00000007,GET_VAR:SERIAL". The method
	 * always returns true.
	 */
	public boolean doGetVar(final String mode) {
		mQueryNumber++;
		final String qq = String.format("%08d", mQueryNumber) + "," + "GET_VAR" + ":" + mode;
		Log.v("AP", "send getvar, qq : " + qq);
		synchronized (mQueryQue) {
			mQueryQue.add(qq);
		}
		checkQueries();
		return true;
	}

	/**
	 * Each call spawns a thread that, under the queue lock, writes at most one command and only if
	 * the ACK flag is set. The entry is removed before the write, so a write that throws is not
	 * retried.
	 */
	private void checkQueries() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (mQueryQue) {
						if (mIsAckReceived) {
							if (mQueryQue.size() > 0) {
								mIsAckReceived = false;
								String qq = mQueryQue.remove(0);
								Log.v("QQQ", "qq : " + qq);
								mSocketOutput.write(qq.getBytes());
								mSocketOutput.flush();
							}else {
								Log.v("QQQ", "pass by empty que..");
							}
						}else {
							Log.v("QQQ", "pass by mIsAckReceived..");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every check, even when nothing was written, so the flag is set again
				// 300 ms after the latest check. The timer does not call checkQueries, so a
				// waiting command goes out only on the next ACK line or new command.
				doQueryAckCover();
			}
		}).start();
	}

	/**
	 * Only the latest timer survives. Its task sets the flag only if the field is still non-null,
	 * and a cancelled timer never runs its task.
	 */
	private void doQueryAckCover() {
		if (mAckRecievedCoverTimer != null) {
			mAckRecievedCoverTimer.cancel();
			mAckRecievedCoverTimer = null;
		}
		final Timer coverTimer = new Timer();
		mAckRecievedCoverTimer = coverTimer;
		try {
			coverTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mAckRecievedCoverTimer != null) {
						mIsAckReceived = true;
					}
					coverTimer.cancel();
					mAckRecievedCoverTimer = null;
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty password is sent as "1". For example, ("net", "", "WPA") queues
	 * "SET_APINFO:net,WPA,1" behind a sequence prefix.
	 */
	public void sendWiFiInfo(String wifiName, String password, String auth) {
		mQueryNumber++;
		String para = TextUtils.isEmpty(password) ? "1" : password;
		
		String query = String.format("SET_APINFO:%s,%s,%s", wifiName, auth, para);
		doQuery(query, false);
	}
	
	/**
	 * The immediate path skips the queue and the ACK flag and writes on its own thread; sendAck
	 * uses it. Both paths return true whether or not the write succeeds.
	 */
	public boolean doQuery(final String mode, boolean isImmediate) {
		if (isImmediate) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mQueryNumber++;
						String qq = String.format("%08d", mQueryNumber) + "," + mode;
						mSocketOutput.write(qq.getBytes());
						mSocketOutput.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else {
			mQueryNumber++;
			String qq = String.format("%08d", mQueryNumber) + "," + mode;
			synchronized (mQueryQue) {
				mQueryQue.add(qq);
			}
			checkQueries();
		}
		return true;
	}

	/**
	 * For led 14 the command is "MD:14,PV:1,RS:1,MS:0", and for led 5 it is
	 * "MD:05,PV:1,RS:0,MS:0".
	 */
	public void turnLED(int led) {
		if (led == 13 || led == 14 || led == 17) {
			mCurrentResolution = 1;
		}else {
			mCurrentResolution = 0;
		}
		Log.v("LED", "SOLUTIONIST, led : " + led +", mCurrentResolution : " + mCurrentResolution);
		doQuery("MD:" + String.format("%02d,PV:1,RS:%d,MS:0", led, mCurrentResolution), false);
	}

	/**
	 * Keeps the resolution chosen by the last turnLED call.
	 */
	public void turnOffLED() {
		doQuery(String.format("MD:00,PV:0,RS:%d,MS:0", mCurrentResolution), false);
	}

	@Override
	public void doMoisture() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				result = doQuery("MD:00,PV:0,RS:0,MS:0", false);
				if (result) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mIsIdleMoisture = true;
					result = doQuery("MD:00,PV:0,RS:0,MS:2", false);
					if (!result) {
						onMoisture(-2);
					}
				}else {
					onMoisture(-2);
				}
			}
		}).start();
	}

	@Override
	public void takeShot(boolean disableStreaming) {
		if (disableStreaming) {
			stopPreview();
		}

		new AsyncTask<String, Object, byte[]>() {

			@Override	
			protected byte[] doInBackground(String... params) {
				byte[] array = null;

				try {
					URL url = new URL(params[0]);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(10000);
					con.connect();

					InputStream is =con.getInputStream();
					array = Utils.getBytesFromInputStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the download failed, the last preview frame takes its place, and only when
				// there is none does onShot get null.
				if (array == null) {
					array = mLastPreview;
				}
				if (array == null) {
					return null;
				}

				// If the downloaded bytes don't decode, the last preview frame is tried, so a
				// broken snapshot still yields an image when a frame exists.
				Bitmap bitmap = Utils.decodeByteArray(array, 0, array.length);
				if (bitmap == null) {
					if (mLastPreview != null) {
						bitmap = Utils.decodeByteArray(mLastPreview, 0, mLastPreview.length);
					}
				}
				if (bitmap != null) {
					// Each image is scaled to 640x480 without filtering and recompressed at
					// quality 100 in the format Utils.getCompressFormat gives.
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 640, 480, false);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					scaled.compress(Utils.getCompressFormat(), 100, baos);
					array = baos.toByteArray();
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					bitmap.recycle();
					scaled.recycle();
				}else {
					array = null;
				}
				return array;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				onShot(result);
			}
		}.execute("https://" + Define.DOMAIN + ":8080/?action=snapshot");
	}

	/**
	 * Opens a multipart JPEG stream and reads frames while mIsPreview is true. A null frame means
	 * a 1 ms wait and another try, and only byte arrays are kept and passed to onPreview. An
	 * IOException ends the loop, and the finally block closes the shared connection. It returns
	 * null in every case.
	 */
	private Object doIn(String url) {
		MultipartJpegInputStream in = null;
		try {
			in = MultipartJpegInputStream.read(url);
			if (in == null) {
				return null;
			}
			long prev = Calendar.getInstance().getTimeInMillis();
			long cur = Calendar.getInstance().getTimeInMillis();
			Object res = null;
			while (mIsPreview) {
				res = in.readMultipartJpegFrame();
				if (res == null) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				cur = Calendar.getInstance().getTimeInMillis();
				if (res instanceof byte[]) {
					byte[] data = (byte[]) res;
					mLastPreview = data;
					
					int len = data.length;
					onPreview(data);

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else if (res instanceof File) {
				}else if (res instanceof String) {
				}
			}
		}catch (MalformedURLException e) { 
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(in != null) {
				MultipartJpegInputStream.closeConnection();
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MultipartJpegInputStream.closeConnection();
		}
		return null;
	}

	/**
	 * Each close has its own try, so a null or already closed resource does not stop the rest.
	 * Closing the socket also closes its streams, so mSocketOutput is left pointing at a closed
	 * stream and later writes throw inside the callers' catch blocks.
	 */
	private void clearSocket() {
		Log.i("READY", "clear SOCKET");
		try {
			mSocketInput.close();
		} catch (Exception e) {}
		mSocketInput = null;

		try {
			mSocketReader.close();
		} catch (Exception e) {}
		mSocketReader = null;
		
		try {
			mSocketAsync.cancel(true);
		} catch (Exception e) {}
		mSocketAsync = null;
		
		try {
			mSocket.close();
		} catch (Exception e) {}
		mSocket = null;
	}

	/**
	 * Sent at once, outside the queue, so the reply to a state message does not wait for the ACK
	 * flag.
	 */
	private void sendAck() {
		doQuery("ACK", true);
	}

	/**
	 * Deletes any old file first, so a failed download leaves no file rather than a stale one. It
	 * runs on the reader thread, which reads no further lines until the download ends.
	 */
	private void getWhiteCal() {
		try {
			File dir = new File(Define.ROOT_DIR());
			dir.mkdirs();
			File file = new File(dir, "whitecal.jpg");
			if (file.exists()) {
				file.delete();
			}

			URL url = new URL("https://" + Define.DOMAIN + "/white_cal.jpg");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream is = con.getInputStream();
			byte[] array = Utils.getBytesFromInputStream(is);

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(array);
			fos.flush();
			fos.close();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same steps as getWhiteCal for the dark image and its own file name.
	 */
	private void getWhiteCalDark() {
		try {
			File dir = new File(Define.ROOT_DIR());
			dir.mkdirs();
			File file = new File(dir, "whitecal_dark.jpg");
			if (file.exists()) {
				file.delete();
			}

			URL url = new URL("https://" + Define.DOMAIN + "/white_cal_dark.jpg");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream is = con.getInputStream();
			byte[] array = Utils.getBytesFromInputStream(is);

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(array);
			fos.flush();
			fos.close();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Starts one reader thread per socket. The thread ends when readLine returns null at end of
	 * stream, or when reading throws, as it does once clearSocket closes the input.
	 */
	private void branchSocket(final Socket socket) throws Exception {
		mSocketInput = socket.getInputStream();
		mSocketOutput = socket.getOutputStream();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String str = null;
					mSocketReader = new BufferedReader(new InputStreamReader(mSocketInput));
					while ((str = mSocketReader.readLine()) != null) {
						Log.v("READY", "str : " + str);
						Log.i("READY", "MSG, SocketReader[" + mSocketReader + "], SocketInput[" + mSocketInput + "], SOCKET MSG : " + str);
						// Checked before any other marker, so any line containing "ACK" is never
						// parsed further. It frees the ACK flag and sends the next queued command.
						if (str.contains("ACK")) {
							mIsAckReceived = true;
							Log.v("QQQ", "set ack received");
							checkQueries();
						}else {
							// drop a leading null character
							if (str.startsWith("\0")) {
								str = str.substring(1);
							}
							Log.v("READY", "call receiver, str : " +str);
							// Every non-ACK line reaches onMessageReceived before it is
							// classified. The first matching marker wins, and branches ending in
							// continue skip the six-field parse below.
							onMessageReceived(str);
							if (str.contains("FFFFFF")) {
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI);
								CameraData.getInstance().setUseFitzpatrick(false);
								// The version request starts a chain: the VER reply fetches both
								// calibration images and asks for SERIAL, and for fitz on newer
								// versions.
								doQuery("VERSION_REQ", false);
								continue;
							}else if (str.contains("AAAAAA")) {
								setConnectionState(CONNECTION_STATE.CONNECTION_TRY_CONNECT_ALREADY_CONNECTED);
								continue;
							}else if (str.contains("BBBBBB")) {
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE);
								continue;
							}else if (str.contains("CCCCCC")) {
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CLEAN_BLOCK_MODE);
								continue;
							}else if (str.contains("CLOSE_BY_DISCONNECT_REQ")) {
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_CONNECT_FAILED);
								continue;
							}else if (str.contains("CLOSE_BY_CONNECT_REQ")) {
								setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE);
								continue;
							}else if (str.contains("CAM_READY")) {
								Log.v("WE", "call cam ready");
								onPreviewReady();
								continue;
							}else if (str.contains("RSP_VAR:poweroff_timer")) {
								// parsed below as a state message
							}else if (str.contains("RSP_VAR:HAIR202_MAGCAL")) {
								// For "RSP_VAR:HAIR202_MAGCAL,x,1.25" the ratio becomes 1.25.
								// Lines with this marker also contain MAGCAL, but this branch
								// matches first, so the generic MAGCAL branch below never sees
								// them.
								String[] temp = str.split(",");
								if (temp.length >= 3) {
									CameraData.getInstance().setHair202ThicknessRatio(Double.valueOf(temp[2]));
								}
							}else if (str.contains("RSP_VAR:HAIR203_MAGCAL")) {
								String[] temp = str.split(",");
								if (temp.length >= 3) {
									CameraData.getInstance().setHair203ThicknessRatio(Double.valueOf(temp[2]));
								}
							}else if (str.contains("RSP_VAR:fitz")) {
								String[] temp = str.split(",");
								if (temp.length >= 3) {
									// A third field of "y" in any case turns the flag on, and any
									// other value turns it off.
									if (temp[2].equalsIgnoreCase("y")) {
										CameraData.getInstance().setUseFitzpatrick(true);
									}else {
										CameraData.getInstance().setUseFitzpatrick(false);
									}
								}
							}else if (str.contains("VER:")) {
								// Takes the text after the last colon, so "VER:1.0.3" gives
								// "1.0.3", which also passes isAvailableReqFitzpatrick.
								String[] temp = str.split(":");
								String ver = temp[temp.length -1];
								Log.v("READY", "version : " + ver);
								CameraData.getInstance().setCameraVersion(ver);

								getWhiteCal();
								getWhiteCalDark();
								doGetVar("SERIAL");
								if (isAvailableReqFitzpatrick(ver)) {
									doGetVar("fitz");
								}
								continue;
							}else if (str.contains("INVALID_PACKET")) {
								onPreviewFailed();
								continue;
							}else if (str.contains("MAGCAL")) {
								// Reset to 0 first, so a line without a numeric third field leaves
								// 0. For "...,x,0.8" the value becomes 0.8.
								SharedData.getInstance().setThicknessCal(0);
								try {
									String[] temp = str.split(",");
									double value = Double.parseDouble(temp[2]);
									SharedData.getInstance().setThicknessCal(value);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else if (str.contains("RSP_ERR:SERIAL")) { // no serial
								Log.v("SERI", "rsp err");
								// With no serial reported, the device record uses the same fixed
								// default serial string as the SERIAL branch below and is added to
								// the saved list if it is missing.
								ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(mContext);
								DeviceInfo device = null;
								String serial = "000000000000000";
								for (int i = 0; i < list.size(); i++) {
									DeviceInfo info = list.get(i);
									if (info.getOrgSerialNumber().equals(serial)) {
										// this device exists
										device = info;
										break;
									}
								}
								if (device == null) {
									device = new DeviceInfo(serial);
									LitePreference.addDeviceInfo(mContext, device);
								}
								setCurrentDevice(device);
							}else if (str.contains("RSP_VAR:SERIAL")) {
								// this is serial number
								Log.v("SERI", "str : " + str);
								ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(mContext);
								DeviceInfo device = null;
								String serial = "000000000000000";
								// Upper-cased and split on commas, and the last field is the
								// serial: "RSP_VAR:SERIAL,0,ab12" gives "AB12". With fewer than
								// three fields the default serial is kept.
								String[] temp = str.toUpperCase().split(",");
								if (temp != null && temp.length >= 3) {
									int index = temp.length;
									serial = temp[index-1];
								}
								Log.v("SERI", "list.len : " + list.size() + ", serial : " + serial);
								for (int i = 0; i < list.size(); i++) {
									DeviceInfo info = list.get(i);
									Log.v("SERI", "index : " + i + ", info : " + info);
									// Matches saved devices by original serial number, and a new
									// record is saved only when none matches.
									if (info.getOrgSerialNumber().equals(serial)) {
										// this device exists
										device = info;
										break;
									}
								}
								Log.v("SERI", "device : " + device + ", serial : " + serial);
								if (device == null) {
									device = new DeviceInfo(serial);
									LitePreference.addDeviceInfo(mContext, device);
								}
								setCurrentDevice(device);
								continue;
							}else if (str.contains("APINFO_RSP")) {
								continue;
							}

							// state message of six fields: number and the key / moisture states
							try {
								// Only lines of exactly six comma fields are read, each field
								// after the first holding a number after its first colon, for
								// example "00000012,X:0,X:1,X:0,X:0,X:0". The device's number is
								// adopted and the ACK is sent before the fields are parsed, so
								// both happen even if parsing then throws.
								String[] arr = str.split(",");
								if (arr.length == 6) {
									mSendQueryMaps.remove(arr[0]);
									mQueryNumber = Integer.parseInt(arr[0]);
									sendAck();
									String[] temp = arr[1].split(":");
									int mb1 = Integer.parseInt(temp[1]);
									temp = arr[2].split(":");
									int mb2 = Integer.parseInt(temp[1]);
									temp = arr[3].split(":");
									int mb3 = Integer.parseInt(temp[1]);
									temp = arr[4].split(":");
									int mb4 = Integer.parseInt(temp[1]);
									temp = arr[5].split(":");
									int mb5 = Integer.parseInt(temp[1]);

									// Each of the four key fields fires onKey only when its value
									// changes: 0 gives KEY_STATE_UP and 1 gives KEY_STATE_DOWN.
									// Any other value is stored without a callback.
									if (mb1 != mCB) {
										mCB = mb1;
										switch (mb1) {
										case 0:
											// The camera key's UP event is withheld while Utils
											// reports it is waiting for the camera resolution, but
											// the stored value still changes.
											if (!Utils.isNowWaitingCamResolution()) {
												onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_UP);
											}
											setBright();
											break;

										case 1:
											onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_DOWN);
											break;
										}
									}
									if (mb2 != mAC) {
										mAC = mb2;
										switch (mb2) {
										case 0:
											onKey(KEY_ID.KEY_ID_MENU_MODE, KEY_STATE.KEY_STATE_UP);
											setBright();
											break;

										case 1:
											onKey(KEY_ID.KEY_ID_MENU_MODE, KEY_STATE.KEY_STATE_DOWN);
											break;
										}
									}
									if (mb3 != mMU) {
										mMU = mb3;
										switch (mb3) {
										case 0:
											onKey(KEY_ID.KEY_ID_MENU_UP, KEY_STATE.KEY_STATE_UP);
											setBright();
											break;

										case 1:
											onKey(KEY_ID.KEY_ID_MENU_UP, KEY_STATE.KEY_STATE_DOWN);
											break;
										}
									}
									if (mb4 != mMD) {
										mMD = mb4;
										switch (mb4) {
										case 0:
											onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_UP);
											setBright();
											break;

										case 1:
											onKey(KEY_ID.KEY_ID_MENU_DOWN, KEY_STATE.KEY_STATE_DOWN);
											break;
										}
									}
									// After the callback the stored value goes back to 0, so a
									// repeated non-zero value fires again. For example, 3 then 3
									// gives two callbacks, and a following 0 gives none.
									if (mb5 != mMS) {
										mMS = mb5;
										if (mIsIdleMoisture) {
											mIsIdleMoisture = false;
											onIdle(mMS);
											Thread.sleep(100);
											// In the idle path, the MS:1 command is queued 100 ms
											// after onIdle.
											doQuery("MD:00,PV:0,RS:0,MS:1", false);
										}else {
											onMoisture(mMS);
										}
										mMS = 0;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private boolean isAvailableReqFitzpatrick(String strVer) {
		if (strVer == null) {
			return false;
		}
		
		boolean isAvailable = false;
		String[] versions = strVer.split("\\.");
		if (versions == null || versions.length < 3) return isAvailable;

		int major, minor, patch;
		try {
			major = Integer.parseInt(versions[0]);
			minor = Integer.parseInt(versions[1]);
			patch = Integer.parseInt(versions[2]);
		} catch (NumberFormatException e) {
			return isAvailable;
		}
		
		// Versions above 1.0.2 qualify. For example, "1.0.3" and "2.5.1" qualify and "1.0.2" does
		// not. Fewer than three dot-separated parts, or a part that is not a number, gives false.
		if (major > 1 || (major == 1 && (minor > 0 || patch > 2))) {
			isAvailable = true;
		}

		return isAvailable;
	}
	
	/**
	 * A null device does nothing. A non-null one is always saved as current, and it is also marked
	 * as not notified and announced with ACTION_NEW_DEVICE_ATTACHED when there was no current
	 * device or its original serial differs.
	 */
	protected void setCurrentDevice(DeviceInfo device) {
		DeviceInfo current = LitePreference.getCurrentDevice(getContext());

		Log.v("DEV", "set, current : " + current + ", device : " + device);
		if (device != null) {
			Log.v("DEV", "input, device : " + device);
			LitePreference.setCurrentDevice(getContext(), device);
			if (current != null) {
				String a = current.getOrgSerialNumber();
				String b = device.getOrgSerialNumber();
				if (!a.equals(b)) {
					Log.v("DEV", "send broadcast..");
					LitePreference.setNotNoticationedDevice(mContext, device);
					mContext.sendBroadcast(new Intent("ACTION_NEW_DEVICE_ATTACHED"));
				}
			}else {
				Log.v("DEV", "send broadcast..");
				LitePreference.setNotNoticationedDevice(mContext, device);
				mContext.sendBroadcast(new Intent("ACTION_NEW_DEVICE_ATTACHED"));
			}
		}
	}

	/**
	 * Returns the SSID only when Wi-Fi is enabled and the link speed is above zero. Otherwise it
	 * returns null, which the ping loop treats as no qualifying network.
	 */
	private String getWifiName() {
		WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (manager != null && manager.isWifiEnabled()) {
			WifiInfo wifiInfo = manager.getConnectionInfo();
			if (wifiInfo.getLinkSpeed() > 0) {
				return wifiInfo.getSSID();	
			}else {
				return null;
			}	
		}else {
			return null;
		}
	}

	/**
	 * Only clears the field; nothing interrupts the thread, which stops after its current
	 * one-second sleep.
	 */
	private void clearPing() {
		Log.v("CON", "clear ping..");
		mCameraPingThread = null;
	}
	/**
	 * Does nothing while the field is non-null, even if that thread has already ended; clearPing
	 * must run before a new loop can start.
	 */
	public void makeCameraPing() {
		if (mCameraPingThread == null) {
			try {
				mCameraPingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// clearPing, or a newer ping thread, ends this loop by replacing the
							// field. The field is checked once per second, so one more pass may run.
							while (mCameraPingThread == Thread.currentThread()) {
								String apName = getWifiName();
								if (!TextUtils.isEmpty(apName) && (apName.contains("ASL_") || apName.contains("ASI_") || apName.contains("ASW_") || apName.contains("ACM_") || apName.contains("API_") || apName.contains("ASLPro_"))) {
									// The first qualifying name is only recorded. A later switch
									// to a different qualifying name forces the connecting state
									// and a new socket.
									if (mPrevAPName == null) {
										mPrevAPName = apName;
									}else {
										if (!apName.equals(mPrevAPName)) {
											mPrevAPName = apName;
											setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING);
											makeSocket();
										}
									}

									// States set by the reader thread are left alone.
									// WIFI_CONNECTING retries the socket every second until the
									// reader reports a state, and any other state, such as
									// DISCONNECTED, moves to connecting and opens a socket.
									switch (getConnectionState()) {
									case CONNECTION_STATE_WIFI:  
									case CONNECTION_TRY_CONNECT_ALREADY_CONNECTED: 
									case CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE: 
									case CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE: 
									case CONNECTION_STATE_CONNECT_FAILED: 
									case CONNECTION_STATE_CLEAN_BLOCK_MODE: 
										break;
										
									case CONNECTION_STATE_WIFI_CONNECTING:
										makeSocket();
										break; 

									default:
										setConnectionState(CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING);
										makeSocket();
										break; 
									}
								}else {
									// Away from a qualifying network, the socket is closed and the
									// state set to DISCONNECTED once; later passes see
									// DISCONNECTED and do nothing.
									switch (getConnectionState()) {
									case CONNECTION_STATE_DISCONNECTED:
										break;

									default:
										setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
										clearSocket();
										break; 
									}
								}
								Thread.sleep(1000);
							} 
						} catch (Exception ee) {
							Log.v("READY", "exception?");
							Log.e("READY", ee.toString(), ee);
							ee.printStackTrace();
						}
					}
				});
				mCameraPingThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues CONNECT_REQ behind any pending commands.
	 */
	public void disconnectPrevSocket() {
		mQueryNumber++;
		doQuery("CONNECT_REQ", false);
	}
	/**
	 * Queues DISCONNECT_REQ behind any pending commands.
	 */
	public void disconnectCurrentSocket() {
		mQueryNumber++;
		doQuery("DISCONNECT_REQ", false);
	}
	
	/**
	 * Stops the ping loop and socket, then starts a fresh ping loop, which reconnects on its next
	 * pass if a qualifying network is still joined.
	 */
	public void disconnectTest() {
		clear();
		makeCameraPing();
	}

	private void setBright() {
	}
}
