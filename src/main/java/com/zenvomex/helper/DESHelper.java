/*
 * Encrypts and decrypts byte streams with DES in CBC mode with PKCS5 padding, using a fixed
 * eight-byte IV and a raw key from the caller. Each instance builds one cipher per direction in
 * its constructor, and encrypt and decrypt pump data through them with a shared buffer. The static
 * encryptDoc and decryptDoc helpers wrap the raw key, build an instance and stream the input into
 * a file. They report the result through onResultListener or, for the two-argument decryptDoc, by
 * returning a private file name or null.
 */
package com.zenvomex.helper;

import android.content.Context;

import com.zenvomex.base.utils.DigestUtils;
import com.zenvomex.pregnant.app.PregnantApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESHelper {
    /**
     * Encrypting cipher, set up with the same key and IV as dcipher so that what one produces the
     * other can read back.
     */
    Cipher ecipher;

    Cipher dcipher;

    /**
     * Copy buffer shared by encrypt and decrypt, so one instance should not run both at the same
     * time on different threads.
     */
    byte[] buf = new byte[1024];

    public DESHelper (SecretKey key) {
        // Create an 8-byte initialization vector
        byte[] iv = new byte[]{(byte) 0x8E, 0x12, 0x39, (byte) 0x9C,
            0x07, 0x72, 0x6F, 0x5A};

        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
        try {
            // Both ciphers get the same IV, because CBC needs the identical IV on both sides to
            // restore the first block.
            ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
        }
    }

    public void encrypt(InputStream in, OutputStream out) {
        try {
            // Bytes written to out will be encrypted
            out = new CipherOutputStream(out, ecipher);

            // Read in the cleartext bytes and write to out to encrypt
            int numRead = 0;
            while ((numRead = in.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }
            out.close();
        } catch (java.io.IOException e) {
            // IO errors are rethrown unchecked, which is why the static helpers also catch
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public void decrypt(InputStream in, OutputStream out) {
        try {
            // Bytes read from in will be decrypted
            in = new CipherInputStream(in, dcipher);

            // Read in the decrypted bytes and write the cleartext to out
            int numRead = 0;
            // The padding is stripped and the last plaintext block comes out only when the source
            // is exhausted, after which read returns -1 and ends the loop.
            while ((numRead = in.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }
            // Closes the caller's output stream; the input stream is left open.
            out.close();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }



    public static void encryptDoc(InputStream inStream, String fileName, byte[] desKeyFromServer,
            onResultListener listener, Object tag) {
        byte[] rawKeyData = desKeyFromServer;
        // SecretKeySpec takes the bytes as given, and DES expects an eight-byte key.
        SecretKey key = new SecretKeySpec(rawKeyData, "DES");
        DESHelper desCrypto = new DESHelper(key);

        try {
            String suffix = FileHelper.getFileSuffix(fileName);
            // The output keeps the original name inside a temp directory picked by the suffix, and
            // FileOutputStream truncates it, so a second call with the same name overwrites the
            // file.
            File dstFile = new File(FileHelper.getFileTmpPath(suffix), fileName);
            if (!dstFile.exists()) {
                File parent = dstFile.getParentFile();
                if (parent != null) {
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }

                dstFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(dstFile);

            // encrypt already closes outputStream, so the flush and close that follow change
            // nothing for a FileOutputStream.
            desCrypto.encrypt(inStream, outputStream);
            outputStream.flush();
            outputStream.close();

            // Code 0 with the written path. inStream stays open for the caller.
            if (listener != null) {
                listener.onResult(0, fileName, dstFile.toString(), tag);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResult(-1, fileName, "", tag);
            }
        }
    }

    public static void decryptDoc(InputStream inStream, String fileName, byte[] desKeyFromServer,
            onResultListener listener, Object tag) {
        byte[] rawKeyData = desKeyFromServer;
        SecretKey key = new SecretKeySpec(rawKeyData, "DES");
        DESHelper desCrypto = new DESHelper(key);

        try {
            String suffix = FileHelper.getFileSuffix(fileName);
            File dstFile = FileHelper.createFile(new File(FileHelper.getFileTmpPath(suffix),
                    fileName));
            FileOutputStream outputStream = new FileOutputStream(dstFile);

            desCrypto.decrypt(inStream, outputStream);
            outputStream.flush();
            outputStream.close();
            if (listener != null) {
                listener.onResult(0, fileName, dstFile.toString(), tag);
            }
            // Returning here keeps the failure callback below from firing after a success.
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onResult(-1, fileName, "", tag);
        }
    }

    public static String decryptDoc(InputStream inStream, byte[] desKeyFromServer) {
        byte[] rawKeyData = desKeyFromServer;
        SecretKey key = new SecretKeySpec(rawKeyData, "DES");
        DESHelper desCrypto = new DESHelper(key);

        try {
            long time = System.currentTimeMillis();
            String fileName;

            // The name is an MD5 digest of a string built from the current millisecond.
            fileName = DigestUtils.getStringMD5("do_"+time);
            // Writes to app-private storage through the static application context. Only the name
            // is returned, so readers must open it through a context too.
            FileOutputStream outputStream = PregnantApp.mContext.openFileOutput(fileName,
                    Context.MODE_PRIVATE);

            desCrypto.decrypt(inStream, outputStream);
            outputStream.flush();
            outputStream.close();
            // Unlike the listener variants, this overload closes the input stream.
            inStream.close();
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // null stands for any IO or crypto failure.
        return null;
    }


    /**
     * Code 0 comes with the written file's path, and -1 with an empty path.
     */
    public static interface onResultListener {
        
        void onResult(int code, String fileName, String outFileName, Object tag);
    }
}
