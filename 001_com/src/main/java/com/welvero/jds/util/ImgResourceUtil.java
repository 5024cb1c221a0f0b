/*
 * Maps small integer codes to drawable resource ids, drawing from two R classes. Every int mapper
 * returns -1 for a code it has no case for, so callers must check for -1 before using the id.
 * getWherther instead matches keywords in a text string and always returns a valid id.
 */
package com.welvero.jds.util;

import com.welvero.jds.ui.R;

public class ImgResourceUtil {

	/**
	 * Codes 0 to 4 map to ids; for example, 3 gives the open drawable from the base package.
	 */
	public static int getModeById(int mode) {
		int id = -1;
		switch (mode) {
		case 0:
			id = R.drawable.songfensmall;
			break;
		case 1:
			id = R.drawable.zhiresmall;
			break;
		case 2:
			id = R.drawable.zhilengsmall;
			break;
		case 3:
			id = com.beltenor.base.R.drawable.open;
			break;

		case 4:
			id = com.beltenor.base.R.drawable.backbutton;
			break;

		default:
			break;
		}

		return id;

	}

	/**
	 * Code 0 maps to the base package's background drawable, while codes 1 to 3 use the app's own
	 * speed icons.
	 */
	public static int getSpeedById(int speedid) {
		int id = -1;
		switch (speedid) {
		case 0:
			id = com.beltenor.base.R.drawable.basebg;
			break;
		case 1:
			id = R.drawable.heightsmall;
			break;
		case 2:
			id = R.drawable.lowsmall;
			break;
		case 3:
			id = R.drawable.middlesmall;
			break;

		default:
			break;
		}
		return id;
	}

	public static int getSharedModeById(int mode) {
		int id = -1;

		switch (mode) {
		case 0:
			id = R.drawable.minisongfeng;
			break;
		case 1:
			id = R.drawable.minizhire;
			break;
		case 2:
			id = R.drawable.minizhengleng;
			break;
		case 3:
			id = R.drawable.minichushi;
			break;
		case 4:
			id = R.drawable.miniaoto;
			break;

		default:
			break;
		}

		return id;

	}

	public static int getSharedSpeedById(int speedid) {
		int id = -1;
		switch (speedid) {
		case 0:
			id = R.drawable.miniaotospleed;
			break;
		case 1:
			id = R.drawable.minidf;
			break;
		case 2:
			id = R.drawable.minixiaofeng;
			break;
		case 3:
			id = R.drawable.minizhongfeng;
			break;

		default:
			break;
		}
		return id;

	}

	/**
	 * The numbers are shifted: 0 gives smallsx7, 1 gives smallsxaoto, and codes 2 to 7 give
	 * smallsx1 to smallsx6. So code n from 2 upward maps to smallsx(n-1).
	 */
	public static int getDownUpById(int byId) {
		int id = -1;
		switch (byId) {
		case 0:
			id = R.drawable.smallsx7;
			break;

		case 1:
			id = R.drawable.smallsxaoto;
			break;
		case 2:
			id = R.drawable.smallsx1;
			break;
		case 3:
			id = R.drawable.smallsx2;
			break;
		case 4:
			id = R.drawable.smallsx3;
			break;
		case 5:
			id = R.drawable.smallsx4;
			break;
		case 6:
			id = R.drawable.smallsx5;
			break;
		case 7:
			id = R.drawable.smallsx6;
			break;

		default:
			break;
		}

		return id;
	}

	/**
	 * Uses the same shift as getDownUpById: 0 gives mini7, 1 gives mini8, and codes 2 to 7 give
	 * mini1 to mini6.
	 */
	public static int getDownUpByIdMini(int byId) {
		int id = -1;
		switch (byId) {
		case 0:
			id = R.drawable.mini7;
			break;
		case 1:
			id = R.drawable.mini8;
			break;
		case 2:
			id = R.drawable.mini1;
			break;
		case 3:
			id = R.drawable.mini2;
			break;
		case 4:
			id = R.drawable.mini3;
			break;
		case 5:
			id = R.drawable.mini4;
			break;
		case 6:
			id = R.drawable.mini5;
			break;
		case 7:
			id = R.drawable.mini6;
			break;

		default:
			break;
		}

		return id;
	}

	/**
	 * Only the first 4 characters are searched.
	 */
	public static int getWherther(String info) {
		// The order of the checks matters. The two-character rain terms come before the bare rain
		// character, and the first check wins. For example, "中雨转小雨" is cut to "中雨转小" and matches
		// 中雨. "小雨转暴雨" is cut to "小雨转暴", which loses 暴雨, so it falls through to 雨. A null info
		// throws NullPointerException.
		String s =info.length() > 4 ? info.substring(0, 4) : info;
		if (s.indexOf("晴") >= 0 ) {
			return R.drawable.qing;
		}
		else if (s.indexOf("阴天")>=0) {
			return R.drawable.yintian;
		}
		else if (s.indexOf("多云") >= 0) {
			return com.beltenor.base.R.drawable.gray;
		} 
		else if (s.indexOf("雹") >= 0) {
			return com.beltenor.base.R.drawable.folder;
		}
		 else if (s.indexOf("暴雨") >= 0) {
				return com.beltenor.base.R.drawable.corp_name;
		}
		else if (s.indexOf("中雨") >= 0) {
			return R.drawable.zhongyu;
		}
		else if (s.indexOf("雨") >= 0 ) {
			return R.drawable.xiaoyu;
		}
		else if (s.indexOf("雪") >= 0) {
			return R.drawable.xiaoxue;
		}
		else
		 {
			return R.drawable.yintian;
		}
	}

}
