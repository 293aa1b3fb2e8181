/*
 * Maps each of 92 single characters to a two-digit string from "00" to "91", and looks entries up
 * in either direction. The characters are digits, then lowercase letters, then uppercase letters,
 * then 30 punctuation marks. The table is a static map filled by initTable, which only getInstance
 * calls, on its first call. Forward lookups go through getValue, and reverse lookups scan with
 * getKeyByValue. A miss in either direction comes back as an empty string.
 */
package com.ms.smartsoundbox.cloud.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyValueTable {
	
    private static String TAG = "KeyValueTable";
    /**
     * Static, so the single instance and any other instance read the same map.
     */
    private static Map<String, String> keyTable = new HashMap<String, String>();

	private static KeyValueTable keyValueTable;
	
	/**
	 * The first call builds the instance and fills the table before returning it; later calls
	 * return that same instance without refilling.
	 */
	public static KeyValueTable getInstance() {
		if(keyValueTable == null) {
			keyValueTable = new KeyValueTable();
			keyValueTable.initTable();
		}
		return keyValueTable;
	}
	
	/**
	 * Walks the keys until one maps to the given value, e.g. "10" gives "a". Since every value is
	 * distinct, at most one key can match. A null or unknown value matches nothing.
	 */
	public String getKeyByValue(String value) {
		String key = null;
		for (Iterator<String> iterator = keyTable.keySet().iterator(); iterator.hasNext();) {
			String candidate = iterator.next();
			if (keyTable.get(candidate).equals(value)) {
				key = candidate;
				break;
			}
		}
		// A miss yields "" rather than null.
		if(key == null || key.isEmpty()){
			return "";
		}
		
		return key;
	}
	
	/**
	 * Direct map lookup, e.g. "Z" gives "61". A key of more than one character, or null, is absent
	 * and yields "".
	 */
	public String getValue(String key) {
		String value = keyTable.get(key);
		if(value == null || value.isEmpty()){
			return "";
		}
		
		return value;
	}

	/**
	 * Every value has exactly two digits, zero-padded below 10, so each character maps to a
	 * fixed-width code. Here "\\" is a single backslash and "\"" a double quote.
	 */
	private void initTable() {
		keyTable.put("0", "00");
		keyTable.put("1", "01");
		keyTable.put("2", "02");
		keyTable.put("3", "03");
		keyTable.put("4", "04");
		keyTable.put("5", "05");
		keyTable.put("6", "06");
		keyTable.put("7", "07");
		keyTable.put("8", "08");
		keyTable.put("9", "09");
		keyTable.put("a", "10");
		keyTable.put("b", "11");
		keyTable.put("c", "12");
		keyTable.put("d", "13");
		keyTable.put("e", "14");
		keyTable.put("f", "15");
		keyTable.put("g", "16");
		keyTable.put("h", "17");
		keyTable.put("i", "18");
		keyTable.put("j", "19");
		keyTable.put("k", "20");
		keyTable.put("l", "21");
		keyTable.put("m", "22");
		keyTable.put("n", "23");
		keyTable.put("o", "24");
		keyTable.put("p", "25");
		keyTable.put("q", "26");
		keyTable.put("r", "27");
		keyTable.put("s", "28");
		keyTable.put("t", "29");
		keyTable.put("u", "30");
		keyTable.put("v", "31");
		keyTable.put("w", "32");
		keyTable.put("x", "33");
		keyTable.put("y", "34");
		keyTable.put("z", "35");
		keyTable.put("A", "36");
		keyTable.put("B", "37");
		keyTable.put("C", "38");
		keyTable.put("D", "39");
		keyTable.put("E", "40");
		keyTable.put("F", "41");
		keyTable.put("G", "42");
		keyTable.put("H", "43");
		keyTable.put("I", "44");
		keyTable.put("J", "45");
		keyTable.put("K", "46");
		keyTable.put("L", "47");
		keyTable.put("M", "48");
		keyTable.put("N", "49");
		keyTable.put("O", "50");
		keyTable.put("P", "51");
		keyTable.put("Q", "52");
		keyTable.put("R", "53");
		keyTable.put("S", "54");
		keyTable.put("T", "55");
		keyTable.put("U", "56");
		keyTable.put("V", "57");
		keyTable.put("W", "58");
		keyTable.put("X", "59");
		keyTable.put("Y", "60");
		keyTable.put("Z", "61");
		keyTable.put("~", "62");
		keyTable.put("`", "63");
		keyTable.put("!", "64");
		keyTable.put("@", "65");
		keyTable.put("#", "66");
		keyTable.put("$", "67");
		keyTable.put("%", "68");
		keyTable.put("^", "69");
		keyTable.put("&", "70");
		keyTable.put("*", "71");
		keyTable.put("(", "72");
		keyTable.put(")", "73");
		keyTable.put("_", "74");
		keyTable.put("-", "75");
		keyTable.put("+", "76");
		keyTable.put("=", "77");
		keyTable.put("{", "78");
		keyTable.put("}", "79");
		keyTable.put("|", "80");
		keyTable.put("\\", "81");
		keyTable.put(":", "82");
		keyTable.put(";", "83");
		keyTable.put("\"", "84");
		keyTable.put("'", "85");
		keyTable.put(",", "86");
		keyTable.put(".", "87");
		keyTable.put("/", "88");
		keyTable.put("<", "89");
		keyTable.put(">", "90");
		keyTable.put("?", "91");
	}
}
