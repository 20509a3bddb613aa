package com.talvatia.lite.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvatia.lite.AppHost;
import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.base.KEY_ID;
import com.talvatia.lite.base.KEY_STATE;
import com.talvatia.lite.ui.CameraListener;
import com.talvatia.lite.ui.Define;
import com.talvatia.lite.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The control-socket rules LiteCamera rests on, against a bare device played here on the device's
 * port: it answers nothing by itself (no ACK unless the test sends one), so the app's side shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteCameraProtocolTest {
	private ServerSocket mServer;
	private Socket mSocket;
	private final StringBuffer mReceived = new StringBuffer();
	private final List<String> mEvents = new ArrayList<String>();
	private LiteCamera mCamera;

	@Before
	public void setUp() throws Exception {
		// as MainActivity does first: Utils and its handler belong to the main thread
		Utils.dummy();
		AppHost.setWifi(RuntimeEnvironment.getApplication(), "\"ASL_BARE\"");
		mCamera = new LiteCamera(RuntimeEnvironment.getApplication());
		mCamera.setCameraListener(new CameraListener() {
			@Override
			public boolean onKey(KEY_ID key, KEY_STATE state) {
				mEvents.add(key + " " + state);
				return false;
			}

			@Override
			public boolean onIdle(int idle) {
				mEvents.add("idle " + idle);
				return false;
			}

			@Override
			public boolean onMoisture(int moisture) {
				mEvents.add("moisture " + moisture);
				return false;
			}

			@Override
			public boolean onShot(byte[] bytes) {
				return false;
			}

			@Override
			public boolean onPreview(byte[] bytes) {
				return false;
			}

			@Override
			public boolean onPreviewReady() {
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				return false;
			}

			@Override
			public boolean onMessageReceived(String message) {
				return false;
			}
		});
		// the phone is on the device's WiFi before the device answers: the app takes the AP in, and
		// tries to connect each second (a change of AP would connect twice in one go)
		assertTrue(AppHost.await(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI_CONNECTING, RegisteredDevice.WAIT));
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress(Define.DOMAIN, 5000));
		mServer.setSoTimeout((int) RegisteredDevice.WAIT);
		mSocket = mServer.accept();
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				int n;
				while ((n = in.read(buffer)) > 0) {
					mReceived.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				// closed in tearDown
			}
		});
		reader.start();
		send("FFFFFF");
		assertTrue(received("VERSION_REQ"));
		assertEquals(CONNECTION_STATE.CONNECTION_STATE_WIFI, LiteCamera.getConnectionState());
	}

	@After
	public void tearDown() throws Exception {
		// off the WiFi first, so that the ping loop connects no more once cleared
		AppHost.setWifi(RuntimeEnvironment.getApplication(), null);
		AppHost.await(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED, RegisteredDevice.WAIT);
		mCamera.setCameraListener(null);
		mCamera.clear();
		mSocket.close();
		mServer.close();
	}

	private void send(String line) throws IOException {
		mSocket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		mSocket.getOutputStream().flush();
	}

	/** Waits for the app to have written the text (commands are "%08d," and a payload, back to back). */
	private boolean received(String text) {
		return received(text, RegisteredDevice.WAIT);
	}

	private boolean received(String text, long timeoutMs) {
		return AppHost.await(() -> mReceived.indexOf(text) >= 0, timeoutMs);
	}

	@Test
	public void oneCommandInFlightUntilAckOrTheCoverTime() throws Exception {
		send("ACK");
		mCamera.doGetVar("first");
		mCamera.doGetVar("second");
		assertTrue(received(",GET_VAR:first"));
		// no ACK: the second stays queued, however long
		assertFalse(received(",GET_VAR:second", 1000));
		send("00000002,ACK");
		assertTrue(received(",GET_VAR:second"));

		// without an ACK the gate opens again 300 ms after the last send, for the next command
		Thread.sleep(600);
		mCamera.doQuery("APSCAN_REQ", false);
		assertTrue(received(",APSCAN_REQ"));
	}

	@Test
	public void versionsAboveOneZeroTwoAskForFitzpatrickAndOddLinesLeaveTheReaderRunning() throws Exception {
		// an empty line and a version part that is no number are passed over
		send("");
		send("00000010,VER:1.0.3b");
		assertTrue(receivedAcking(",GET_VAR:SERIAL", RegisteredDevice.WAIT));
		assertFalse(receivedAcking(",GET_VAR:fitz", 1000));
		// a newer minor version with a low patch number asks for it
		send("00000011,VER:1.1.0");
		assertTrue(receivedAcking(",GET_VAR:fitz", RegisteredDevice.WAIT));
	}

	/** As received, acknowledging whatever the app sends meanwhile. */
	private boolean receivedAcking(String text, long timeoutMs) throws Exception {
		for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(200)) {
			send("ACK");
			if (mReceived.indexOf(text) >= 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aRestartedPingLeavesOnePingLoop() throws Exception {
		// the most seen in a second: a loop is awake for moments only
		long most = 0;
		for (int i = 0; i < 10; i++, Thread.sleep(100)) {
			most = Math.max(most, pingLoops());
		}
		long loops = most;
		mCamera.disconnectTest();
		// the old loop sees the new one within its second of sleep
		Thread.sleep(1500);
		assertFalse(AppHost.await(() -> pingLoops() > loops, 2500));
	}

	/** Threads sleeping in a LiteCamera loop: the ping loops (the reader sleeps only after an idle moisture value). */
	private static long pingLoops() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> stack.length > 1 && stack[0].getMethodName().startsWith("sleep")
				&& Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(LiteCamera.class.getName() + "$"))).count();
	}

	@Test
	public void keyStateLinesRaiseEventsOnChangeAndAreAcknowledged() throws Exception {
		send("00000040,a:1,b:0,c:0,d:0,e:0");
		assertTrue(received("00000041,ACK"));
		send("00000042,a:1,b:0,c:0,d:0,e:0");
		assertTrue(received("00000043,ACK"));
		// each ACK is written by its own thread from the adopted number, so the test waits for it
		// before the next line, as back-to-back lines may share a number
		send("00000044,a:0,b:1,c:0,d:0,e:0");
		assertTrue(received("00000045,ACK"));
		// a value other than 0 and 1 is kept, without an event
		send("00000046,a:0,b:2,c:0,d:0,e:0");
		assertTrue(received("00000047,ACK"));
		send("00000048,a:0,b:0,c:1,d:1,e:0");
		assertTrue(received("00000049,ACK"));
		// not six fields: no state line, no ACK
		send("00000050,a:0,b:0,c:0,d:0");
		send("00000060,a:0,b:0,c:0,d:0,e:0");
		assertTrue(received("00000061,ACK"));
		assertFalse(mReceived.toString().contains("00000051,ACK"));
		List<String> expected = Arrays.asList("KEY_ID_MENU_CAMERA KEY_STATE_DOWN", "KEY_ID_MENU_CAMERA KEY_STATE_UP", "KEY_ID_MENU_MODE KEY_STATE_DOWN",
				"KEY_ID_MENU_MODE KEY_STATE_UP", "KEY_ID_MENU_UP KEY_STATE_DOWN", "KEY_ID_MENU_DOWN KEY_STATE_DOWN", "KEY_ID_MENU_UP KEY_STATE_UP",
				"KEY_ID_MENU_DOWN KEY_STATE_UP");
		assertTrue(AppHost.await(() -> mEvents.size() >= expected.size(), RegisteredDevice.WAIT));
		assertEquals(expected, mEvents);
	}

	@Test
	public void moistureFieldGivesTheIdleThenTheSkinValue() throws Exception {
		send("ACK");
		mCamera.doMoisture();
		assertTrue(received(",MD:00,PV:0,RS:0,MS:0"));
		send("ACK");
		assertTrue(received(",MD:00,PV:0,RS:0,MS:2"));
		send("ACK");
		send("00000070,a:0,b:0,c:0,d:0,e:150000");
		// the idle value asks the device for the skin value
		assertTrue(received(",MD:00,PV:0,RS:0,MS:1"));
		send("ACK");
		send("00000080,a:0,b:0,c:0,d:0,e:145000");
		assertTrue(AppHost.await(() -> mEvents.size() >= 2, RegisteredDevice.WAIT));
		assertEquals(Arrays.asList("idle 150000", "moisture 145000"), mEvents);
	}
}
