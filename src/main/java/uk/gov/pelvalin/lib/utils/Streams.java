package uk.gov.pelvalin.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams {
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Copies all of the bytes from {@code in} to {@code out}. Neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Transfer bytes from in to out
		byte[] b = new byte[IO_BUFFER_SIZE];
		int len;
		// read returns -1 only at end of stream. A short read writes just len bytes, so partial
		// chunks are copied exactly.
		while ((len = in.read(b)) != -1) {
			out.write(b, 0, len);
		}
	}

	/**
	 * Reads all the bytes from {@code input}. The stream is not closed.
	 */
	public static byte[] readFully(InputStream input) throws IOException {
		return readFully(input, 1024);
	}

	/**
	 * Reads all the bytes from {@code input}, using a buffer of {@code bufferSize} bytes. The
	 * stream is not closed.
	 */
	public static byte[] readFully(InputStream input, int bufferSize) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// bufferSize only sets the chunk read per call, and the result grows to hold the whole
		// stream. It must be positive, since a zero-length buffer reads 0 bytes each time and the
		// loop never ends.
		byte[] data = new byte[bufferSize];
		int nRead;
		while ((nRead = input.read(data)) != -1) {
			buffer.write(data, 0, nRead);
		}
		return buffer.toByteArray();
	}
}
