/*
 * Wraps an HTTP entity so that writing it goes through a counting stream that reports the running
 * total of bytes written. writeTo makes a new counter on each call, so the total restarts at zero
 * for every write.
 */
package com.android.nuonuo.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 带上传进度的HttpEntity：写出时回调已传输的总字节数
 */
public class ProgressOutHttpEntity extends HttpEntityWrapper {

	private final ProgressListener listener;

	public ProgressOutHttpEntity(HttpEntity entity, ProgressListener listener) {
		super(entity);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Overridden so a whole chunk reaches the underlying stream in one call, because
		 * FilterOutputStream's default writes byte by byte; FilterOutputStream.write(byte[]) also
		 * ends up here.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count(1);
		}

		/**
		 * The count is taken after the write returns, so bytes from a write that throws are not
		 * reported.
		 */
		private void count(long len) {
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
