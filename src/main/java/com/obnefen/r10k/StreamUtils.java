package com.obnefen.r10k;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Reads streams into strings and writes strings to files, both as UTF-8.
 */
public class StreamUtils {

	private static final String TAG = "StreamUtils";

	private StreamUtils() {
	}

	/**
	 * Reads the whole stream and closes it.
	 */
	public static String streamAsString(InputStream inputStream) throws IOException {
		return FileUtils.toString(inputStream);
	}

	/**
	 * Replaces the file's content with the text, making its folder when there is none. A failed write is only logged.
	 */
	public static void writeTextToFile(File file, String text) {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			writer.write(text);
		} catch (IOException e) {
			Log.e(TAG, "Unable to write " + file, e);
		}
	}
}
