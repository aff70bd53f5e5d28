/*
 * Stores product images as files in a private app directory and reads them back as drawables. Each
 * file name is built from the product id and either an index or a string id by the two
 * getImageFilepath overloads, so cache and load meet only when given the same pair. The directory
 * and the set of product ids whose gallery was saved are static and shared by all instances. The
 * directory is set only when an instance is constructed, so a constructor call must come before
 * any cache, load or path call. A broadcast to this receiver deletes the directory, recreates it
 * empty and forgets the cached ids.
 */
package com.melvalin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvalin.R;
import com.melvalin.dealer.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

public class ImageCacher extends BroadcastReceiver {
    private static final String LOG_TAG = ImageCacher.class.getName();

    // The base directory where all cached images are stored
    private static File cacheDir;

    // Stores which dealer products have had images cached.
    private static Set<Integer> cachedProducts = new HashSet<Integer>();

    /**
     * Constructor sets up the image cache directory.
     * 
     * @param c
     */
    public ImageCacher(Context c) {
        // getDir creates the directory if it is absent; each new instance overwrites the shared
        // static value for all instances.
        ImageCacher.cacheDir = c.getDir("pics", Context.MODE_PRIVATE);
    }

    /**
     * Method for accessing class functionality regarding caching images.
     * 
     * @param c
     * @param product_id
     * @param images
     * @return
     */

    public boolean cache(Context c, final int product_id,
            final Drawable[] images) throws MelvaLinException {
        Logger.logDebug(LOG_TAG, "Caching images from cache for product id "
                + product_id);

        // A null or empty array returns false without writing anything and without marking the
        // product as cached.
        if (images == null || images.length <= 0) {
            return false;
        }

        // Image i is written to "<dir>/<id>_<i>.jpg", so product 42 with three images yields
        // 42_0.jpg, 42_1.jpg and 42_2.jpg, the same names the Product loader reads back by index.
        for (int i = 0, imageNum = images.length; i < imageNum; i++) {
            Drawable image = images[i];
            String filepath = getImageFilepath(product_id, i);

            FileOutputStream out = null;
            try {
                // The cast fails for any drawable not backed by a bitmap; that exception, like a
                // file error, is rethrown as MelvaLinException, which ends the loop, leaves
                // earlier files on disk and skips recording the product.
                Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                out = new FileOutputStream(filepath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                throw new MelvaLinException(
                        c.getString(R.string.error_caching_images), e);
            } finally {
                // Closing in finally releases the file handle even when compress throws; a failure
                // while closing also surfaces as MelvaLinException.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    throw new MelvaLinException(
                            c.getString(R.string.error_caching_images), e);
                }
            }
        }

        // Reached only after every image was written; picsCached reads this in-memory set, not the
        // files, so it starts empty again whenever the class is reloaded.
        cachedProducts.add(product_id);
        return true;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        clearImageCache(c);
    }

    public static void clearImageCache(Context c) {
        try {
            // The null check covers the case where no instance has set the static directory yet;
            // after deletion the directory is recreated so later writes have a place to go.
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteDir(c, cacheDir);
                cacheDir.mkdir();
            }
            // The id set is cleared even when there was no directory to delete.
            cachedProducts.clear();
        } catch (Exception e) {
            Logger.logException(LOG_TAG,
                    c.getString(R.string.error_clearing_cache), e);
        }
    }

    /**
     * Quick and dirty method to clear the packages cache directory.
     * 
     * @param c
     * @param dir
     * @return
     */
    public static boolean deleteDir(Context c, File dir) {
        // Recurses depth-first so each directory is emptied before its own delete; the first child
        // that fails to delete stops the walk and returns false, leaving the remaining entries.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(c, new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    private String getImageFilepath(final int product_id, final int imageId) {
        StringBuilder sb = new StringBuilder();
        sb.append(cacheDir.getAbsolutePath()).append("/").append(product_id)
                .append("_").append(imageId).append(".jpg");
        return sb.toString();
    }

    /**
     * Caches an image icon.
     * 
     * @param c
     * @param product_id
     * @param image
     * @param imageId
     */
    public boolean cache(Context c, final int product_id, final Drawable image,
            final String imageId) throws MelvaLinException {
        Logger.logDebug(LOG_TAG, "Caching images from cache for product id "
                + product_id);

        // This single-image form writes PNG data and does not add the product to the cached set.
        if (image != null) {
            String filepath = getImageFilepath(product_id, imageId);

            FileOutputStream out = null;
            try {
                Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                out = new FileOutputStream(filepath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new MelvaLinException(
                        c.getString(R.string.error_caching_image), e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    throw new MelvaLinException(
                            c.getString(R.string.error_caching_image), e);
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * The string id goes straight into the file name, so product 42 with "icon" gives 42_icon.jpg,
     * the same path load(c, id, imageId) reads.
     */
    private String getImageFilepath(final int product_id, final String imageId) {
        StringBuilder sb = new StringBuilder();
        sb.append(cacheDir.getAbsolutePath()).append("/").append(product_id)
                .append("_").append(imageId).append(".jpg");
        return sb.toString();
    }

    public Drawable load(Context c, final int product_id, final String imageId) {
        Logger.logDebug(LOG_TAG, "Loading icon from cache for product ID "
                + product_id);

        Drawable pic = null;

        String filepath = getImageFilepath(product_id, imageId);

        File file = new File(filepath);
        // When no file exists, null is returned.
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four and has no alpha; dithering softens
            // the colour banding this causes.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inDither = true;

            Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
            pic = new BitmapDrawable(bitmap);
        }

        return pic;
    }

    /**
     * Loads the gallery images of a product, or null if any is not cached.
     * 
     * @param c
     * @param prod
     */
    public Drawable[] load(Context c, final Product prod) {
        Logger.logDebug(LOG_TAG, "Loading images from cache for product "
                + prod.getName());

        // Expects files 0 through galleryCount-1; a zero count yields an empty array rather than
        // null.
        int imageCount = prod.getGalleryCount();
        Drawable[] images = new Drawable[imageCount];

        int product_id = prod.getId();
        for (int i = 0; i < imageCount; i++) {
            String filepath = getImageFilepath(product_id, i);
            File file = new File(filepath);

            // One missing file makes the whole result null, discarding any images already decoded.
            if (!file.exists()) {
                images = null;
                break;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inDither = true;

            Bitmap bitmap = BitmapFactory.decodeFile(filepath, opts);
            images[i] = new BitmapDrawable(bitmap);
        }

        return images;
    }

    /**
     * The answer comes from the static set filled only by the array form of cache.
     */
    public boolean picsCached(final int product_id) {
        return cachedProducts.contains(product_id);
    }

}
