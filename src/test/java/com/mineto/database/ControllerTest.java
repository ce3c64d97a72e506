/*
 * Tests Controller end to end against StandInServer, an HttpServer that answers from the files in
 * a folder and prints requests to System.out. Each test starts the server on a free port and sets
 * the mineto.server property to its address so Controller talks to it. The test then triggers one
 * of: config sync, stats submission, crash reporting, article sync or a Shenmi request. Work
 * posted to the main looper is drained with idle(); work on other threads is awaited by polling
 * the captured output or the database. Results are read back through Controller, DataBaseHandler,
 * the user_info preferences and the exact request lines the server logged.
 */
package com.mineto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landelor.AppTest;
import com.mineto.network.NetworkState;
import com.mineto.server.StandInServer;
import com.mineto.util.Article;
import com.mineto.util.BaseData;
import com.mineto.util.ConfigData;
import com.mineto.util.DeviceInfo;
import com.mineto.util.PacketData;
import com.mineto.util.UncaughtExcHandler;
import com.mineto.util.shenmi.ShenmiUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The mineto library's online config, ads, stats, crash reports, articles and Shenmi ads, against the server stand-in. */
public class ControllerTest extends AppTest {

	/**
	 * A fresh folder for each test holds the answer files; write() puts them there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captures System.out, where the server's request lines land; out keeps the real stream so it
	 * can be restored.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final PrintStream out = System.out;
	private HttpServer server;
	private String base;

	@Before
	public void goOnline() {
		// These fixed device values appear in every stats URL as ic=a1b2c3 and clp=US; the
		// lowercase "us" comes back uppercase.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
		// Loads Robolectric's default connected state into the static NetworkState.isConnected,
		// which the tests later flip directly.
		NetworkState.isNetworkConnected(app);
		// Autoflush makes each request line show up in log as soon as it is printed.
		System.setOut(new PrintStream(log, true));
	}

	@After
	public void stopServer() {
		// The stream, the property and the static flag are all process-wide, so each is reset here
		// to keep it from leaking into the next test.
		System.setOut(out);
		System.clearProperty("mineto.server");
		NetworkState.isConnected = false;
		if (server != null) {
			server.stop(0);
		}
	}

	/** Starts the server stand-in on the folder and points the app at it. */
	private Controller serve(File dir) throws Exception {
		// Port 0 lets the OS pick a free port; getinstance is called only after the property
		// points at this server.
		server = StandInServer.start(0, dir);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("mineto.server", base);
		return Controller.getinstance(app);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Waits up to 5 s for the server to log a request holding the text. */
	private boolean awaitLog(String text) throws Exception {
		// 50 checks 100 ms apart give the 5 s limit, and the final check catches text that arrives
		// during the last sleep.
		for (int i = 0; i < 50 && !log.toString("UTF-8").contains(text); i++) {
			Thread.sleep(100);
		}
		return log.toString("UTF-8").contains(text);
	}

	private SharedPreferences userInfo() {
		return app.getSharedPreferences("user_info", 0);
	}

	private static String ids(List<PacketData> packets) {
		StringBuilder sb = new StringBuilder();
		for (PacketData p : packets) {
			// The separator is added only before ids after the first, so [101, 102] gives
			// "101,102".
			sb.append(sb.length() > 0 ? "," : "").append(p.getId());
		}
		return sb.toString();
	}

	private ArrayList<String> queuedUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		// Passing null selects the rows queued without a type; rows queued under KEY_DELAY are
		// read separately.
		for (ContentValues cv : DataBaseHandler.getInstance(app).getTmpData(null)) {
			urls.add(cv.getAsString("url"));
		}
		return urls;
	}

