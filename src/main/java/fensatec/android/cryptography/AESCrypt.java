/*
 * Encrypts page images into files and decrypts them back into bitmaps scaled to a width, using
 * AES/CBC with a key made from the "userKey" preference that login stores. The key is read once in
 * the constructor, so an instance built before a login or a change of user keeps the old key. Each
 * file carries its own IV, so the two methods share nothing but the key.
 */
package fensatec.android.cryptography;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fensatec.android.utils.MyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the logged-in user's key (preference "userKey"): a page file is the random IV followed
 * by the encrypted image.
 */
public class AESCrypt {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final SecretKeySpec key;

    public AESCrypt(Context context) throws Exception {
        String userKey = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getString("userKey", "");
        // SHA-256 turns the preference string, whatever its length, into the 32 bytes of an
        // AES-256 key.
        key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(userKey.getBytes("UTF-8")), "AES");
    }

    public void encryptToFile(byte[] data, File file) throws Exception {
        // A new random 16-byte IV per file is written ahead of the ciphertext, and decryptBitmap
        // reads it back from bytes 0 to 15.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        FileOutputStream out = new FileOutputStream(file);
        out.write(iv);
        out.write(cipher.doFinal(data));
        out.close();
    }

    /** The image of the file scaled to the width; null when it is missing or not this user's. */
    public Bitmap decryptBitmap(File file, int width) {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] all = new byte[(int) file.length()];
            int n = 0;
            while (n < all.length) {
                n += in.read(all, n, all.length - n);
            }
            in.close();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            byte[] data = cipher.doFinal(all, 16, all.length - 16);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass reads the image size without allocating pixels, so inSampleSize
            // can be chosen before the full decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            if (o.outWidth <= 0 || width <= 0) {
                return null;
            }
            o.inJustDecodeBounds = false;
            // The target height keeps the aspect ratio: a 1600 by 2400 page at width 800 is asked
            // for at 800 by 1200.
            o.inSampleSize = MyUtils.getScale(o.outWidth, o.outHeight, width, o.outHeight * width / o.outWidth);
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, o);
            // The final scale makes the width exact, and Math.max keeps the height at least 1 for
            // very wide images; any exception, including a failed doFinal, ends in null.
            return Bitmap.createScaledBitmap(b, width, Math.max(1, b.getHeight() * width / b.getWidth()), true);
        } catch (Exception e) {
            return null;
        }
    }
}
