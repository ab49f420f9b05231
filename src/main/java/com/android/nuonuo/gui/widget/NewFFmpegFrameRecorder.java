/*
 * Records camera frames and microphone PCM into an MP4 through the platform MediaCodec encoders.
 * start creates and starts an H.264 encoder and an AAC encoder. Each video record call feeds one
 * input buffer, and each audio call feeds as many as its PCM needs; both then drain ready output
 * into in-memory sample lists. stop sends end of stream and drains the rest, and only then creates
 * a MediaMuxer and writes both lists to the file. release stops and frees the encoders, so it
 * comes after stop.
 */
package com.android.nuonuo.gui.widget;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频录制：把摄像头帧(NV21)和麦克风声音(16位PCM)用系统编码器编成H.264/AAC，stop时写成mp4文件。
 * 视频大小为start时的imageWidth x imageHeight，每帧取图像上方的正方形缩放到这个大小。
 */
public class NewFFmpegFrameRecorder extends FrameRecorder {
	/** 编码格式的编号(同ffmpeg) */
	public static final int AV_CODEC_ID_H264 = 28;
	public static final int AV_CODEC_ID_AAC = 86018;

	private static final String VIDEO_MIME = "video/avc";
	private static final String AUDIO_MIME = "audio/mp4a-latm";
	private static final long TIMEOUT_US = 10000;

	private String filename;
	private MediaCodec videoEncoder, audioEncoder;
	private int colorFormat;
	/** 视频大小，start时确定 */
	private int videoWidth, videoHeight;
	private MediaFormat videoFormat, audioFormat;
	/** 编好的数据，stop时一起写入文件 */
	private List<Sample> videoSamples = new ArrayList<Sample>();
	private List<Sample> audioSamples = new ArrayList<Sample>();
	/** 已送入编码器的声音采样数，用来计算声音的时间 */
	private long audioSampleCount;

