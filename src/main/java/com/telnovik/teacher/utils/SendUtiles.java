package com.telnovik.teacher.utils;

import java.util.ArrayList;
import java.util.List;

public class SendUtiles {
	public static String setRightText(String converText,String noConverText){
		System.out.println("输出1="+converText);
		System.out.println("输出2="+noConverText);
		converText=changeTextToFace(converText);
		System.out.println("改变之后的="+converText);
		// Positions are measured on the converted text but inserted into noConverText, so both
		// strings must line up character for character up to each tag.
		List<Integer> boldStartIndexes=getBoldTextStartIndex(converText);
		List<Integer> boldEndIndexes=getBoldTextEndIndex(converText);
		String bText=insertBoldStart(boldStartIndexes,noConverText);
		bText=insertBoldEnd(boldEndIndexes, bText);
		
		return  bText ;
		
	}

	
	// 将图片标签替换为表情占位符[0001]
	public static String changeTextToFace(String htmlText) {
		// Concatenating null yields the text "null", so only the literal tag <img src="null">
		// becomes the placeholder [0001].
		String text=htmlText.replace("<img src=\""+null+"\">", "[0001]");
		return text;
	}
    
	public static List<Integer> getBoldTextStartIndex(String htmlText) {
		List<Integer> uIndexs = new ArrayList<Integer>();
		// split drops trailing empty pieces, so a text ending in <b> yields one piece fewer.
		// Example: "ab<b>cd" gives ["ab","cd"] and offsets [2]. A text without tags still gives
		// its length, and the caller drops the closing and opening tag that land at its end.
		String[] array = htmlText.split("<b>");
		int z = 0;
		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				z = array[i].length();
				uIndexs.add(z);
			} else {
				z = array[i].length() + z-1;
				if (i < array.length - 1) {
					uIndexs.add(z);
				} else {
					// The last piece is followed by no tag and adds no offset.
					if (i == array.length - 1) {
					} else {
						uIndexs.add(z);
					}
				}
			}
		}

		
		return  uIndexs;

	}
    
	public static String insertBoldStart(List<Integer> uIndexs,String htmlText) {
		StringBuffer strBuffer=new StringBuffer(htmlText);
		// Offsets go into the growing buffer in list order, so each insert shifts later text right
		// by three characters. An offset past the end throws StringIndexOutOfBoundsException.
		for(Integer s : uIndexs){
		    strBuffer.insert(s, "<b>");
		}
		
		return strBuffer.toString();
	}
	
	
	public static List<Integer> getBoldTextEndIndex(String htmlText) {
		List<Integer> uIndexs = new ArrayList<Integer>();
		String[] array = htmlText.split("</b>");
		int z = 0;
		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				z = array[i].length();
				uIndexs.add(z);
			} else {
				// The 4 is the length of "</b>". Example: "ab</b>cd</b>e" gives ["ab","cd","e"] and
				// offsets [2, 2+2+4=8].
				z = array[i].length() + z + 4;
				if (i < array.length - 1) {
					uIndexs.add(z );
				} else {
					if (i == array.length - 1) {
					} else {
						uIndexs.add(z );
					}
				}

			}
		}

		return uIndexs;
		
	}
	
	public static String insertBoldEnd(List<Integer> uIndexs,String htmlText) {
		StringBuffer strBuffer=new StringBuffer(htmlText);
		for(Integer s : uIndexs){
		    strBuffer.insert(s, "</b>");
		}
		return strBuffer.toString();
	}
}
