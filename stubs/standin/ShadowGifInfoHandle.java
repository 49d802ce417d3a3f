/*
 * Stand-in: the native GIF decoder (libpl_droidsonroids_gif.so) behind pl.droidsonroids.gif's
 * GifInfoHandle cannot be loaded on the JVM. This Robolectric shadow skips loading it and decodes
 * the GIF in Java (javax.imageio): the handle's size, frame count and frame delays, and each frame
 * drawn into the bitmap GifDrawable renders into. Only a GIF opened from a resource
 * (GifDrawable(Resources, int)) is read.
 */
package standin;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Node;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

	/** One opened GIF: its frames (ARGB) and delays, and the frame to draw next. */
	private static final class Gif {
		int width;
		int height;
		final List<int[]> frames = new ArrayList<>();
		final List<Integer> delays = new ArrayList<>();
		int next;
	}

	private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
	private static final AtomicLong IDS = new AtomicLong();

	@RealObject
	private Object realHandle;

	@Implementation
	protected static void __staticInitializer__() {
		// the native library is not loaded: the methods below do its work
	}

	@Implementation
	protected void __constructor__(AssetFileDescriptor afd) throws java.io.IOException {
		Gif gif = new Gif();
		try (InputStream in = afd.createInputStream(); ImageInputStream iis = ImageIO.createImageInputStream(in)) {
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
			ImageReader reader = readers.next();
			reader.setInput(iis);
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++) {
				BufferedImage frame = reader.read(i);
				if (i == 0) {
					gif.width = reader.getWidth(0);
					gif.height = reader.getHeight(0);
				}
				BufferedImage full = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
				full.getGraphics().drawImage(frame, 0, 0, null);
				gif.frames.add(full.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
				gif.delays.add(delayOf(reader.getImageMetadata(i)));
			}
			reader.dispose();
		}
		if (gif.frames.isEmpty()) {
			throw new java.io.IOException("GIF without frames");
		}
		long id = IDS.incrementAndGet();
		GIFS.put(id, gif);
		ReflectionHelpers.setField(realHandle, "gifInfoPtr", id);
	}

	/** The frame's delay in ms (GraphicControlExtension delayTime is in 1/100 s), 100 ms if none. */
	private static int delayOf(IIOMetadata meta) {
		Node root = meta.getAsTree("javax_imageio_gif_image_1.0");
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("GraphicControlExtension".equals(n.getNodeName())) {
				int delay = Integer.parseInt(n.getAttributes().getNamedItem("delayTime").getNodeValue()) * 10;
				return delay > 0 ? delay : 100;
			}
		}
		return 100;
	}

	/** Draws the next frame; returns the delay before the one after, or -1 after the last. */
	@Implementation
	protected static long renderFrame(long ptr, Bitmap bitmap) {
		Gif gif = GIFS.get(ptr);
		if (gif == null) {
			return -1;
		}
		int index = gif.next;
		bitmap.setPixels(gif.frames.get(index), 0, gif.width, 0, 0, gif.width, gif.height);
		gif.next = (index + 1) % gif.frames.size();
		return gif.frames.size() > 1 ? gif.delays.get(index) : -1;
	}

	@Implementation
	protected static int getWidth(long ptr) {
		Gif gif = GIFS.get(ptr);
		return gif == null ? 0 : gif.width;
	}

	@Implementation
	protected static int getHeight(long ptr) {
		Gif gif = GIFS.get(ptr);
		return gif == null ? 0 : gif.height;
	}

	@Implementation
	protected static int getNumberOfFrames(long ptr) {
		Gif gif = GIFS.get(ptr);
		return gif == null ? 0 : gif.frames.size();
	}

	@Implementation
	protected static int getFrameDuration(long ptr, int index) {
		Gif gif = GIFS.get(ptr);
		return gif == null ? 0 : gif.delays.get(index);
	}

	@Implementation
	protected static int getDuration(long ptr) {
		Gif gif = GIFS.get(ptr);
		int sum = 0;
		if (gif != null) {
			for (int d : gif.delays) {
				sum += d;
			}
		}
		return sum;
	}

	@Implementation
	protected static int getCurrentFrameIndex(long ptr) {
		Gif gif = GIFS.get(ptr);
		return gif == null ? 0 : gif.next;
	}

	@Implementation
	protected static boolean reset(long ptr) {
		Gif gif = GIFS.get(ptr);
		if (gif == null) {
			return false;
		}
		gif.next = 0;
		return true;
	}

	@Implementation
	protected static void free(long ptr) {
		GIFS.remove(ptr);
	}
}
