/*
 * Shows bracketed four-digit codes such as "[0003]" as emoji images inside an editable text field.
 * The parallel arrays symbols and ids map each code to a drawable by index, and getPosition does
 * the lookup that parse, insertFace and replaceFace share. replaceFacetwo walks a string and sends
 * each piece to insertFace, insertBoldText or a plain insert at the cursor. faceCount goes up in
 * insertFace and down in onKeyDown when a delete key press follows a bracketed six-character span.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.telnovik.teacher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceEditText extends EditText {
	/**
	 * Index i of symbols pairs with index i of ids, so both arrays must keep the same order and
	 * length (27 each); changing one alone shows the wrong image or runs past the end of ids.
	 */
	public static String[] symbols = new String[] { 
			"[0001]",
			"[0002]",
			"[0003]",
			"[0004]",
			"[0005]", 
			"[0006]",
			"[0007]", 
			"[0008]", 
			"[0009]", 
			"[0010]",
			"[0011]", 
			"[0012]",
			"[0013]", 
			"[0014]", 
			"[0015]", 
			"[0016]",
			"[0017]", 
			"[0018]",
			"[0019]", 
			"[0020]", 
			"[0021]", 
			"[0022]",
			"[0023]", 
			"[0024]",
			"[0025]",
	        "[0026]", 
	        "[0027]" };

	public static int[] ids = new int[] { R.drawable.send1_exp01,
			R.drawable.send1_exp02, R.drawable.send1_exp03,
			R.drawable.send1_exp04, R.drawable.send1_exp05,
			R.drawable.send1_exp06, R.drawable.send1_exp07,
			R.drawable.send1_exp08, R.drawable.send1_exp09,
			R.drawable.send1_exp10, R.drawable.send1_exp11,
			R.drawable.send1_exp12, R.drawable.send1_exp13,
			R.drawable.send1_exp14, R.drawable.send1_exp15,
			R.drawable.send1_exp16, R.drawable.send1_exp17,
			R.drawable.send1_exp18, R.drawable.send1_exp19,
			R.drawable.send1_exp20, R.drawable.send1_exp21,
			R.drawable.send1_exp22, R.drawable.send1_exp23,
			R.drawable.send1_exp24, R.drawable.send1_exp25,
			R.drawable.send1_exp26, R.drawable.send1_exp27,
		 };
	
	/**
	 * Linear search over symbols that returns the matching index, or -1 for any string that is not
	 * one of the codes, including unlisted numbers such as "[9999]".
	 */
	private int getPosition(String s) {
		for (int i = 0; i < symbols.length; ++i) {
			if (s.equals(symbols[i])) {
				return i;
			}
		}
		return -1;
	}
	// 数一数emoji个数
	private int faceCount;

	public int getFaceCount() {
		return faceCount;
	}

	/**
	 * Only insertFace raises the count and only onKeyDown lowers it; this setter overwrites it
	 * directly.
	 */
	public void setFaceCount(int faceCount) {
		this.faceCount = faceCount;
	}

	public FaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the whole text with the parsed result, so codes show as images but faceCount is
	 * left as it was.
	 */
	public void setSimleyText(String text) {
		setText(parse(text));
	}

	/**
	 * The text is left unchanged. Each known code only gets an image span over its own characters.
	 */
	private CharSequence parse(String text) {
		// Matches "[" plus exactly four digits plus "]"; each match is then checked with
		// getPosition so unlisted numbers stay plain text.
		Pattern p = Pattern.compile("\\[\\d\\d\\d\\d\\]");
		Matcher m = p.matcher(text);

		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		while (m.find()) {
			if (getPosition(m.group()) == -1) {
				continue;
			}
			Drawable d = getResources().getDrawable(
					ids[getPosition(text.substring(m.start(), m.end()))]);
			// An ImageSpan draws its drawable within the drawable's bounds, which start empty, so
			// without this the image would take no space; the intrinsic size keeps the picture at
			// its resource size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan span = new ImageSpan(d);
			sp.setSpan(span, m.start(), m.end(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return sp;
	}

	public void insertFace(String faceText, Editable edit) {
		// faceText must be one of symbols, because getPosition returns -1 otherwise and ids[-1]
		// throws ArrayIndexOutOfBoundsException. The span covers the code's characters, so the
		// text keeps the code while showing the picture.
		int index = this.getSelectionStart();
		SpannableString ss = new SpannableString(faceText);
		Drawable d = getResources().getDrawable(ids[getPosition(faceText)]);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d);
		ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		faceCount++;
		System.out.println("先加加");
		edit.insert(index, ss);

	}

	/**
	 * Works like insertFace but leaves faceCount unchanged, so ForFace can show images without
	 * adding to the count.
	 */
	public void replaceFace(String faceText, Editable edit) {
		int index = this.getSelectionStart();
		SpannableString ss = new SpannableString(faceText);
		Drawable d = getResources().getDrawable(ids[getPosition(faceText)]);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d);
		ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.insert(index, ss);

	}

	/**
	 * Returns each code present in ff once, in symbols order, not in the order or number of times
	 * it appears: "[0002][0001][0002]" gives ["[0001]", "[0002]"].
	 */
	public List<String> findWhatFace(String ff) {
		List<String> face = new ArrayList<String>();
		for (int i = 0; i < symbols.length; i++) {
			if (ff.contains(symbols[i])) {
				face.add(symbols[i]);
			}
		}
		return face;
	}

	// 手动写拆分方法
	public void ForFace(String result, Editable edit) {
		List<String> face;
		face = findWhatFace(result);
		// Each code is inserted at the selection start, which is read afresh for every call.
		for (int i = 0; i < face.size(); i++) {
			replaceFace(face.get(i), edit);
		}
	}

	/**
	 * "[xxxx]" 插入表情，"[!...!]" 插入粗体文字，其余字符 (包括不认识的代码和没有收尾的标记) 原样插入
	 */
	public void replaceFacetwo(String result, Editable edit) {

		// Trace for "a[0002][!hi!]b": 'a' goes in as is; at i=1 "[0002]" is a known code, so
		// insertFace runs and i jumps to 6, then 7; at i=7 "[!" has a later "!]" at 11, r ends at
		// 4, "hi" goes in bold, and i becomes 12, then 13 for 'b'.
		int end = result.length();
		for (int i = 0; i < end; i++) {
			System.out.println(result.charAt(i));
			// Math.min keeps substring inside the string near its end. The "[!" branch fires only
			// when a closing "!]" exists at or after i+2, which is where the do-while starts
			// looking, so that loop always stops.
			if (getPosition(result.substring(i, Math.min(i + 6, end))) != -1
					|| result.startsWith("[!", i) && result.indexOf("!]", i + 2) != -1) {
				// A known code has a digit at i+1, so codes take this branch, and i+5 exists
				// because the matched substring had six characters.
				if (result.charAt(i + 1) != '!') {
					if (result.charAt(i + 5) == ']') {
						String replaceFaceTemp = result.substring(i, i + 6);
						insertFace(replaceFaceTemp, edit);
						i = i + 5;

					}

				} else {
					// 查找结束的 "!]"
					int r = 1;
					do {
						r++;
					} while (!result.startsWith("!]", i + r));
					String replaceFaceTemp = result.substring(i + 2, i + r);
					insertBoldText(
							"<b>" + replaceFaceTemp + "</b>", edit);
					// Moves i onto the ']' of "!]"; the loop increment then steps past it.
					i = i + r + 1;

				}
			} else {
				// Each plain character is a separate insert at the selection start read at that
				// moment.
				edit.insert(getSelectionStart(),
						String.valueOf(result.charAt(i)));
			}
		}
	}

	/**
	 * 往光标位置插入文本
	 * 
	 * @param result
	 * @param edit
	 * @param color
	 */
	public void insertTextColor(String result, int color, Editable edit) {
		// The color is a packed ARGB int and the span covers every inserted character.
		int index = this.getSelectionStart();
		SpannableStringBuilder ssb = new SpannableStringBuilder(result);
		// 设置字体颜色
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		ssb.setSpan(colorSpan, 0, ssb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.insert(index, ssb);
	}

	/**
	 * 把HTML文本解析后插入到光标位置
	 * 
	 * @param result
	 * @param edit
	 */
	public void insertBoldText(String result, Editable edit) {
		int index = this.getSelectionStart();
		SpannableStringBuilder ssb = new SpannableStringBuilder(result);
		// 设置粗斜体
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD_ITALIC);
		ssb.setSpan(boldSpan, 0, ssb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// What goes into edit is what Html.fromHtml parses from the plain string, so markup such
		// as the "<b>...</b>" built by replaceFacetwo decides the styling.
		edit.insert(index, Html.fromHtml(ssb.toString()));

	}

	/**
	 * 删除键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.i("json", event.getDisplayLabel() + "");
			// 屏蔽回车键
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// Returning true consumes Enter, so that key never puts a line break into the
				// field.
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				Log.i("json", "KEYCODE_DEL");
				String str = this.getText().toString();
				int num = this.getSelectionStart();
				// Checks only the six characters just before the cursor, in the text as it is
				// before super handles the key: for "ab[0003]" with the cursor at 8, char 7 is ']'
				// and char 2 is '[', so faceCount drops by one. Any six-character span that starts
				// with '[' and ends with ']' counts, known code or not.
				if ((num - 6) >= 0) {
					char last = str.charAt(num - 1);
					char head = str.charAt(num - 6);
					if (last == ']' && head == '[') {
						faceCount--;
						System.out.println("渐减");
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