	@Test
	public void onlineConfigFillsTheConfigAndThePacketTables() throws Exception {
		// stubs/server-data holds the answers for the params list and the ad list.
		Controller controller = serve(new File("stubs/server-data"));
		controller.updateOnlineConfig(app);
		// Runs the tasks that updateOnlineConfig posted before the results are read.
		idle();

		assertTrue(userInfo().getBoolean("isAdAvailable", false));
		assertEquals("0", controller.getConfigParams(app, "isShenMiPopShow"));
		assertEquals(4, controller.getParamFromDB().size());
		assertEquals("101,102", ids(controller.getPacketFromDB()));
		assertEquals("101", controller.getOne("other").getId());
		assertEquals("Eye care tips", controller.getPacketByPosition("ad_guide").getTitle());
		assertEquals("102", ids(controller.getPacketsByPosition("ad_popup")));
	}

	@Test
	public void configPacketsJoinTheAdsWhenTheyTargetTheDeviceAndAnEmptyAnswerDisablesAds() throws Exception {
		// Two config entries carry packets: 201 lists FR;US and joins the ads for country us,
		// while 202, which also lists US, is absent from the result below.
		write(Controller.URL_PARAMS_LIST, "{\"result\":true,\"data\":["
				+ "{\"key_string\":\"compatAdItem\",\"value_string\":{\"_id\":\"201\",\"city\":\"FR;US\",\"isFix\":0}},"
				+ "{\"key_string\":\"newsItem\",\"value_string\":{\"_id\":\"202\",\"city\":\"US\",\"isFix\":-1}}]}");
		// The ad list is fetched under a name ending in the lowercase country, and 101 still loads
		// even though the body starts with a byte-order mark.
		write(Controller.URL_ADLIST + "_us", "\uFEFF{\"result\":true,\"data\":[{\"_id\":\"101\"}]}");
		Controller controller = serve(folder.getRoot());
		controller.updateOnlineConfig(app);
		idle();
		assertTrue(userInfo().getBoolean("isAdAvailable", false));
		// Config packets come before list packets: 201, then 101.
		assertEquals("201,101", ids(controller.getPacketFromDB()));

		// A blank answer turns ads off; the check's default of true proves false was actually
		// written.
		write(Controller.URL_ADLIST + "_us", " ");
		controller.updateOnlineConfig(app);
		idle();
		assertFalse(userInfo().getBoolean("isAdAvailable", true));
	}

	@Test
	public void statsAddressesCarryTheirFieldsAndUnsentStatsAreQueued() throws Exception {
		// A result of false and a non-JSON body are the two failing answers.
		write("rejected", "{\"result\":false,\"message\":\"\",\"data\":null}");
		write("broken", "<html>busy</html>");
		Controller controller = serve(folder.getRoot());
		String first = controller.getSubmitURL(Controller.FIRST_ACTIVE);
		// first_active carries cln, clv and clm on top of the fields active_today has.
		String fields = "an=com.landelor&av=1.0&mc=first_active&c=official&ic=a1b2c3&cln=mobile&clp=US&clv="
				+ Build.VERSION.RELEASE + "&clm=" + Build.MANUFACTURER;
		// Only the part between base and these fields varies, so it is cut off as area and reused
		// to build the active_today URL.
		assertTrue(first, first.startsWith(base + "/") && first.endsWith(fields));
		// Building the first_active URL stores FIRST_ACTIVE as false.
		assertFalse(userInfo().getBoolean(Controller.FIRST_ACTIVE, true));
		String area = first.substring(0, first.length() - fields.length());
		String today = controller.getSubmitURL(Controller.ACTIVE_TODAY);
		assertEquals(area + "an=com.landelor&av=1.0&mc=active_today&c=official&clp=US&ic=a1b2c3", today);

		// All four submissions end up queued: this one under KEY_DELAY, and the rejected,
		// malformed and offline ones with no type.
		controller.new SubmitTask().execute(today, Controller.KEY_DELAY);
		controller.new SubmitTask().execute(base + "/rejected");
		controller.new SubmitTask().execute(base + "/broken");
		// Clearing the static flag is enough to make the next submission treat the device as
		// offline.
		NetworkState.isConnected = false;
		controller.new SubmitTask().execute(first);
		idle();
		ArrayList<ContentValues> queued = DataBaseHandler.getInstance(app).getTmpData(Controller.KEY_DELAY);
		assertEquals(1, queued.size());
		assertEquals(today, queued.get(0).getAsString("url"));
		assertEquals(new HashSet<String>(Arrays.asList(base + "/rejected", base + "/broken", first)),
				new HashSet<String>(queuedUrls()));
		// Nothing was written to the server's request log during this test.
		assertEquals("", log.toString("UTF-8"));
	}

