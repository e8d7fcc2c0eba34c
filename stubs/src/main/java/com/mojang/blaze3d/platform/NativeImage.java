// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.NativeImage): only what the mod uses.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** An RGBA image held in memory (pixels stored as ABGR ints, as Minecraft reads them). */
public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored and pixels always start at zero, while Minecraft's NativeImage leaves
     * them uninitialised unless useCalloc is true.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[Math.max(0, width * height)];
    }

    /** read(InputStream): decodes a PNG. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not read image");
        NativeImage out = new NativeImage(Format.RGBA, img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int argb = img.getRGB(x, y);
                int a = argb >>> 24, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
                out.m_84988_(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        return out;
    }

    /** format */
    public Format m_85102_() { return format; }
    /** getWidth */
    public int m_84982_() { return width; }
    /** getHeight */
    public int m_85084_() { return height; }

    /** getPixelRGBA */
    public int m_84985_(int x, int y) {
        // This stub does not check the format, while Minecraft throws for images that are not
        // RGBA.
        check(x, y);
        return pixels[y * width + x];
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    /** copyFrom: copies the overlapping area of another image. */
    public void m_85054_(NativeImage other) {
        int w = Math.min(width, other.width), h = Math.min(height, other.height);
        for (int y = 0; y < h; y++) System.arraycopy(other.pixels, y * other.width, pixels, y * width, w);
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image of size " + width + "x" + height);
    }

    @Override
    public void close() { pixels = new int[0]; }

    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }
}
