/*
 * Multipart request body that reports upload progress: writeRequest wraps the output stream in
 * CountingOutputStream, which forwards each write and then passes the running byte total to the
 * listener.
 */
package com.caldara.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 带上传进度的Multipart请求体：写出请求时统计已写出的字节数，每写一次回调ProgressListener.
 */
public class CustomMultipartRequestEntity extends MultipartRequestEntity {

	/**
	 * 上传进度监听
	 */
	public interface ProgressListener {
		/**
		 * @param num 到目前为止已写出的字节数
		 */
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultipartRequestEntity(Part[] parts, HttpMethodParams params,
			ProgressListener listener) {
		super(parts, params);
		this.listener = listener;
	}

	@Override
	public void writeRequest(OutputStream out) throws IOException {
		super.writeRequest(new CountingOutputStream(out, listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		/**
		 * A new stream, and so a new counter from zero, is made on every writeRequest call, so a
		 * repeated write of the request starts counting again.
		 */
		private long transferred = 0;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Counting happens after the underlying write returns, so bytes of a write that throws
			// are never reported; the listener is called on every write, on the writing thread.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
