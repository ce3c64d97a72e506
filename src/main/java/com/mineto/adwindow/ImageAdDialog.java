/*
 * Shows an ad taken from the AdTextViewBtn the dialog was built with. The text is the ad's
 * description, or its title when the description is empty, and the image is read from the
 * database. The button always calls btn.complete() and closes the dialog, and a tap on the image
 * does the same when IMAGE_CLICKABLE is set. The image is loaded in onStart only once a caller has
 * set hasLoadImage, and showImageFromDB can also be called directly after onCreate.
 */
package com.mineto.adwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mineto.database.Contact;
import com.mineto.database.DataBaseHandler;

/**
 * 带图片的广告对话框：图片取自数据库中缓存的"标题_small"。
 */
public class ImageAdDialog extends Dialog {
	// 图片为true时可以点击
	public static boolean IMAGE_CLICKABLE = false;
	/**
	 * Set by the caller once the small image is in the database. It is checked on every onStart,
	 * so a dialog shown again redraws the image.
	 */
	public boolean hasLoadImage = false;
	Context ctx;
	AdTextViewBtn btn;
	private ImageView imageView;

	public ImageAdDialog(Context context, int theme, AdTextViewBtn btn) {
		super(context, theme);
		this.ctx = context;
		this.btn = btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_ad_dialog);
		imageView = (ImageView) findViewById(R.id.image_ad_pic);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a static flag shared by all dialogs. It is read at click time, so
				// changing it also affects dialogs already open.
				if (IMAGE_CLICKABLE) {
					btn.complete();
					dismiss();
				}
			}
		});
		String text = btn.adinfo.getDesc();
		if (TextUtils.isEmpty(text)) {
			text = btn.adinfo.getTitle();
		}
		((TextView) findViewById(R.id.image_ad_text)).setText(text);
		((Button) findViewById(R.id.image_ad_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btn.complete();
						dismiss();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (hasLoadImage) {
			showImageFromDB();
		}
	}

	public void showImageFromDB() {
		// Needs imageView, so call it only after onCreate. If there is no row for the title plus
		// "_small", or the row has no image bytes, the view is left as it is.
		Contact contact = DataBaseHandler.getInstance(ctx).getContact(
				btn.adinfo.getTitle() + "_small");
		if (contact != null && contact.getImage() != null) {
			byte[] image = contact.getImage();
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0,
					image.length));
		}
	}
}
