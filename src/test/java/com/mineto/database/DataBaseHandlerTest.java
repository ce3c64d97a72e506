/*
 * Tests DataBaseHandler directly on Robolectric's database. Images fetched over HTTP become
 * Contact rows keyed by name. Packet queries are checked against the completed ids in user_info
 * and the downloaded mark. Queued rows come back in create_time order, five of a type at a time,
 * and config rows replace earlier rows with the same key. A last test checks how PacketData.parse
 * merges JSON into an existing object.
 */
package com.mineto.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import com.landelor.AppTest;
import com.mineto.server.StandInServer;
import com.mineto.util.BaseData;
import com.mineto.util.ConfigData;
import com.mineto.util.PacketData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The image cache and the rules of the mineto library's tables. */
public class DataBaseHandlerTest extends AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same singleton that Controller.getinstance reads in configRowsAreUpsertedByKey.
	 */
	private final DataBaseHandler handler = DataBaseHandler.getInstance(app);

	private static PacketData packet(String id, String type, String position) {
		// Only id, type and position are set, since these are what the queries below filter on.
		return new PacketData("", "", id, "", "", "", "", "", type, position, "", "", "", "", 0, 0);
	}

	private static String ids(List<PacketData> packets) {
		StringBuilder sb = new StringBuilder();
		for (PacketData p : packets) {
			sb.append(sb.length() > 0 ? "," : "").append(p.getId());
		}
		return sb.toString();
	}

	private void queue(String type, String url, String time) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("url", url);
		cv.put("create_time", time);
		handler.insertTmpData(cv);
	}

	private static String urls(List<ContentValues> rows) {
		StringBuilder sb = new StringBuilder();
		for (ContentValues cv : rows) {
			sb.append(cv.getAsString("url"));
		}
		return sb.toString();
	}

	@Test
	public void aSavedImageIsCachedUnderItsName() throws Exception {
		// A drawable from the app's own resources, served from the temp folder, provides a real
		// PNG 24 pixels wide.
		File png = new File("src/main/res/drawable/right.png");
		Files.copy(png.toPath(), new File(folder.getRoot(), "right.png").toPath());
		HttpServer server = StandInServer.start(0, folder.getRoot());
		try {
			// The server is stopped right after this call and the row is present afterwards, so
			// saveImage finishes its download before returning.
			handler.saveImage("guide", "http://127.0.0.1:" + server.getAddress().getPort() + "/right.png");
		} finally {
			server.stop(0);
		}

		assertTrue(handler.isExisted("guide"));
		// Lookup by name is exact, not by prefix.
		assertFalse(handler.isExisted("guid"));
		Contact saved = handler.getContact("guide");
		byte[] image = saved.getImage();
		assertEquals(24, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
		assertEquals("guide", handler.getContact(saved.getID()).getName());
		// An id with no row throws, while the name lookup at the end returns null.
		assertThrows(CursorIndexOutOfBoundsException.class, () -> handler.getContact(saved.getID() + 100));
		SQLiteDatabase db = handler.openDatabase();
		// closeDatabase closes the very instance that openDatabase handed out.
		handler.closeDatabase();
		assertFalse(db.isOpen());

		saved.setName("popup");
		// updateContact returns the number of rows changed, here 1.
		assertEquals(1, handler.updateContact(saved));
		handler.addContact(new Contact("banner", new byte[] { 1 }));
		List<Contact> all = handler.getAllContacts();
		// banner, though added last, comes first.
		assertEquals("banner popup", all.get(0).getName() + " " + all.get(1).getName());
		handler.deleteContact(saved);
		assertFalse(handler.isExisted("popup"));
		assertNull(handler.getContact("popup"));
		assertEquals(1, handler.getAllContacts().size());
	}

	@Test
	public void packetQueriesLeaveOutCompletedAndDownloadedAds() {
		ArrayList<BaseData> packets = new ArrayList<BaseData>();
		packets.add(packet("101", "app", "ad_guide"));
		packets.add(packet("102", "app", "ad_guide;ad_popup"));
		packets.add(packet("901", "app", "ad_tip"));
		packets.add(packet("1", "news", "ad_tip"));
		handler.insertData("packet", packets);
		// 101 and 901 are completed; 102 is marked downloaded.
		app.getSharedPreferences("user_info", 0).edit().putString("completedAdIds", ",101,901,").commit();
		handler.dlPacket("102");

		// Unfiltered, only 101 drops out; by type "app" only 901 remains; by position "ad_guide"
		// both 101 and 102 come back, 102 matching inside its ';'-separated list.
		assertEquals("102,901,1", ids(handler.getPacketData(null, null)));
		assertEquals("901", ids(handler.getPacketData("ad_type", "app")));
		assertEquals("101,102", ids(handler.getPacketData("ad_position", "ad_guide")));
	}

	@Test
	public void queuedRowsAreHandedOutFiveOldestOfATypeAtATime() {
		// Rows are inserted newest first (create_time 1007 down to 1001), so the ascending result
		// comes from the query and not from insertion order.
		for (int i = 7; i >= 1; i--) {
			queue("delay", "d" + i, "100" + i);
		}
		// One row with an empty type and the oldest time, 1000.
		queue("", "e", "1000");
		assertEquals("d1d2d3d4d5", urls(handler.getTmpData("delay")));
		// After the delay batch, a blank type yields e, d6 and d7 in create_time order, and null
		// yields nothing.
		assertEquals("ed6d7", urls(handler.getTmpData(" ")));
		assertTrue(handler.getTmpData(null).isEmpty());
	}

	@Test
	public void configRowsAreUpsertedByKey() {
		ArrayList<BaseData> config = new ArrayList<BaseData>();
		config.add(new ConfigData("shenmiApi", "old"));
		config.add(new ConfigData("isShenMiPopShow", "0"));
		handler.insertData("config", config);
		config.clear();
		config.add(new ConfigData("shenmiApi", "new"));
		// Same key, new value: shenmiApi is replaced while the row count stays at 2.
		handler.insertData("config", config);

		Controller controller = Controller.getinstance(app);
		assertEquals("new", controller.getConfigParams(app, "shenmiApi"));
		assertEquals(2, controller.getParamFromDB().size());
	}

	@Test
	public void packetParseKeepsOldValuesForAbsentAndNullKeys() throws Exception {
		PacketData packet = new PacketData();
		// A numeric _id reads back as "7", and isFix given as the string "1" reads back as 1.
		packet.parse(new JSONObject("{\"_id\":7,\"title\":\"Old\",\"desc\":\"kept\",\"city\":\"US\",\"isFix\":\"1\"}"));
		// Absent keys and the explicit null for desc keep their earlier values; only title
		// changes.
		packet.parse(new JSONObject("{\"title\":\"New\",\"desc\":null}"));
		assertEquals("7 New kept US 1", packet.getId() + " " + packet.getTitle() + " " + packet.getDesc() + " "
				+ packet.getCity() + " " + packet.getIsFix());
	}
}