	@Test
	public void queuedStatsAreResentAndQueuedErrorsUploaded() throws Exception {
		Controller controller = serve(folder.getRoot());
		// The device is offline from the start, so every submission below is queued instead of
		// sent.
		NetworkState.isConnected = false;
		String first = controller.getSubmitURL(Controller.FIRST_ACTIVE);
		controller.new SubmitTask().execute(first);
		controller.submitAddictedPackName("p1", "p2", "p3");
		controller.new SubmitTask().execute(controller.getSubmitURL("open_app"));
		controller.new SubmitTask().execute(controller.getSubmitURL("share"));
		// The error report is queued along with the stats.
		controller.uploadRuntimeError("boom");
		idle();

		NetworkState.isConnected = true;
		// Back online, submitTmpData resends the queue, and awaitLog is needed because the sends
		// complete outside the looper that idle() drains.
		controller.submitTmpData();
		idle();
		assertTrue(awaitLog("POST /"));
		String sent = log.toString("UTF-8");
		// The queued error goes out with re=boom.
		assertTrue(sent, sent.contains("an=com.landelor&av=1.0&c=official&re=boom&ic=a1b2c3&clp=US&"));
		// The resent first_active URL gains a ct= parameter.
		assertTrue(sent, sent.contains("GET " + first.substring(base.length()) + "&ct="));
		assertTrue(sent, sent.contains("&mc=addicted_pack&c=official&v1=p1&v2=p2&v3=p3&ic=a1b2c3&cln=mobile&clp=US&"));
		// The two queued mc values are merged into one request, joined by ';' in either order.
		assertTrue(sent, sent.matches("(?s).*&mc=(open_app;share|share;open_app)&c=official&ct=.*"));
		// The log starts with a request line, so 4 pieces mean 4 requests: the error,
		// first_active, addicted_pack and the merged open_app;share.
		assertEquals(sent, 4, sent.split("\n(GET|POST) ").length);
		// Every row that was sent successfully is gone from the queue.
		assertTrue(queuedUrls().isEmpty());
	}

