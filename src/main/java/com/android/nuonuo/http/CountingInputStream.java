/*
 * Wraps a stream and, after each read or skip that moves forward, reports the running total of
 * bytes consumed to an optional listener.
 */
package com.android.nuonuo.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 统计已读字节数的输入流，每次读取后回调已传输的总字节数
 */
public class CountingInputStream extends FilterInputStream {

	private final ProgressListener listener;
	private long transferred;

	public CountingInputStream(InputStream in, ProgressListener listener) {
		super(in);
		this.listener = listener;
		this.transferred = 0;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// A result of -1 marks the end of the stream and adds nothing.
		if (b != -1) {
			count(1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// FilterInputStream.read(byte[]) calls this overload, so both bulk reads are counted here;
		// results of -1 and 0 are not.
		int len = super.read(buffer, offset, length);
		if (len > 0) {
			count(len);
		}
		return len;
	}

	@Override
	public long skip(long n) throws IOException {
		long len = super.skip(n);
		if (len > 0) {
			count(len);
		}
		return len;
	}

	/**
	 * The total is cumulative, so the listener gets 1024 and then 2048, never the chunk size; with
	 * a null listener the total is only kept.
	 */
	private void count(long len) {
		transferred += len;
		if (listener != null) {
			listener.transferred(transferred);
		}
	}
}
