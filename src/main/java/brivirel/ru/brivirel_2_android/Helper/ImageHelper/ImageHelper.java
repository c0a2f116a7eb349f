/*
 * Turns a picked image URI into a JPEG file in the app cache. convertImage decodes the full image,
 * shrinks it so its longer side is at most 1080 px, and turns it upright from its EXIF orientation
 * tag. It then writes it at quality 95 under a temporary "avatar" name. Each step hands its bitmap
 * to the next, and the bitmaps replaced along the way are recycled before the file is returned.
 * getOverlayedImage separately draws a badge drawable into the top-right corner of a 96 dp square
 * picture.
 */
package brivirel.ru.brivirel_2_android.Helper.ImageHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private final static int STORED_IMAGE_QUALITY = 95;
    /**
     * Upper bound in pixels for the longer side after scaling; it is a float so the ratio in
     * scaleBitmap keeps its fraction.
     */
    private static final float MAX_WIDTH_AND_HEIGHT_SIZE = 1080f;

    public static File convertImage(Context context, Uri uri) {
        File file = null;

        // A null URI returns null before anything is opened.
        if (uri == null) {
            return null;
        }

        Bitmap bitmap = openImage(context, uri);
        Bitmap thumbBitmap = scaleBitmap(bitmap);
        thumbBitmap = bitmapWithRightRotation(context, thumbBitmap, uri);
        file = saveImageToFile(context, thumbBitmap, true);

        // Scaling can hand back the same bitmap when no resize is needed, so the original is
        // recycled only when a separate copy exists. The final bitmap is recycled after saving
        // because the file now holds its pixels.
        if (thumbBitmap != bitmap) {
            bitmap.recycle();
        }

        if (thumbBitmap != null) {
            thumbBitmap.recycle();
        }

        return file;
    }

    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        // Rotating by 90 or 270 degrees swaps width and height; createBitmap sizes the result to
        // the rotated bounds and filters the pixels while transforming.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Reads EXIF through the content resolver, so content and file URIs both work. Only the 90,
     * 180 and 270 tags rotate. Flips, undefined tags and read errors return the input unchanged.
     * When a rotated copy is made, the input is recycled.
     */
    private static Bitmap bitmapWithRightRotation(Context context, Bitmap bitmap, Uri uri) {
        // A fresh stream is opened just for the EXIF read, and try-with-resources closes it on
        // every path.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ExifInterface ei = new ExifInterface(in);

            Bitmap rotatedBitmap = null;
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(bitmap, 270);
                    break;

                default:
                    rotatedBitmap = bitmap;
            }

            if (rotatedBitmap != null && rotatedBitmap != bitmap) {
                bitmap.recycle();
            }

            return rotatedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, including a URI the resolver cannot open, so the
        // unrotated bitmap is kept.
        return bitmap;
    }

    public static File saveImageToFile(Context context, Bitmap bitmap, boolean isPrivate) {
        if (bitmap == null) {
            return null;
        }

        // Private copies go to the app cache directory; otherwise the file lands at the root of
        // external storage.
        File folder = isPrivate ? context.getCacheDir() : Environment.getExternalStorageDirectory();

        try {
            // createTempFile puts a unique part between the "avatar" prefix and ".jpg", so
            // repeated saves never overwrite each other.
            File file = File.createTempFile("avatar", ".jpg", folder);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, STORED_IMAGE_QUALITY, fos);
            fos.close();

            return file;
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    private static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        float coeff = 0f;

        // Worked example: 2160 x 1620 is landscape, so coeff = 2.0, giving 1080 x 810. 1000 x 3240
        // takes the second branch with coeff = 3.0, giving 333 x 1080 after truncation. Squares
        // also take the second branch.
        if (width > height && width > MAX_WIDTH_AND_HEIGHT_SIZE) {
            coeff = width / MAX_WIDTH_AND_HEIGHT_SIZE;
            height = (int) (height / coeff);
            width = (int) (width / coeff);
        } else if (height > MAX_WIDTH_AND_HEIGHT_SIZE) {
            coeff = height / MAX_WIDTH_AND_HEIGHT_SIZE;
            width = (int) (width / coeff);
            height = (int) (height / coeff);
        }

        // When neither side exceeds the limit, coeff stays 0 and is never used, and the call keeps
        // the original size.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap openImage(Context context, Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            // Decodes the full-size image through the content resolver; on IOException the stack
            // trace is printed and null is returned.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap getOverlayedImage(Resources resources, Drawable imageDrawable, Drawable overlayDrawable) {
        float scale = resources.getDisplayMetrics().density;
        // Converts dp to px, rounding to nearest: at density 2.0, 70 dp is 140 px and 96 dp is 192
        // px.
        int pixels70 = (int) (70 * scale + 0.5f);
        int pixels96 = (int) (96 * scale + 0.5f);

        Drawable[] layers = new Drawable[2];
        layers[0] = imageDrawable;
        layers[1] = overlayDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Insets layer 1 by 70 dp on the left and bottom, so the overlay fills the top-right 26 dp
        // square; at density 2.0 that is 52 x 52 px.
        layerDrawable.setLayerInset(1, pixels70, 0, 0, pixels70);

        Bitmap bitmap = Bitmap.createBitmap(pixels96, pixels96, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw because LayerDrawable sizes each layer from them minus
        // its insets; the image layer has no insets, so it fills the whole bitmap.
        layerDrawable.setBounds(0, 0, pixels96, pixels96);
        layerDrawable.draw(new Canvas(bitmap));

        return bitmap;
    }
}
