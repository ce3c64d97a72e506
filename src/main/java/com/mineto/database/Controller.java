/*
 * Runs an app's online config, ad packet list, article sync and statistics and error reporting,
 * backed by DataBaseHandler and the "user_info" SharedPreferences. Network calls run in AsyncTasks
 * or on a fresh cached thread pool. Replies are parsed by JsonHelper and stored through dbHandler.
 * Submissions that fail or are deferred are queued in a tmp table by save2Tmp and sent again by
 * submitTmpData. updateOnlineConfig must finish storing config before updatePacketData runs,
 * because PacketListTask reads the compatAdItem and newsItem config values from the database.
 */
package com.mineto.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mineto.network.NetworkConnection;
import com.mineto.network.NetworkState;
import com.mineto.util.Article;
import com.mineto.util.BaseData;
import com.mineto.util.ConfigData;
import com.mineto.util.DesUtils;
import com.mineto.util.DeviceInfo;
import com.mineto.util.JsonHelper;
import com.mineto.util.PacketData;
import com.mineto.util.SPHelper;
import com.mineto.util.Utils;
import com.mineto.util.shenmi.Shenmi;
import com.mineto.util.shenmi.ShenmiAd;
import com.mineto.util.shenmi.ShenmiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Controller {

	private Context mContext;
	/**
	 * Built on the first getinstance call; later calls return the same object and ignore their
	 * context argument.
	 */
	private static Controller instance;
	private DataBaseHandler dbHandler;
	private SharedPreferences userInfo;

	public static final String KEY_DELAY = "delay";
	public static final String FIRST_ACTIVE = "first_active";
	/**
	 * Endpoint constants are kept in encrypted form and passed through des.decrypt each time they
	 * are used.
	 */
	public static final String URL_ADLIST = "6cc50d8190492bb574d6a440d5208777efef8c56940b4d0faea51cb7b037e5568422cbd263c22b05";
	private final String URL_ARTICLE = "6cc50d8190492bb574d6a440d5208777efef8c56940b4d0f9d6aa6037d5afcc8bf29291ea78c7187";

	public static final String URL_PARAMS_LIST = "6cc50d8190492bb574d6a440d5208777efef8c56940b4d0f53d0b055cf714aaffeb63df1f8d27383";
	// 统计数据提交地址
	private final String URL_SUBMIT = "3f0a7ec7498bf55f7d714d83e4dee5488ea0f95650dc09426adc216cb5214399af8ecc9869dc5e8340459fff1cae28f6";
	private final String URL_SUBMIT_US = "a16c439bfc9860f94492c146b2f1f0d81337463bdffaefe2cc658054aaa947b2e6618bae8d3345ccfe933428a7d965e2";
	// 错误数据上报地址
	private final String URL_ERROR = "3f0a7ec7498bf55f7d714d83e4dee5488ea0f95650dc0942b39804f246518941aea1ed1c159c99ec9e561ba97bd13f5ed08453e04c33ebce";
	private final String URL_ERROR_US = "a16c439bfc9860f94492c146b2f1f0d8bdbc985a70c7715574d1c01ab49bb0ca0e4e955b350fac6282c8952b454bc731561e78a4267fa28e";
	/**
	 * Failure reply that SubmitTask returns in place of a server answer, so parseSubmitResult sees
	 * a failure and the request is queued again.
	 */
	private final String RETURN_FALSE = "{\"result\":false,\"message\":\"请求失败\",\"data\":null}";

	private DesUtils des = new DesUtils();
	/**
	 * Country codes sent to URL_SUBMIT and URL_ERROR; every other country uses the _US variants.
	 * isZhArea checks against the same list.
	 */
	private String[] zhArea = { "CN", "HK", "MO", "TW" };

	private Controller(Context context) {
		mContext = context;
		dbHandler = DataBaseHandler.getInstance(context);
		userInfo = mContext.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
	}

	public static Controller getinstance(Context context) {
		if (instance == null) {
			instance = new Controller(context);
		}

		return instance;
	}

	/**
	 * Gives the value string of the first matching config row, or "" when no row matches or any
	 * exception is thrown.
	 */
	public String getConfigParams(Context context, String key) {
		String value = "";
		try {
			ArrayList<ConfigData> list = getParamFromDB(key);
			if (list.size() >= 1) {
				value = list.get(0).getValueString();
			}
		} catch (Exception e) {
		}
		return value;
	}

	public void updateOnlineConfig(final Context context) {
		if (NetworkState.isNetworkConnected(context)) {
			// The anonymous override chains the calls: super.onPostExecute saves the config to the
			// database first, then the packet list is fetched.
			NetworkTask task = new NetworkTask() {
				protected void onPostExecute(java.util.ArrayList<BaseData> result) {
					super.onPostExecute(result);
					updatePacketData(mContext);
				}
			};
			task.execute(des.decrypt(URL_PARAMS_LIST));
		}
	}

	private void saveConfig2DB(ArrayList<BaseData> result) {
		dbHandler.insertData("config", result);
	}

	public ArrayList<ConfigData> getParamFromDB(String... keys) {
		return dbHandler.getParamValue(keys);
	}

	// 从服务器获取广告列表，非中国地区使用带国家后缀的地址
	public void updatePacketData(Context context) {

		if (NetworkState.isNetworkConnected(context)) {
			String adurl = des.decrypt(URL_ADLIST);
			String country = DeviceInfo.getInstance(context).clp.split(",")[0];

			if (!"CN".equals(country)) {
				adurl += "_" + country.toLowerCase(Locale.getDefault());
			}

			PacketListTask task = new PacketListTask();
			task.execute(adurl);
		}
	}

	/**
	 * isAdAvailable is set true only when at least one row was inserted. It is cleared only by
	 * PacketListTask when the server reply is empty.
	 */
	private void savePacket2DB(ArrayList<BaseData> result) {

		long insert = dbHandler.insertData("packet", result);

		if (insert > 0) {
			userInfo.edit().putBoolean("isAdAvailable", true).commit();
		}
	}

	public ArrayList<PacketData> getPacketFromDB() {
		return dbHandler.getPacketData(null, null);
	}

	/**
	 * Returns the first packet whose ad_type equals type, or null when none match.
	 */
	public PacketData getOne(String type) {
		PacketData data = null;

		ArrayList<PacketData> dataList = dbHandler.getPacketData(
				"ad_type", type);
		if (dataList.size() >= 1) {
			data = dataList.get(0);
		}

		return data;
	}

	public PacketData getPacketByPosition(String position) {
		PacketData data = null;
		ArrayList<PacketData> dataList = dbHandler.getPacketData(
				"ad_position", position);
		if (dataList.size() >= 1) {
			data = dataList.get(0);
		}
		return data;
	}

	/**
	 * Returns null rather than an empty list when no packet has this position.
	 */
	public ArrayList<PacketData> getPacketsByPosition(String position) {
		ArrayList<PacketData> dataList = dbHandler.getPacketData(
				"ad_position", position);
		if (dataList.size() < 1) {
			dataList = null;
		}
		return dataList;
	}

	/**
	 * 有网络时在数据库中记录该广告已下载
	 */
	public int hasDownloaded(String id) {
		int rtn = 0;
		if (NetworkState.isConnected) {
			rtn = dbHandler.dlPacket(id);
		}
		return rtn;
	}

	/**
	 * Defaults to an empty type and the current time in milliseconds as create_time.
	 */
	private long save2Tmp(String url) {
		return save2Tmp(url, "", System.currentTimeMillis() + "");
	}

	private long save2Tmp(String url, String type, String time) {
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("type", type);
		cv.put("create_time", time);

		return dbHandler.insertTmpData(cv);
	}

	public void submitTmpData() {
		submitTmpData(null);
	}

	/**
	 * Replays queued rows. A row without "http" is error text and goes back through
	 * uploadRuntimeError. First-active, addicted-pack and active-today URLs are resent one by one.
	 * Every other URL contributes only its mc value to a single batched request.
	 */
	public void submitTmpData(String type) {
		if (NetworkState.isConnected) {
			ArrayList<ContentValues> dataList = dbHandler.getTmpData(type);
			if (!dataList.isEmpty()) {
				String url = "";
				ArrayList<String> dataArr = new ArrayList<String>();
				ArrayList<String> errorArr = new ArrayList<String>();
				String mc = "";

				for (ContentValues cv : dataList) {
					url = cv.getAsString("url");
					if (!url.contains("http")) {
						errorArr.add(url);
						continue;
					}
					if (url.contains(FIRST_ACTIVE)
							|| url.contains(ADDICTED_PACK)
							|| url.contains(ACTIVE_TODAY)) {
						// Keeps the time the event was queued, not the time it is sent, by
						// appending create_time when &ct= is missing.
						dataArr.add(url.contains("&ct=") ? url : (url + "&ct=" + cv
								.getAsString("create_time")));
					} else {
						// Expects at least three &-separated fields. For
						// "…?an=a&av=1&mc=open&c=9", temp[2] is "mc=open", and substring(3) strips
						// "mc=" to add "open;".
						String[] temp = url.split("&");
						if(temp[2].length()>0){
							mc += temp[2].substring(3) + ";";
						}
					}
				}

				for (String errorStr : errorArr) {
					uploadRuntimeError(errorStr);
				}

				for (String content : dataArr) {
					new SubmitTask().execute(content, null);
				}

				if(mc.length()>0){
					// Drops the trailing separator, so "open;close;" becomes "open;close".
					mc = mc.substring(0,mc.length()-1);
					DeviceInfo dInfo = DeviceInfo.getInstance(mContext);
					//an,av,mc,c,ct
					String temp = "an=%s&av=%s&mc=%s&c=%s&ct=%s";
					// The batch carries the create_time of the last queued row as its ct.
					String tempStr = String.format(getAreaUrl(dInfo.getCountry()) + temp, dInfo.an,dInfo.av,mc,dInfo.c,dataList.get(dataList.size()-1).getAsString("create_time"));
					new SubmitTask().execute(tempStr,null);
				}
			}
		}
	}

	/**
	 * 通过URL获取数据.
	 * 
	 * 
	 * @param url
	 *            服务器地址
	 * @return 服务器返回的数据
	 */
	private static String getDataFromServer(String url) {
		return NetworkConnection.getOnlineData(url);
	}

	private String getAreaUrl(String country) {
		String area = Arrays.asList(zhArea).contains(country) ? URL_SUBMIT
				: URL_SUBMIT_US;
		return des.decrypt(area);
	}

	private String getErrorUrl(String country) {
		String area = Arrays.asList(zhArea).contains(country) ? URL_ERROR
				: URL_ERROR_US;
		return des.decrypt(area);
	}

	public static final String ACTIVE_TODAY = "active_today";
	public static final String ADDICTED_PACK = "addicted_pack";
	public static String VALUE_STRING="value_string";

	/**
	 * Builds the base stats URL from an, av, mc and c. FIRST_ACTIVE sets the FIRST_ACTIVE
	 * preference to false as soon as the URL is built, before anything is sent, and uses a longer
	 * format with the full device fields. ACTIVE_TODAY instead appends clp and ic. clp is always
	 * URL-encoded.
	 */
	public String getSubmitURL(String modelCode) {
		DeviceInfo myDeviceInfo = DeviceInfo.getInstance(mContext);
		String temp = "an=%s&av=%s&mc=%s&c=%s";
		String basic = String.format(
				getAreaUrl(myDeviceInfo.getCountry()) + temp, myDeviceInfo.an,
				myDeviceInfo.av, modelCode, myDeviceInfo.c);

		if (modelCode.equals(FIRST_ACTIVE)) {
			SPHelper.putSpValue(mContext, Controller.FIRST_ACTIVE, false);
			temp = "an=%s&av=%s&mc=%s&c=%s&ic=%s&cln=%s&clp=%s&clv=%s&clm=%s";
			basic = String
					.format(getAreaUrl(myDeviceInfo.getCountry()) + temp,
							myDeviceInfo.an, myDeviceInfo.av, modelCode,
							myDeviceInfo.c, myDeviceInfo.ic, myDeviceInfo.cln,
							encode2UTF8(myDeviceInfo.clp), myDeviceInfo.clv,
							myDeviceInfo.clm);
		}

		if (modelCode.equals(ACTIVE_TODAY)) {
			basic += "&clp=" + encode2UTF8(myDeviceInfo.clp) + "&ic="
					+ myDeviceInfo.ic;
		}
		return basic;
	}

	public void submitAddictedPackName(String v1, String v2, String v3) {
		DeviceInfo myDeviceInfo = DeviceInfo.getInstance(mContext);
		String temp = "&v1=%s&v2=%s&v3=%s&ic=%s&cln=%s&clp=%s&clv=%s&clm=%s";
		// The getSubmitURL(ADDICTED_PACK) result already ends with c=…, so the template adds v1–v3
		// and the device fields after it. With a single argument, SubmitTask queues a failure
		// under type "".
		String s = getSubmitURL(ADDICTED_PACK) + temp;
		String submit = String.format(s, v1, v2, v3, myDeviceInfo.ic,
				myDeviceInfo.cln, encode2UTF8(myDeviceInfo.clp),
				myDeviceInfo.clv, myDeviceInfo.clm);

		new SubmitTask().execute(submit);

	}

	/**
	 * Returns the input unchanged if UTF-8 encoding throws.
	 */
	private String encode2UTF8(String str) {
		String localizedString = str;
		try {
			localizedString = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException unsne) {
			unsne.printStackTrace();
		}
		return localizedString;
	}

	/**
	 * When offline, the raw text is queued. It contains no "http", so submitTmpData routes it back
	 * here later. When online, the parameters are POSTed to the regional error URL on a new thread
	 * pool. re and clp are inserted as they are, without URL encoding.
	 */
	public void uploadRuntimeError(String re) {
		if (!NetworkState.isConnected) {
			save2Tmp(re);
			return;
		}
		final DeviceInfo info = DeviceInfo.getInstance(mContext);
		String temp = "an=%s&av=%s&c=%s&re=%s&ic=%s&clp=%s&clv=%s&clm=%s&clmd=%s&issys=%s";
		final String param = String.format(temp, info.an, info.av, info.c, re,
				info.ic, info.clp, info.clv, info.clm, info.clmd,
				Utils.isAlreadySys(mContext));
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				NetworkConnection.postData2Srv(getErrorUrl(info.getCountry()),
						param);
			}
		});
	}

	/**
	 * Unlike updatePacketData, the article URL always gets the lowercased country suffix, CN
	 * included. A null parse result is only logged, and nothing is stored.
	 */
	public void syncMoreArticles() {
		if (NetworkState.isConnected) {
			ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
			cachedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					String country = DeviceInfo.getInstance(mContext)
							.getCountry();
					String url = des.decrypt(URL_ARTICLE);
					url += "_" + country.toLowerCase(Locale.getDefault());
					String data = getDataFromServer(url);

					JsonHelper jsonHelper = new JsonHelper();
					ArrayList<Article> articles = jsonHelper
							.parseJson2Articles(data);
					if (articles == null) {
						Log.d("onEvent",
								"Controller   parseJson2Articles     is null");
					} else {
						dbHandler.insertArticlesData(articles);
					}
				}
			});
		}
	}

	public void setAlreadyRead(int id) {
		dbHandler.setAlreadyRead(id);
	}

	// 找不到时从头再找一次
	public Article getNextUnreadArticle(int id) {
		Article article = dbHandler.getNextUnreadArticle(id);
		if (article == null && id > 0) {
			article = dbHandler.getNextUnreadArticle(0);
		}
		return article;
	}

	/**
	 * Fires a GET in the background and discards the reply.
	 */
	public void sendGet(final String url) {
		if (NetworkState.isConnected) {
			ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
			cachedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					getDataFromServer(url);
				}
			});
		}
	}

	public class NetworkTask extends
			AsyncTask<String, Void, ArrayList<BaseData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns null when offline, so onPostExecute skips saving. A leading UTF-8 byte-order
		 * mark is stripped before ConfigData parsing.
		 */
		@Override
		protected ArrayList<BaseData> doInBackground(String... arg) {
			ArrayList<BaseData> result = null;
			if (NetworkState.isConnected) {
				String s = getDataFromServer(arg[0]);

				if (s != null && s.startsWith("\uFEFF")) {
					s = s.substring(1);
				}

				JsonHelper j = new JsonHelper();
				BaseData param = new ConfigData();
				result = j.parseJsonMulti(param, s);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<BaseData> result) {
			super.onPostExecute(result);
			if (result != null) {
				saveConfig2DB(result);
			}
		}

	}

	public class PacketListTask extends
			AsyncTask<String, Void, ArrayList<BaseData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BaseData> doInBackground(String... arg) {
			ArrayList<BaseData> result = null;

			if (NetworkState.isConnected) {

				// An empty reply marks ads unavailable and returns null, so nothing is saved.
				String s = getDataFromServer(arg[0]);
				if (s.trim().equals("")) {
					userInfo.edit().putBoolean("isAdAvailable", false).commit();
					return result;
				}

				if (s != null && s.startsWith("\uFEFF")) {
					s = s.substring(1);
				}
				JsonHelper j = new JsonHelper(mContext);
				BaseData param = new PacketData();
				result = j.parseJsonMulti(param, s);

				// 广告和推广
				String compatAdItemJsonString = getConfigParams(mContext,
						"compatAdItem");
				if (compatAdItemJsonString != null
						&& compatAdItemJsonString.length() > 0) {
					BaseData baseData = j.parseJsonSingle(param,
							compatAdItemJsonString);
					if (baseData != null
							&& isTargetLocationAndIsFixNotLessZero((PacketData) baseData)) {
						result.add(0, baseData);
					}
				}

				// 新闻
				String compatNewsItemJsonString = getConfigParams(mContext,
						"newsItem");
				if (compatNewsItemJsonString != null
						&& compatNewsItemJsonString.length() > 0) {
					BaseData baseData = j.parseJsonSingle(param,
							compatNewsItemJsonString);
					if (baseData != null
							&& isTargetLocationAndIsFixNotLessZero((PacketData) baseData)) {
						result.add(0, baseData);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<BaseData> result) {
			super.onPostExecute(result);
			if (result != null) {
				savePacket2DB(result);
			}
		}

		/**
		 * True only when clp contains one of the packet's semicolon-separated cities and isFix is
		 * at least 0. For example, city "Beijing;Shanghai" matches a clp containing "Shanghai". An
		 * empty city field never matches.
		 */
		private boolean isTargetLocationAndIsFixNotLessZero(PacketData pd) {
			boolean isTargetLocation = false;
			String adTargetCitys = pd.getCity();
			if (adTargetCitys != null && adTargetCitys.length() > 0) {
				String[] adTargetCitysArray = parseCitys(adTargetCitys);
				if (adTargetCitysArray != null) {
					String myCity = DeviceInfo.getInstance(mContext).clp;
					if (myCity != null && myCity.length() > 0) {
						for (int j = 0; j < adTargetCitysArray.length; j++) {
							if (myCity.contains(adTargetCitysArray[j])) {
								isTargetLocation = true;
								break;
							}
						}
					}
				}
			}
			return isTargetLocation && pd.getIsFix() >= 0;
		}

		private String[] parseCitys(String cityString) {
			return cityString.split(";");
		}
	}

	/**
	 * Fetches and parses one news packet. There is no onPostExecute, so the result reaches only a
	 * caller that overrides it.
	 */
	public class NewsTask extends AsyncTask<String, Void, PacketData> {
		@Override
		protected PacketData doInBackground(String... args) {
			PacketData result = null;
			if (NetworkState.isConnected) {
				String url = args[0];
				String s = getDataFromServer(url);

				if (s != null && s.startsWith("\uFEFF")) {
					s = s.substring(1);
				}
				JsonHelper j = new JsonHelper();
				result = j.parseNews(s);
			}
			return result;
		}
	}

	public class SubmitTask extends AsyncTask<String, Void, String> {
		private String url = "", type = "";
		private boolean result = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * A second argument of "delay" skips the network and returns the failure reply, so
		 * onPostExecute queues the URL with that type. A null second argument, as submitTmpData
		 * passes, becomes the text "null" through String.valueOf. An empty reply, being offline,
		 * or an exception also yields RETURN_FALSE.
		 */
		@Override
		protected String doInBackground(String... arg) {
			url = arg[0];

			if (arg.length > 1) {
				type = String.valueOf(arg[1]);
				if (KEY_DELAY.equals(type)) {
					return RETURN_FALSE;
				}
			}

			try {
				if (!NetworkState.isConnected)
					return RETURN_FALSE;
				String rt = getDataFromServer(arg[0]);
				return rt.length() != 0 ? rt : RETURN_FALSE;
			} catch (Exception e) {
				return RETURN_FALSE;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			JsonHelper j = new JsonHelper();
			this.result = j.parseSubmitResult(result);
			// On failure the original &ct= time is reused when present. Because ct is appended
			// last, everything after it is that time. Otherwise the current time is used.
			if (!this.result) {
				String ct = System.currentTimeMillis() + "";
				if (url.contains("&ct=")) {
					ct = url.split("&ct=")[1];
				}
				save2Tmp(url, type, ct);
			}
		}

	}

	/**
	 * The most recent ad parsed by any ShenmiTask, replaced on each success, with the reply's pvid
	 * stored as its extra.
	 */
	public static ShenmiAd shenmiAd = null;

	/**
	 * params[0] is the POST URL, params[1] the body, which must be non-empty, and params[2] the ad
	 * type; fewer than three params yields null. The first returned ad becomes an "other" packet.
	 * Its browser URL gets "&go=mywebview", and a download link is set only for links ending in
	 * ".apk".
	 */
	public class ShenmiTask extends AsyncTask<String, Void, PacketData> {

		@Override
		protected PacketData doInBackground(String... params) {
			PacketData baseData = null;
			if (NetworkState.isConnected) {
				if (params.length >= 3
						&& !TextUtils.isEmpty(params[1])) {
					String s = NetworkConnection.postData2Srv(params[0], params[1]);
					if (!TextUtils.isEmpty(s) && s.startsWith("\uFEFF")) {
						s = s.substring(1);
					}

					JsonHelper j = new JsonHelper();
					Shenmi shenmi = j.parseJson2Shenmi(s);

					
					if (shenmi != null && shenmi.getCode() == 0 && shenmi.getAds().length > 0) {
						baseData = new PacketData();

						shenmiAd = shenmi.getAds()[0];
						shenmiAd.setExtra(shenmi.getPvid());

						baseData.setId(ShenmiUtils.getAdId(String
								.valueOf(params[2])));
						baseData.setDesc(shenmiAd.getTitle());
						baseData.setCover(shenmiAd.getIcon());

						baseData.setBrowserUrl(shenmiAd.getLink() + "&go=mywebview");

						if(shenmiAd.getLink().endsWith(".apk"))
							baseData.setDlLink(shenmiAd.getLink()); 
						
						baseData.setAdType("other");

						// A banner becomes a "news" packet with the title and the src image as
						// cover. A screen ad instead has the raw reply saved under SPKEY_SCREEN.
						if (ShenmiUtils.TYPE_BANNER.equals(String.valueOf(params[2]))) {
							baseData.setTitle(shenmiAd.getTitle());
							baseData.setCover(shenmiAd.getSrc());
							baseData.setAdType("news");
						} else if (params[2]
								.equals(ShenmiUtils.TYPE_SCREEN)) {
							userInfo.edit().putString(ShenmiUtils.SPKEY_SCREEN, s)
									.commit();
						}
					}
				}
			}
			return baseData;
		}

	}
	
	/**
	 * True when the device country is one of zhArea's codes, the same test that picks the submit
	 * and error URLs.
	 */
	public boolean isZhArea(){
		String country = DeviceInfo.getInstance(mContext).getCountry();
		return Arrays.asList(zhArea).contains(country);
	}
}
