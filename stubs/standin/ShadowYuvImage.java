/*
 * Stand-in: the platform's native JPEG encoder behind android.graphics.YuvImage.compressToJpeg
 * (libandroid_runtime's YuvToJpegEncoder), which is not on the JVM in either graphics mode, so
 * compressToJpeg wrote nothing. This Robolectric shadow encodes the NV21 frame in Java: the
 * region compressToJpeg asks for, converted to RGB (full-range YCbCr, as JPEG holds it) and written with javax.imageio at the
 * quality given. Other formats are refused, as the platform refuses those it cannot encode.
 * Registered for every run in src/test/resources/robolectric.properties (shadows=).
 */
package standin;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class ShadowYuvImage {

	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
			int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
		if (format != ImageFormat.NV21 || width <= 0 || height <= 0) {
			return false;
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int l = yuv[offsets[0] + y * strides[0] + x] & 0xff;
				int uv = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
				int v = (yuv[uv] & 0xff) - 128;
				int u = (yuv[uv + 1] & 0xff) - 128;
				int r = clamp(l + (int) (1.402f * v));
				int g = clamp(l - (int) (0.344f * u + 0.714f * v));
				int b = clamp(l + (int) (1.772f * u));
				img.setRGB(x, y, r << 16 | g << 8 | b);
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, null), param);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
	}

	private static int clamp(int c) {
		return Math.max(0, Math.min(255, c));
	}
}