	@Test
	public void anUncaughtExceptionIsReportedOnlineAndQueuedOffline() throws Exception {
		serve(folder.getRoot());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// By this point the default handler is an UncaughtExcHandler.
		assertTrue(handler instanceof UncaughtExcHandler);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("online crash"));
		// Online, the stack trace is sent in re, starting with this test class's frame.
		assertTrue(awaitLog("&re=java.lang.IllegalStateException: online crash\n\tat com.mineto.database.ControllerTest."));

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// NetworkState is read again so its static flag reflects the lost network.
		NetworkState.isNetworkConnected(app);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("offline crash"));
		ArrayList<String> queued = queuedUrls();
		assertEquals(1, queued.size());
		// Offline, the stack trace text itself is stored as the row's url.
		assertTrue(queued.get(0).startsWith("java.lang.IllegalStateException: offline crash\n\tat "));
	}

	@Test
	public void onlyNewerArticlesAreStoredAndUnreadOnesAreWalkedInACircle() throws Exception {
		Controller controller = serve(new File("stubs/server-data"));
		ArrayList<Article> stored = new ArrayList<Article>();
		// Article 2 is already stored, and only the stub article with a higher id, 3, is expected
		// to be added.
		stored.add(new Article(2, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0));
		DataBaseHandler handler = DataBaseHandler.getInstance(app);
		handler.insertArticlesData(stored);
		controller.syncMoreArticles();
		// The sync finishes on another thread, so the max id is polled for up to 5 s.
		for (int i = 0; i < 50 && handler.getArticlesMaxId() < 3; i++) {
			Thread.sleep(100);
		}

		// getNextUnreadArticle(n) gives the next unread id after n and wraps to the lowest: 0
		// gives 2, 2 gives 3, 3 gives 2.
		assertEquals(2, controller.getNextUnreadArticle(0).get_id());
		assertEquals(3, controller.getNextUnreadArticle(2).get_id());
		assertEquals(2, controller.getNextUnreadArticle(3).get_id());
		// With 2 read, 3 wraps around to itself; with both read the result is null.
		controller.setAlreadyRead(2);
		assertEquals(3, controller.getNextUnreadArticle(3).get_id());
		controller.setAlreadyRead(3);
		assertNull(controller.getNextUnreadArticle(0));
	}

	@Test
	public void aShenmiRequestIsSignedAndItsAnswerBecomesAPacket() throws Exception {
		String answer = "{\"code\":0,\"pvid\":\"pv1\",\"ads\":[{\"title\":\"Eye drops\",\"desc\":\"d\","
				+ "\"icon\":\"http://i/icon.png\",\"src\":\"http://i/src.png\",\"link\":\"http://l/drops.apk\","
				+ "\"clickreport\":[\"http://c\"],\"displayreport\":[{\"reporturl\":\"http://r\"}]}]}";
		write("shenmi", answer);
		Controller controller = serve(folder.getRoot());
		ArrayList<BaseData> config = new ArrayList<BaseData>();
		// The shenmiApi config points at the server's "shenmi" file.
		config.add(new ConfigData("shenmiApi", base + "/shenmi"));
		DataBaseHandler.getInstance(app).insertData("config", config);
		String url = controller.getConfigParams(app, "shenmiApi");

		String param = ShenmiUtils.getParam(app, ShenmiUtils.TYPE_BANNER);
		JSONObject request = new JSONObject(param.substring("data=".length()));
		// The token must be the lowercase, zero-padded 32-hex MD5 of appid, the two key strings
		// and time, concatenated in that order.
		String signed = request.getString("appid") + "YOUR_APP_KEY" + "YOUR_BANNER_LID" + request.getString("time");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), request.getString("token"));
		assertEquals("YOUR_BANNER_LID", request.getString("lid"));
		assertEquals("com.landelor", request.getString("apppackagename"));
		assertEquals("mobile", request.getString("network"));

		// get() blocks until the task's packet is ready. A banner answer becomes packet 99997 with
		// src as cover and link as download URL. Its browser URL is the link with &go=mywebview
		// added.
		PacketData banner = controller.new ShenmiTask().execute(url, param, ShenmiUtils.TYPE_BANNER).get();
		assertEquals("99997 news Eye drops http://i/src.png http://l/drops.apk http://l/drops.apk&go=mywebview",
				banner.getId() + " " + banner.getAdType() + " " + banner.getTitle() + " " + banner.getCover() + " "
						+ banner.getDlLink() + " " + banner.getBrowserUrl());
		PacketData infoflow = controller.new ShenmiTask().execute(url, param, ShenmiUtils.TYPE_INFOFLOW).get();
		assertEquals("99998 other  http://i/icon.png", infoflow.getId() + " " + infoflow.getAdType() + " "
				+ infoflow.getTitle() + " " + infoflow.getCover());
		// Banner and infoflow answers are not saved.
		assertNull(userInfo().getString(ShenmiUtils.SPKEY_SCREEN, null));
		PacketData screen = controller.new ShenmiTask().execute(url, param, ShenmiUtils.TYPE_SCREEN).get();
		assertEquals("99999 other", screen.getId() + " " + screen.getAdType());
		assertEquals(answer, userInfo().getString(ShenmiUtils.SPKEY_SCREEN, null));
		write("shenmi", "{\"code\":0,\"pvid\":\"pv2\",\"ads\":[]}");
		// An empty ads list gives null and leaves the earlier saved answer in place.
		assertNull(controller.new ShenmiTask().execute(url, param, ShenmiUtils.TYPE_SCREEN).get());
		assertEquals(answer, userInfo().getString(ShenmiUtils.SPKEY_SCREEN, null));
	}
}
