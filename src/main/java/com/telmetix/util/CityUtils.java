/*
 * Turns an integer index into the entries of one of the app's string-array resources and returns
 * them as a list of strings. One static method holds the whole mapping as a switch over the
 * indices 0 to 33. Each case reads one array from the given context's Resources, so the index
 * order callers use must match the case order here.
 */
package com.telmetix.util;

import android.content.Context;
import android.content.res.Resources;

import com.telmetix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityUtils {
	/**
	 * Each case wraps its array with Arrays.asList, so the result is a fixed-size view of that
	 * array: set works, but add or remove throws UnsupportedOperationException. For example, item
	 * 3 yields the entries of R.array.chongqing and item 33 yields R.array.othercity.
	 */
	public static List<String> getQuList(Context context, int item) {
		// This list is returned only when item matches no case, that is, when it is negative or
		// above 33. Unlike the case results, this empty list is a mutable ArrayList.
		List<String> quList = new ArrayList<String>();
		Resources res = context.getResources();
		// The pairing of index and resource exists only in this switch, so inserting or reordering
		// a case shifts the array that every later index returns.
		switch (item) {
		case 0:
			String[] quyu = res.getStringArray(R.array.beijing);
			quList = Arrays.asList(quyu);
			break;
		case 1:
			String[] quyu1 = res.getStringArray(R.array.tianjin);
			quList = Arrays.asList(quyu1);
			break;
		case 2:
			String[] quyu2 = res.getStringArray(R.array.shanghai);
			quList = Arrays.asList(quyu2);
			break;
		case 3:
			String[] quyu3 = res.getStringArray(R.array.chongqing);
			quList = Arrays.asList(quyu3);
			break;
		case 4:
			String[] quyu4 = res.getStringArray(R.array.heilongjiang);
			quList = Arrays.asList(quyu4);
			break;
		case 5:
			String[] quyu5 = res.getStringArray(R.array.jilin);
			quList = Arrays.asList(quyu5);
			break;
		case 6:
			String[] quyu6 = res.getStringArray(R.array.liaoning);
			quList = Arrays.asList(quyu6);
			break;
		case 7:
			String[] quyu7 = res.getStringArray(R.array.hebei);
			quList = Arrays.asList(quyu7);
			break;
		case 8:
			String[] quyu8 = res.getStringArray(R.array.shandong);
			quList = Arrays.asList(quyu8);
			break;
		case 9:
			String[] quyu9 = res.getStringArray(R.array.jiangsu);
			quList = Arrays.asList(quyu9);
			break;
		case 10:
			String[] quyu10 = res.getStringArray(R.array.anhui);
			quList = Arrays.asList(quyu10);
			break;
		case 11:
			String[] quyu11 = res.getStringArray(R.array.zhejiang);
			quList = Arrays.asList(quyu11);
			break;
		case 12:
			String[] quyu12 = res.getStringArray(R.array.fujian);
			quList = Arrays.asList(quyu12);
			break;
		case 13:
			String[] quyu13 = res.getStringArray(R.array.guangdong);
			quList = Arrays.asList(quyu13);
			break;
		case 14:
			String[] quyu14 = res.getStringArray(R.array.hainan);
			quList = Arrays.asList(quyu14);
			break;
		case 15:
			String[] quyu15 = res.getStringArray(R.array.yunnan);
			quList = Arrays.asList(quyu15);
			break;
		case 16:
			String[] quyu16 = res.getStringArray(R.array.guizhou);
			quList = Arrays.asList(quyu16);
			break;
		case 17:
			String[] quyu17 = res.getStringArray(R.array.sichuan);
			quList = Arrays.asList(quyu17);
			break;
		case 18:
			String[] quyu18 = res.getStringArray(R.array.hunan);
			quList = Arrays.asList(quyu18);
			break;
		case 19:
			String[] quyu19 = res.getStringArray(R.array.hubei);
			quList = Arrays.asList(quyu19);
			break;
		case 20:
			String[] quyu20 = res.getStringArray(R.array.henan);
			quList = Arrays.asList(quyu20);
			break;
		case 21:
			// Index 21 reads R.array.shanxi11 and index 22 reads R.array.shanxi10, which are two
			// distinct arrays despite their similar names.
			String[] quyu21 = res.getStringArray(R.array.shanxi11);
			quList = Arrays.asList(quyu21);
			break;
		case 22:
			String[] quyu22 = res.getStringArray(R.array.shanxi10);
			quList = Arrays.asList(quyu22);
			break;
		case 23:
			String[] quyu23 = res.getStringArray(R.array.gansu);
			quList = Arrays.asList(quyu23);
			break;
		case 24:
			String[] quyu24 = res.getStringArray(R.array.qinghai);
			quList = Arrays.asList(quyu24);
			break;
		case 25:
			String[] quyu25 = res.getStringArray(R.array.jiangxi);
			quList = Arrays.asList(quyu25);
			break;
		case 26:
			String[] quyu26 = res.getStringArray(R.array.xinjiang);
			quList = Arrays.asList(quyu26);
			break;
		case 27:
			String[] quyu27 = res.getStringArray(R.array.xizang);
			quList = Arrays.asList(quyu27);
			break;
		case 28:
			String[] quyu28 = res.getStringArray(R.array.ningxia);
			quList = Arrays.asList(quyu28);
			break;
		case 29:
			String[] quyu29 = res.getStringArray(R.array.neimenggu);
			quList = Arrays.asList(quyu29);
			break;
		case 30:
			String[] quyu30 = res.getStringArray(R.array.xianggang);
			quList = Arrays.asList(quyu30);
			break;
		case 31:
			String[] quyu31 = res.getStringArray(R.array.taiwan);
			quList = Arrays.asList(quyu31);
			break;
		case 32:
			String[] quyu32 = res.getStringArray(R.array.aomen);
			quList = Arrays.asList(quyu32);
			break;
		case 33:
			String[] quyu33 = res.getStringArray(R.array.othercity);
			quList = Arrays.asList(quyu33);
			break;
		}
		return quList;
	}
}
