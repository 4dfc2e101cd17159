// Stand-in for com.fenrilin.touchgallery.GalleryWidget.InputStreamWrapper: a buffered stream that reports how much of a known length has been read.
package com.fenrilin.touchgallery.GalleryWidget;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrapper extends InputStream {
	public interface InputStreamProgressListener {
		void onProgress(float progress, long bytesRead, long totalBytes);
	}

	private final InputStream in;
	private final long total;
	private long read;
	private InputStreamProgressListener listener;

	public InputStreamWrapper(InputStream in, int bufferSize, long totalBytes) {
		this.in = new BufferedInputStream(in, bufferSize);
		total = totalBytes;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		count(b < 0 ? -1 : 1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		count(n);
		return n;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	private void count(int n) {
		if (n <= 0) return;
		read += n;
		if (listener != null) listener.onProgress(total > 0 ? (float) read / total : 0, read, total);
	}
}
