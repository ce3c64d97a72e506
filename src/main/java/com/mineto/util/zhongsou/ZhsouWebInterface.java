/*
 * Stores the context it is constructed with and declares no other members.
 */
package com.mineto.util.zhongsou;

import android.content.Context;

/**
 * 网页中以"yunmall"访问的对象。
 */
public class ZhsouWebInterface {
	private Context context;

	public ZhsouWebInterface(Context context) {
		this.context = context;
	}
}
