package com.hs.gw.importer.bizproc;

import com.hs.gw.common.HS_ID;
import com.hs.gw.importer.info.SancHeader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the groupware importer's NGFileReader. The real NG format can't be had; here an NG
 * file (approval history) is UTF-8 text, one participant a line. Blank lines are skipped.
 */
public class NGFileReader {

	/** adds each participant line to list; a missing file throws IllegalArgumentException */
	public static void getParticipantInfoFromNGFile(HS_ID id, String path, SancHeader header, List list) {
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0) list.add(line.trim());
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("NG file " + path, e);
		}
	}
}
