/*
 * Walks an XML string with a pull parser and reports what it finds through hooks that subclasses
 * override; the base hooks do nothing. key holds the name of the last started element that has not
 * yet ended, and st_arr holds the names of open elements that have a child element, so an element
 * is pushed only when its first child starts. Text goes to set_param with the innermost entry of
 * st_arr and the current key. For example, "<list><item><name>x</name></item></list>" calls
 * set_param("item","name","x"), then end_param_set("item"), then end_param_set("list").
 */
package jp.gartador.clover.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XMLParser {
	private String xml_dat;
	HashMap<String, Object> map = new HashMap<String, Object>();

	public void Parse(String xml) throws IOException, XmlPullParserException {

		// パーサのインスタンスを生成して、XMLのパースを開始します。
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml.toString()));
		String key = "";
		int state = parser.getEventType();
		ArrayList<String> st_arr = new ArrayList<String>();

		while (state != XmlPullParser.END_DOCUMENT) {

			if (state == XmlPullParser.START_DOCUMENT
					|| state == XmlPullParser.END_DOCUMENT) {
			} else if (state == XmlPullParser.START_TAG) {
				// The previous element becomes a parent once a child starts inside it, unless that
				// element is "resource".
				if (!key.equals("") && !key.equals("resource")) {					
					st_arr.add(key);
				} if (key.equals("resource")) {
					
					// A child of "resource" signals the start of the innermost parent, so
					// "resource" must sit inside another parent; otherwise get(-1) throws.
					start_param_set(st_arr.get(st_arr.size() - 1));
				}
				
				key = parser.getName();

			} else if (state == XmlPullParser.END_TAG) {
				// 末尾のREADER_NAMEのみ取得する
				if (st_arr.size() != 0) {
					// Ends are reported only for a parent, or for "resource", which reports its
					// enclosing parent.
					if (st_arr.get(st_arr.size() - 1).equals(parser.getName()))
						end_param_set(st_arr.get(st_arr.size() - 1));
					else if(parser.getName().equals("resource")){
						end_param_set(st_arr.get(st_arr.size() - 1));
					}
				}

				if (!st_arr.isEmpty()) {
					if (st_arr.contains(parser.getName())) {
						// Removes only the first matching name, so a name used at several depths
						// loses its outermost entry.
						st_arr.remove(parser.getName());
					}
				}
				// After an end tag, key is cleared, so whitespace between elements reaches
				// set_param with an empty key.
				key = "";
			} else if (state == XmlPullParser.TEXT) {
				if (!st_arr.isEmpty())
					set_param(st_arr.get(st_arr.size() - 1), key,
							parser.getText());
				else
					set_param("", key, parser.getText());
			}

			state = parser.next();

		}
	}

	/**
	 * @param READER_NAME
	 *            間の2個目の READER_NAME（開始）
	 */
	protected void start_param_set(String READER_NAME) {

	}

	/**
	 * @param READER_NAME
	 *            間の2個目の　READER_NAME（終了）
	 */
	protected void end_param_set(String READER_NAME) {

	}

	/** 引数なしの終了通知（使用するサブクラスのみ上書きする） */
	protected void end_param_set() {

	}

	/**
	 * @param READER_NAME
	 *            最後のタグ
	 * @param key
	 *            Item key
	 * @param value
	 *            Item value
	 */
	protected void set_param(String READER_NAME, String key, String value) {

	}
}
