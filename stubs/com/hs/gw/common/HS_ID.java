package com.hs.gw.common;

/**
 * Stand-in for the groupware's HS_ID: a 20-digit document id, written as ulSupID and then ulID,
 * each zero-padded to 10 digits (ulSupID 1, ulID 1900325339 is 00000000011900325339).
 */
public class HS_ID {
	public long ulID = 0;
	public long ulSupID = 0;

	public HS_ID() {
	}

	/** up to 20 digits; shorter ids are zero-padded on the left */
	public HS_ID(String id) {
		String s = id.trim();
		while (s.length() < 20) s = "0" + s;
		ulSupID = Long.parseLong(s.substring(0, 10));
		ulID = Long.parseLong(s.substring(10));
	}

	/** the two-digit year of a version 6/7 id: its characters 5 and 6 */
	public int getProdYear() {
		return Integer.parseInt(toString().substring(5, 7));
	}

	public String toString() {
		return String.format("%010d%010d", ulSupID, ulID);
	}
}
