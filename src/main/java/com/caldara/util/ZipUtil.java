/*
 * Compresses a byte array to gzip form and expands gzip bytes back, entirely in memory, so
 * unGZip(gZip(x)) returns x.
 */
package com.caldara.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩与解压字节数组
 */
public class ZipUtil {
	public static byte[] gZip(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		gzip.write(data);
		// finish writes the gzip trailer into bos, which must happen before toByteArray reads it.
		gzip.finish();
		gzip.close();
		return bos.toByteArray();
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		// The constructor reads the gzip header at once, so input that is not gzip throws
		// IOException here.
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int num;
		// Copies in 1024-byte chunks until read returns -1 at the end of the compressed stream.
		while ((num = gzip.read(buf)) != -1) {
			bos.write(buf, 0, num);
		}
		gzip.close();
		return bos.toByteArray();
	}
}
