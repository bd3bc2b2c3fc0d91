/*
 * Scores two pictures 0..100 in two steps: luma decodes each picture's bytes to a 64 x 64 grid,
 * and a null result must be handled before similarity runs. similarity treats each grid in turn as
 * the query and searches the other's windows. Each window becomes a 16 x 16 bilinear thumbnail,
 * whose differences give a zero-mean, unit-length vector. The best dot product with the query's
 * whole-picture vector wins; a negative best becomes 0, and the result is scaled to 0..100 and
 * rounded to two decimals.
 */
package com.zaltevio.face.stubs.server;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor's face comparison: pictures are compared by small grayscale thumbnails.
 * The whole of one picture is matched against windows (40..100% of each side) of the other, so a
 * crop of a picture still scores high against it, and an unrelated picture scores low.
 */
final class ThumbnailComparer {
    /** side of the luma grid kept per picture */
    private static final int GRID = 64;
    /** side of the thumbnails compared */
    private static final int SIZE = 16;

    private ThumbnailComparer() {
    }

    /** Returns the picture's GRID x GRID mean luma, or null when ImageIO cannot decode the bytes. */
    static double[] luma(byte[] picture) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(picture));
        } catch (Exception e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        double[] cells = new double[GRID * GRID];
        int[] counts = new int[GRID * GRID];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getRGB(0, y, width, 1, row, 0, width);
            int cellRow = y * GRID / height * GRID;
            for (int x = 0; x < width; x++) {
                int p = row[x];
                int cell = cellRow + x * GRID / width;
                cells[cell] += 0.299 * ((p >> 16) & 255) + 0.587 * ((p >> 8) & 255) + 0.114 * (p & 255);
                counts[cell]++;
            }
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] /= Math.max(counts[i], 1);
        }
        return cells;
    }

    /** Similarity of two pictures' luma grids, 0..100 (same picture 100). */
    static double similarity(double[] a, double[] b) {
        double best = Math.max(bestWindow(a, b), bestWindow(b, a));
        return Math.round(Math.max(0, best) * 10000) / 100.0;
    }

    private static double bestWindow(double[] query, double[] reference) {
        double[] whole = thumbnail(query, 0, 0, 1, 1);
        double best = -1;
        // window sides in 5% steps from 40% to 100%, at 5 x 5 positions
        for (int w = 8; w <= 20; w++) {
            for (int h = 8; h <= 20; h++) {
                for (int px = 0; px <= 4; px++) {
                    for (int py = 0; py <= 4; py++) {
                        double[] window = thumbnail(reference, (1 - w / 20.0) * px / 4, (1 - h / 20.0) * py / 4,
                                w / 20.0, h / 20.0);
                        double correlation = 0;
                        for (int i = 0; i < whole.length; i++) {
                            correlation += whole[i] * window[i];
                        }
                        best = Math.max(best, correlation);
                    }
                }
            }
        }
        return best;
    }

    /**
     * Samples a window (fractions of the grid) at SIZE x SIZE and returns its horizontal and
     * vertical differences with zero mean and unit length.
     */
    private static double[] thumbnail(double[] grid, double x0, double y0, double w, double h) {
        double[] samples = new double[SIZE * SIZE];
        for (int j = 0; j < SIZE; j++) {
            for (int i = 0; i < SIZE; i++) {
                double gx = (x0 + (i + 0.5) / SIZE * w) * GRID - 0.5;
                double gy = (y0 + (j + 0.5) / SIZE * h) * GRID - 0.5;
                int ix = (int) Math.floor(gx);
                int iy = (int) Math.floor(gy);
                double fx = gx - ix;
                double fy = gy - iy;
                samples[j * SIZE + i] = (at(grid, ix, iy) * (1 - fx) + at(grid, ix + 1, iy) * fx) * (1 - fy)
                        + (at(grid, ix, iy + 1) * (1 - fx) + at(grid, ix + 1, iy + 1) * fx) * fy;
            }
        }
        double[] gradients = new double[2 * SIZE * SIZE];
        for (int j = 0; j < SIZE; j++) {
            for (int i = 0; i < SIZE; i++) {
                int k = j * SIZE + i;
                gradients[k] = i + 1 < SIZE ? samples[k + 1] - samples[k] : 0;
                gradients[SIZE * SIZE + k] = j + 1 < SIZE ? samples[k + SIZE] - samples[k] : 0;
            }
        }
        double mean = 0;
        for (double g : gradients) {
            mean += g / gradients.length;
        }
        double norm = 0;
        for (int i = 0; i < gradients.length; i++) {
            gradients[i] -= mean;
            norm += gradients[i] * gradients[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < gradients.length; i++) {
            gradients[i] = norm > 0 ? gradients[i] / norm : 0;
        }
        return gradients;
    }

    private static double at(double[] grid, int x, int y) {
        return grid[Math.max(0, Math.min(GRID - 1, y)) * GRID + Math.max(0, Math.min(GRID - 1, x))];
    }
}
