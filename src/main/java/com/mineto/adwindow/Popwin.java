/*
 * Shows a centered full-image ad popup over a parent view. The ad comes either from a saved or
 * requested Shenmi response or from the packets Controller returns for paraKey. The constructor
 * picks the source and calls ready2ShowPopwin. That method marks the image as loaded when the
 * database already holds it under the ad title; otherwise it starts a background download that
 * stores it there. Callers then use isToShow and updateVisibility to decide on showing. showPopup
 * reads the image back, starts a countdown that dismisses the window and records the show count in
 * user_info, while complete handles a click by recording the ad id and opening a download, store
 * page or web page.
 */
package com.mineto.adwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mineto.activity.MyWebViewActivity;
import com.mineto.database.Contact;
import com.mineto.database.Controller;
import com.mineto.database.DataBaseHandler;
import com.mineto.util.DeviceInfo;
import com.mineto.util.JsonHelper;
import com.mineto.util.PacketData;
import com.mineto.util.shenmi.DisplayReport;
import com.mineto.util.shenmi.Shenmi;
import com.mineto.util.shenmi.ShenmiAd;
import com.mineto.util.shenmi.ShenmiUtils;
import com.notification.progress.NotificationDownloadService;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Popwin {
    /**
     * Chooses the rule isToShow and updateVisibility apply; SHOW_ONCE has no case in either
     * switch, so isToShow returns false and updateVisibility does nothing for it.
     */
    public enum Behavior{
        SHOW_ONCE,
        DONT_SHOW_AFTER_CLICKED,
        DONT_SHOW_AFTER_COMPLETED,
        ALWAYS_SHOW
    }

    /**
     * Static, so it applies to every instance: true makes the whole popup call complete on click,
     * false adds only a bottom strip of height mm_rect that does.
     */
    public static boolean IMAGE_CLICKABLE=true; //图片是否能点击
    PopupWindow win;
    Context ctx;
    String paraKey;
    SharedPreferences userInfo;
    /**
     * completed is set once by complete, so later clicks on the same instance do nothing.
     */
    boolean hasBeenClicked,completed;
    /**
     * Show count read from the "ad"+id preference; getNextPopupPacketData leaves the count of the
     * returned packet here, and showPopup increments and writes it back.
     */
    int showedTimes;
    /**
     * Comma-wrapped list of completed ad ids: it starts as "," and each id is appended with a
     * trailing comma, e.g. ",12,30,".
     */
    String tmpCompletedIds = "";
    Behavior behavior = Behavior.ALWAYS_SHOW;
    /**
     * Static flag shared by all instances; while any download thread runs, new instances skip
     * ready2ShowPopwin.
     */
    static boolean isDownloading = false;//弹窗图片是否正在下载
    public PacketData adinfo;
    /**
     * Set only when the database already has an image under the ad title; isToShow and
     * updateVisibility both require it.
     */
    private boolean hasLoadImage;
    DataBaseHandler dataBaseHandler;
    /**
     * Used as milliseconds: CountDownTimer takes it as the total time and the first label shows it
     * divided by 1000, e.g. 5000 gives "5".
     */
    int seconds2Dismiss;
    View parentView;
	/**
	 * On dismiss, when isToShowMe is set, true finishes ctx as an Activity and false makes
	 * parentView visible again.
	 */
	boolean needFinish;
	/**
	 * Set by showPopup so updateVisibility shows the popup at most once per instance.
	 */
	boolean hasShowedThisRound;
	private ShenmiAd shenmiAd;
	/**
	 * True when the isShenMiPopShow config parameter parses to a number above 0; it also enables
	 * the Shenmi display and click reports.
	 */
	private boolean isShenMiPopShow;
	private boolean isToShow;
	/**
	 * Set only by isToShow for DONT_SHOW_AFTER_COMPLETED; updateVisibility needs it for that
	 * behavior, and the dismiss listener needs it to finish or reveal.
	 */
	protected boolean isToShowMe;

	public Popwin(String paraKey, Behavior behavior, View parentView, Context ctx,
	        boolean needFinish, int seconds2Dismiss) {
        this.seconds2Dismiss = seconds2Dismiss;
        this.ctx = ctx;
        this.paraKey = paraKey;
        this.needFinish = needFinish;
        // Holds per-ad show counts, completed ids and the saved Shenmi response.
        userInfo = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        this.behavior = behavior;
        this.parentView = parentView;

        //已经是付费/去广告 渠道版本
        if(Constants.allwAdFree4AdFreeChannel(ctx)){
            // Returning here leaves adinfo null, so isToShow returns false and updateVisibility
            // and complete do nothing.
            return;
        }

        // A missing or empty parameter leaves isShenMiPopShow false; a non-numeric one is caught
        // and only logged.
        try{
	        String shenmi = Controller.getinstance(ctx).getConfigParams(ctx,"isShenMiPopShow");
	        if(!TextUtils.isEmpty(shenmi)){
	        	int v = Integer.parseInt(shenmi);
	        	isShenMiPopShow = v > 0;
	        }
        }catch(Exception e){
        	Log.e("Popwin",""+e.getMessage());
        }

        // Shenmi is used only when the flag is on and Controller reports the zh area; otherwise
        // the packets for paraKey are used.
        if(isShenMiPopShow && Controller.getinstance(ctx).isZhArea()){
            getShenmiAdFromServ();
        }else{
            getAdInfoFromServ();
        }
    }

	/**
	 * Prefers the Shenmi response saved under SPKEY_SCREEN, which showPopup removes once shown, so
	 * the next instance requests a new one. Only the first ad is mapped, into a PacketData with
	 * the fixed id "99999" and the popup position.
	 */
	private void getShenmiAdFromServ(){
    	//如果有启动时保存的数据
    	String json = userInfo.getString(ShenmiUtils.SPKEY_SCREEN, "");
    	JsonHelper jh = new JsonHelper();
    	Shenmi shenmi = jh.parseJson2Shenmi(json);
    	if(shenmi !=null){
    		this.shenmiAd = shenmi.getAds()[0];
    		if(shenmiAd!=null){
	    		this.adinfo = new PacketData();
	    		this.adinfo.setId("99999");
	    		this.adinfo.setTitle(shenmiAd.getTitle());
	    		if(TextUtils.isEmpty(shenmiAd.getTitle()))
	    			this.adinfo.setTitle("shenmi-"+ShenmiUtils.TYPE_SCREEN);
	    		this.adinfo.setDesc(shenmiAd.getDesc());
	    		this.adinfo.setAdPos("ad_popup");
	    		this.adinfo.setFullImg(shenmiAd.getSrc());
	    		// Appending &go=mywebview sends the link to MyWebViewActivity in complete, unless
	    		// the download link below is set, since that branch is checked first.
	    		this.adinfo.setBrowserUrl(shenmiAd.getLink()+"&go=mywebview");
	    		// A link ending in .apk also becomes the download link.
	    		if(shenmiAd.getLink().endsWith(".apk")){
	    			this.adinfo.setDlLink(shenmiAd.getLink());
	    		}
    		}
    	}

    	// With no saved ad, a ShenmiTask is started and this call leaves adinfo null, so this
    	// instance shows nothing.
    	if(adinfo == null){
	    	//没有保存的数据时，向服务器请求广告
    		String shenmiUrl = Controller.getinstance(ctx).getConfigParams(ctx,"shenmiApi");
	    	String type = ShenmiUtils.TYPE_SCREEN;

		    // An empty shenmiApi parameter skips the request.
		    if(!TextUtils.isEmpty(shenmiUrl)){
				String param = ShenmiUtils.getParam(ctx,type);
			    Controller.getinstance(ctx).new ShenmiTask().execute(shenmiUrl,param,type);
		    }
    	}else{
    		if(!isDownloading)
    			ready2ShowPopwin();
    	}

	}

	private void getAdInfoFromServ() {
        adinfo = getNextPopupPacketData();
        if (adinfo != null&&!isDownloading) {//此时判断已经不严谨的，等到下载完成时候再确定是否展现
            ready2ShowPopwin();
        }
    }

    /**
     * Returns the first packet for paraKey shown fewer than 2 times, reading each count from
     * "ad"+id stored as "count;time". Example: an entry "2;t" is skipped, while a missing entry
     * defaults to "0;0" and that packet is returned. A null or fully shown list gives null.
     */
    private PacketData getNextPopupPacketData() {
		ArrayList<PacketData> list = Controller.getinstance(ctx).getPacketsByPosition(paraKey);
		//如果返回的数组中没有用户在这个弹窗位置的广告，则不展现弹窗
		if (list != null) {
			for (PacketData pk : list) {
				String[] strs = userInfo.getString("ad" + pk.getId(), "0;0").split(";");
				// Reset per packet, so a value without exactly two parts counts as 0; a
				// non-numeric count throws out of the constructor.
				showedTimes = 0;
				if (strs != null && strs.length == 2) {
					showedTimes = Integer.parseInt(strs[0]);
				}
				if (showedTimes < 2) {
				    //记录数目保证不超过2
				    return pk;
				}
			}
		}
		return null;
	}

    /**
     * Requires adinfo to be non-null. Images are cached in the database keyed by ad title, so ads
     * sharing a title share one image.
     */
    private void ready2ShowPopwin() {
    	//do download if needed and show popwin
        if (userInfo != null) {
        	//保持用户在该位置已经点击完成广告下载
        	tmpCompletedIds = userInfo.getString("completedAdIds", ",");

            dataBaseHandler = DataBaseHandler.getInstance(ctx);
            if (dataBaseHandler.isExisted(adinfo.getTitle())) {
            	Log.d("Popwin", "dataBaseHandler.isExisted(adinfo.getTitle()) true");
                //已经从服务器下载到本地
                hasLoadImage = true; //图片已经加载完成
            } else {
            	//异步下载
                if (adinfo.getFullImg() != null && adinfo.getFullImg().length() > 4){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	isDownloading = true;//防止重复下载
                            saveImage(adinfo.getFullImg());
                            isDownloading = false;
                        }
                    }).start();
                }
            }
        }
    }

    //保存图片
    private void saveImage(String url) {
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageInByte = stream.toByteArray();
            if (imageInByte != null) {
            	Log.d("saveImage","saveImage url "+url+"imageInByte.length"+imageInByte.length);
                dataBaseHandler.addContact(new Contact(adinfo.getTitle(), imageInByte));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击广告后，记录完成状态并跳转下载或打开链接
    public void complete() {
        if (adinfo != null && !completed) {
            completed = true;
            if (userInfo != null) {
                tmpCompletedIds = userInfo.getString("completedAdIds", ",");
                // commit writes synchronously, so the id is stored before any activity or service
                // is started.
                userInfo.edit().putString("completedAdIds",
                		tmpCompletedIds + adinfo.getId() + ",").commit();
            }

            // Each Shenmi click report URL is requested once per completed click.
            if(isShenMiPopShow && shenmiAd!=null){
            	for (String clickurl : shenmiAd.getClickreport()) {
	            	Controller.getinstance(ctx).sendGet(clickurl);
            	}
            }

            if (adinfo.getDlLink().length() > 4) {
            	if (adinfo.getDlLink().contains("market://details")) {
					Intent gpintent = new Intent(Intent.ACTION_VIEW);
					gpintent.setData(Uri.parse(adinfo.getDlLink().trim()));
					gpintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// If no activity handles the store link, startActivity throws; the exception
					// is swallowed and nothing opens.
					try {
						ctx.startActivity(gpintent);
					} catch (Exception e) {
					}
				} else {
					Intent downIntent = new Intent(ctx, NotificationDownloadService.class);
					// notifyId is a shared static counter, post-incremented so each download gets
					// a distinct id value.
					downIntent.putExtra("id", AdTextViewBtn.notifyId++);
					downIntent.putExtra("iconId", android.R.drawable.stat_sys_download_done);
					downIntent.putExtra("appName", adinfo.getTitle());
					downIntent.putExtra("url", adinfo.getDlLink().trim());
					ctx.startService(downIntent);
	                Toast.makeText(ctx, R.string.downloading, Toast.LENGTH_SHORT).show();
				}
            }else if(adinfo.getBrowserUrl().length() > 4) {
            	if(adinfo.getBrowserUrl().contains("market://details")){
            		Intent gpintent = new Intent(Intent.ACTION_VIEW);
					gpintent.setData(Uri.parse(adinfo.getBrowserUrl().trim()));
					gpintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						ctx.startActivity(gpintent);
					} catch (Exception e) {
					}
            	}else if(adinfo.getBrowserUrl().contains("mywebview")){
            		ctx.startActivity(
        					new Intent(ctx, MyWebViewActivity.class)
        					.putExtra("myUrl", adinfo.getBrowserUrl().trim())
        				);
            	}else{
            		Intent intentWeb = new Intent();
                    String url = adinfo.getBrowserUrl().trim();
                    // The ic field of DeviceInfo is appended to the end of the URL, so it fills
                    // the value only when imei= is the last parameter.
                    if(url.contains("imei=")){
	                    url +=DeviceInfo.getInstance(ctx).ic;
                    }
                    intentWeb.setAction(Intent.ACTION_VIEW);
                    intentWeb.setData(Uri.parse(url));
                    intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intentWeb);
            	}
            }
            // The event name is paraKey and id joined by "_", e.g. paraKey home with id 12 gives
            // home_12.
            MobclickAgent.onEvent(ctx, paraKey+"_"+adinfo.getId());
        }
    }

    /**
     * Acts only after the image is cached and at most once per instance; if showPopup throws, win
     * is reset so a later call rebuilds the window.
     */
    public void updateVisibility() {
        if (adinfo != null && hasLoadImage && !hasShowedThisRound) {      //当图片下载完成且该广告没显示过该广告
            switch (behavior) {
                case DONT_SHOW_AFTER_CLICKED:
                    if (hasBeenClicked || !checkNetworkState()) {
                        dissmissPopup();
                    } else {
                        try {
                        	showPopup();
                        } catch (Exception e) {
                            win = null;
                        }
                    }
                    break;
                case DONT_SHOW_AFTER_COMPLETED:
                    // isToShow must run first; otherwise isToShowMe is false and this branch only
                    // dismisses.
                    if (isToShowMe) {
                        try {
                            showPopup();
                        } catch (Exception e) {
                            win = null;
                        }
                    } else {
                        dissmissPopup();
                    }
                    break;
                case ALWAYS_SHOW:
                    if (checkNetworkState()) {
                        try {
                            showPopup();
                        } catch (Exception e) {
                            win = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For the first two behaviors, a failed check leaves the previous result in place rather than
     * setting false, so a true from an earlier call stays true. DONT_SHOW_AFTER_COMPLETED also
     * needs fewer than 2 recorded shows.
     */
    public boolean isToShow() {
        if (adinfo != null && hasLoadImage && checkNetworkState()) {      //当图片下载完成且网络连接正常，服务器返回弹窗广告信息
            switch (behavior) {
                case DONT_SHOW_AFTER_CLICKED:
                    if (!hasBeenClicked) {
                        isToShow = true;
                    }
                    break;
                case DONT_SHOW_AFTER_COMPLETED:
                    if (!completed && showedTimes < 2) {
                        isToShow = true;
                        isToShowMe = true;
                    }
                    break;
                case ALWAYS_SHOW:
                    isToShow = true;
                    break;
                default:
                    isToShow = false;
                    break;
            }
        } else {
            isToShow = false;
        }
        return isToShow;
    }

    /**
     * Builds the window once, with a clock icon and countdown label at top left, a close button at
     * top right and the cached image as background. Later calls reuse win and only show and record
     * it again.
     */
    private void showPopup() {
        if (win == null) {
            RelativeLayout content = new RelativeLayout(ctx);     //new一个RelativeLayout作为弹窗内容
            final int margin = (int)ctx.getResources().getDimension(R.dimen.icon_margin);
            ImageView timebg= new ImageView(ctx);      //左上角显示时间图片
            timebg.setImageResource(R.drawable.icon_clock);
            RelativeLayout.LayoutParams timeBgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            timeBgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            timeBgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            timeBgParams.setMargins(margin, margin, 0, 0);
            timebg.setLayoutParams(timeBgParams);
            content.addView(timebg);                      //把时间显示框加到弹窗区域中
            final TextView timetxt = new TextView(ctx);
            timetxt.setText("" + seconds2Dismiss / 1000);
            timetxt.setTextColor(Color.WHITE);
            final RelativeLayout.LayoutParams timeTxtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Runs after layout so timebg has a size; e.g. a 60x60 icon with margin 10 puts the
            // label at left 60/3+2+10=32 and top 60/3+10=30.
            timebg.post(new Runnable() {          //更改显示时间的位置和timebg的位置同步
                @Override
                public void run() {
                    timeTxtParams.setMargins(timebg.getWidth()/3+2+margin, timebg.getHeight() / 3+margin,
                            0, 0);
                }
            });
            timeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            timeTxtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            timetxt.setLayoutParams(timeTxtParams);
            content.addView(timetxt);
            ImageView close = new ImageView(ctx);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dissmissPopup();               //右上角的消失按钮点击后弹窗立即消失
                }
            });
            close.setImageResource(R.drawable.icon_close);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParams.setMargins(0, margin, margin, 0);
            close.setLayoutParams(closeParams);
            content.addView(close);
            if (dataBaseHandler == null)
                dataBaseHandler = DataBaseHandler.getInstance(ctx);
            // The lookup by title must find the image saveImage stored; updateVisibility only
            // reaches here when hasLoadImage is set.
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(dataBaseHandler.getContact(adinfo.getTitle()).getImage()));
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            content.setBackgroundDrawable(bd);
            if (IMAGE_CLICKABLE) {//整个弹窗可以点击
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        complete();//点击弹窗之后修改状态，跳转下载
                    }
                });
            } else {    //只有底部条形框显示,可点击
                ImageView child = new ImageView(ctx);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        complete();
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,(int)ctx.getResources().getDimension(R.dimen.mm_rect));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                child.setLayoutParams(layoutParams);
                content.addView(child);
            }
            float w = ctx.getResources().getDimension(R.dimen.popwin_width);
            // Height keeps the image's aspect ratio at width popwin_width, e.g. a 600x900 bitmap
            // with w=300 gives 900/(600/300)=450.
            float h = bitmap.getHeight()/(bitmap.getWidth()/w);
            win = new PopupWindow(content,(int)w,(int)h, true);     //设置弹窗内容所占区域
            win.setAnimationStyle(R.style.popwin_anim_style);    // 设置弹窗Q弹效果
            win.setFocusable(true);                              //弹窗能够获取焦点
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);           //设置背景透明
            win.setBackgroundDrawable(dw);
            win.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {

						// If ctx is not an Activity, the cast throws and the exception is
						// swallowed.
						if (isToShowMe && needFinish) {
							((Activity) ctx).finish();
						} else if (isToShowMe && !needFinish) {
							parentView.setVisibility(View.VISIBLE);
						}
                    } catch (Exception e) {
                    }
                }
            });

            // The label updates each second, and the timer is started only when the window is
            // first built. When the countdown ends it dismisses the window; if the window is
            // already closed, dissmissPopup does nothing.
            new CountDownTimer(seconds2Dismiss, 1000) {
                public void onTick(long millisUntilFinished) {
                    timetxt.setText("" + millisUntilFinished/1000);
                }
                public void onFinish() {
                    dissmissPopup();                             //计数完成时弹窗消失
                }
            }.start();
        }
        Log.d("Popwin","showPopup()");

        // Display reports are sent on every show, and the saved response is removed so the next
        // instance requests a new ad.
        if(isShenMiPopShow && shenmiAd!=null){
        	for(DisplayReport dr : shenmiAd.getDisplayreport()){
        		Controller.getinstance(ctx).sendGet(dr.getReporturl());
        	}

        	userInfo.edit().remove(ShenmiUtils.SPKEY_SCREEN).commit();
        }
	    //显示弹窗，并记录本轮已显示
        win.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        hasShowedThisRound = true;
        // Written as "count;time" under "ad"+id, the format getNextPopupPacketData reads, which
        // limits each packet to two shows.
        showedTimes++;
        if (adinfo != null && userInfo != null) {
            userInfo.edit().putString("ad" + adinfo.getId(), showedTimes + ";" + System.currentTimeMillis()).commit();
            MobclickAgent.onEvent(ctx, "showPopup" + adinfo.getId(),"delay");
        }
    }

    /**
     * Does nothing when the window was never built or is already hidden; dismiss exceptions are
     * only logged.
     */
    protected void dissmissPopup() {
        if (win != null && win.isShowing()) {       //如果弹窗还在显示那么就dismiss
            try {
                win.dismiss();
            } catch (Exception e) {
                Log.d("Popwin", "Exception when Popwin win.dismiss() ------- \n" + e.getMessage());
            }
        }
    }

    /**
     * Returns false when there is no active network; reading it needs the ACCESS_NETWORK_STATE
     * permission.
     */
    private boolean checkNetworkState() {
    	ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();       //判断网络时候链接
    }
}