	public NewFFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannels = audioChannels;
	}

	@Override
	public void start() throws Exception {
		// videoCodec, audioCodec and format are FrameRecorder fields that must be set to H.264,
		// AAC and "mp4" before start. Anything else is rejected before any encoder is created.
		if (videoCodec != AV_CODEC_ID_H264 || audioCodec != AV_CODEC_ID_AAC || !"mp4".equals(format)) {
			throw new Exception("unsupported codec or format: " + videoCodec + "/" + audioCodec + "/" + format);
		}
		// The output size is fixed here; toVideoFrame scales every camera frame to it, so later
		// changes to imageWidth or imageHeight do not reach the file.
		videoWidth = imageWidth;
		videoHeight = imageHeight;
		try {
			videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
			// Needed before configure, and toVideoFrame lays out the chroma bytes according to
			// this choice.
			colorFormat = chooseColorFormat(videoEncoder.getCodecInfo().getCapabilitiesForType(VIDEO_MIME));
			MediaFormat vFormat = MediaFormat.createVideoFormat(VIDEO_MIME, videoWidth, videoHeight);
			vFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			vFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
			vFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int) frameRate);
			vFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			videoEncoder.configure(vFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			videoEncoder.start();

			audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);
			MediaFormat aFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, audioChannels);
			aFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			aFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
			audioEncoder.configure(aFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			audioEncoder.start();
		} catch (IOException e) {
			throw new Exception("no encoder", e);
		} catch (RuntimeException e) {
			throw new Exception("encoder start failed", e);
		}
	}

	private int chooseColorFormat(MediaCodecInfo.CodecCapabilities capabilities) throws Exception {
		// The first match in the encoder's own list wins. Only semi-planar (Y, then interleaved
		// chroma) and planar (Y, U, V planes) are accepted, the two layouts toVideoFrame can
		// write.
		for (int format : capabilities.colorFormats) {
			if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
					|| format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
				return format;
			}
		}
		throw new Exception("no YUV420 input on the video encoder");
	}

	/**
	 * 录一帧：image为NV21数据，时间取setTimestamp设置的值
	 */
	@Override
	public boolean record(IplImage image) throws Exception {
		if (videoEncoder == null) {
			throw new Exception("not started");
		}
		try {
			int index = videoEncoder.dequeueInputBuffer(TIMEOUT_US);
			// With no free input buffer within 10 ms the frame is dropped and false is returned.
			if (index < 0) {
				return false;
			}
			ByteBuffer input = videoEncoder.getInputBuffer(index);
			input.clear();
			input.put(toVideoFrame(image));
			videoEncoder.queueInputBuffer(index, 0, input.position(), timestamp, 0);
			// The non-blocking drain keeps encoder output from piling up; the returned format
			// becomes non-null once the encoder announces it.
			videoFormat = drain(videoEncoder, videoSamples, videoFormat, false);
			return true;
		} catch (RuntimeException e) {
			throw new Exception("video encode failed", e);
		}
	}

	/**
	 * 取图像上方的正方形(宽高较小的一边)，缩放到视频大小，转成编码器要的YUV420格式
	 */
	private byte[] toVideoFrame(IplImage image) {
		int width = image.width();
		int height = image.height();
		// NV21 is a full Y plane followed by width*height/2 bytes of interleaved V,U pairs at half
		// resolution.
		byte[] nv21 = new byte[width * height * 3 / 2];
		image.getByteBuffer().get(nv21);
		int side = Math.min(width, height);
		// The square is centered horizontally and starts at row 0: 640x480 gives side 480 and left
		// 80.
		int left = (width - side) / 2;
		int frameSize = width * height;
		int outSize = videoWidth * videoHeight;
		byte[] out = new byte[outSize * 3 / 2];
		for (int y = 0; y < videoHeight; y++) {
			// Nearest-neighbour scaling: output row y samples source row y*side/videoHeight, and
			// columns map the same way.
			int sy = y * side / videoHeight;
			for (int x = 0; x < videoWidth; x++) {
				out[y * videoWidth + x] = nv21[sy * width + left + x * side / videoWidth];
			}
		}
		for (int y = 0; y < videoHeight / 2; y++) {
			// Chroma row y covers luma rows 2y and 2y+1, so the source chroma row is
			// (2y*side/videoHeight)/2, written here as y*side/videoHeight.
			int sy = y * side / videoHeight;
			for (int x = 0; x < videoWidth / 2; x++) {
				// Rounds to an even byte offset so from lands on a V byte and from+1 on its U
				// partner.
				int from = frameSize + sy * width + ((left + x * side / videoWidth * 2) / 2) * 2;
				byte v = nv21[from];
				byte u = nv21[from + 1];
				// Semi-planar output takes U before V, the reverse of NV21. Planar output gets a U
				// plane of outSize/4 bytes followed by a V plane.
				if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
					int to = outSize + y * videoWidth + x * 2;
					out[to] = u;
					out[to + 1] = v;
				} else {
					out[outSize + y * (videoWidth / 2) + x] = u;
					out[outSize + outSize / 4 + y * (videoWidth / 2) + x] = v;
				}
			}
		}
		return out;
	}

	/**
	 * 录一段声音：16位PCM，时间按已录的采样数计算
	 */
	@Override
	public boolean record(int sampleRate, Buffer... samples) throws Exception {
		if (audioEncoder == null) {
			throw new Exception("not started");
		}
		try {
			for (Buffer buffer : samples) {
				// A rewound duplicate reads every sample from the start without moving the
				// caller's buffer position.
				ShortBuffer shortBuffer = ((ShortBuffer) buffer).duplicate();
				shortBuffer.rewind();
				while (shortBuffer.hasRemaining()) {
					int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
					// Draining output lets the encoder hand back an input buffer; the loop then
					// retries with the same remaining PCM.
					if (index < 0) {
						audioFormat = drain(audioEncoder, audioSamples, audioFormat, false);
						continue;
					}
					ByteBuffer input = audioEncoder.getInputBuffer(index);
					input.clear();
					input.order(ByteOrder.nativeOrder());
					// Counted in shorts: whichever is smaller, what is left or what half the
					// buffer's bytes can hold.
					int count = Math.min(shortBuffer.remaining(), input.remaining() / 2);
					for (int i = 0; i < count; i++) {
						input.putShort(shortBuffer.get());
					}
					// Time of the first short in this chunk. audioSampleCount counts interleaved
					// shorts, so dividing by rate × channels gives seconds: at 44100 Hz stereo,
					// 88200 shorts give 1,000,000 µs. The count grows only after this, so chunks
					// follow on without gaps.
					long presentationTimeUs = audioSampleCount * 1000000L / (sampleRate * audioChannels);
					audioSampleCount += count;
					audioEncoder.queueInputBuffer(index, 0, count * 2, presentationTimeUs, 0);
					audioFormat = drain(audioEncoder, audioSamples, audioFormat, false);
				}
			}
			return true;
		} catch (RuntimeException e) {
			throw new Exception("audio encode failed", e);
		}
	}

	/**
	 * 取出编码器已编好的数据；endOfStream时一直取到结束
	 * @return 编码器的输出格式
	 */
	private MediaFormat drain(MediaCodec encoder, List<Sample> list, MediaFormat format, boolean endOfStream) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int tries = 0;
		while (true) {
			int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// 结束时最多再等一秒
				if (!endOfStream || ++tries > 100) {
					break;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				format = encoder.getOutputFormat();
			} else if (index >= 0) {
				// Codec-config buffers are not stored, because the muxer takes that data from the
				// output format passed to addTrack.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
					ByteBuffer output = encoder.getOutputBuffer(index);
					byte[] data = new byte[info.size];
					output.position(info.offset);
					output.get(data);
					list.add(new Sample(data, info.presentationTimeUs, info.flags));
				}
				encoder.releaseOutputBuffer(index, false);
				// The end-of-stream buffer ends the loop even when it carries no data.
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
		return format;
	}

	/**
	 * 结束编码，把录到的视频和声音写成文件；什么都没录到时不写文件
	 */
	@Override
	public void stop() throws Exception {
		try {
			if (videoEncoder != null) {
				// Queuing end of stream and then draining with waits lets the encoder flush the
				// frames it still holds.
				endOfStream(videoEncoder);
				videoFormat = drain(videoEncoder, videoSamples, videoFormat, true);
			}
			if (audioEncoder != null) {
				endOfStream(audioEncoder);
				audioFormat = drain(audioEncoder, audioSamples, audioFormat, true);
			}
			// A track is added only when its encoder reported a format and produced at least one
			// sample; with neither track present, no file is created.
			boolean hasVideo = videoFormat != null && videoSamples.size() > 0;
			boolean hasAudio = audioFormat != null && audioSamples.size() > 0;
			if (hasVideo || hasAudio) {
				MediaMuxer muxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				try {
					// Tracks must be added before muxer.start(); -1 marks a track that is absent
					// and never used.
					int videoTrack = hasVideo ? muxer.addTrack(videoFormat) : -1;
					int audioTrack = hasAudio ? muxer.addTrack(audioFormat) : -1;
					muxer.start();
					if (hasVideo) {
						writeSamples(muxer, videoTrack, videoSamples);
					}
					if (hasAudio) {
						writeSamples(muxer, audioTrack, audioSamples);
					}
					muxer.stop();
				} finally {
					muxer.release();
				}
			}
			// The encoders stay allocated until release.
			videoSamples.clear();
			audioSamples.clear();
		} catch (IOException e) {
			throw new Exception("write " + filename + " failed", e);
		} catch (RuntimeException e) {
			throw new Exception("stop failed", e);
		}
	}

	private void endOfStream(MediaCodec encoder) {
		// Waits up to 100 ms for an input buffer. If none comes, no end of stream is queued and
		// the final drain stops at its retry limit.
		int index = encoder.dequeueInputBuffer(TIMEOUT_US * 10);
		if (index >= 0) {
			encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}
	}

	private void writeSamples(MediaMuxer muxer, int track, List<Sample> samples) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		for (Sample sample : samples) {
			info.set(0, sample.data.length, sample.presentationTimeUs,
					sample.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			muxer.writeSampleData(track, ByteBuffer.wrap(sample.data), info);
		}
	}

	@Override
	public void release() throws Exception {
		try {
			if (videoEncoder != null) {
				videoEncoder.stop();
				videoEncoder.release();
				videoEncoder = null;
			}
			if (audioEncoder != null) {
				audioEncoder.stop();
				audioEncoder.release();
				audioEncoder = null;
			}
		} catch (RuntimeException e) {
			throw new Exception("release failed", e);
		}
	}

	/** 编好的一段数据 */
	private static class Sample {
		byte[] data;
		long presentationTimeUs;
		int flags;

		Sample(byte[] data, long presentationTimeUs, int flags) {
			this.data = data;
			this.presentationTimeUs = presentationTimeUs;
			this.flags = flags;
		}
	}
}
