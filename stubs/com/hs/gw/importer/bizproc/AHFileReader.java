package com.hs.gw.importer.bizproc;

import com.hs.gw.common.HS_ID;
import com.hs.gw.importer.info.AttachInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the groupware importer's AHFileReader. The real AH format can't be had; here an AH
 * file is UTF-8 text, one attachment a line: seq TAB size TAB 20-digit document id TAB name.
 * Blank lines are skipped.
 */
public class AHFileReader {

	/** adds one AttachInfo a line; a missing or broken file throws IllegalArgumentException */
	public static void getAttachInfoAHFile(String path, List list) {
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0) continue;
				String[] field = line.split("\t", 4);
				AttachInfo info = new AttachInfo();
				info.uwID = Short.parseShort(field[0]);
				info.ulSize = Long.parseLong(field[1]);
				info.hsMsgID = new HS_ID(field[2]);
				info.szName = field[3];
				list.add(info);
			}
		} catch (IOException | RuntimeException e) {
			throw new IllegalArgumentException("AH file " + path, e);
		}
	}
}
