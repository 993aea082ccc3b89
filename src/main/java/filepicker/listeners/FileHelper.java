/*
 * Helpers for checking a file against an expected MD5 hex string and for extracting a zip archive
 * into a directory, shared through one instance. The instance has no fields of its own, so its two
 * methods can be called in any order, and each opens and closes its own streams. verifyMd5 reports
 * most problems as false, but a read error partway through the file becomes an unchecked
 * exception. unzip streams entries one at a time, creates directories as needed and skips any
 * entry whose resolved path leaves the destination.
 */
package filepicker.listeners;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileHelper {
    public static final String TAG = "e";
    /**
     * INSTANCE is created only when this holder class is first loaded, which happens on the first
     * getInstance call; class initialisation makes that creation thread-safe without locking.
     */
    private static final class SingletonHolder {
        public static final FileHelper INSTANCE = new FileHelper();
        // builds a configured instance once when the holder class is loaded
        static {
            GsonBuilder builder = new GsonBuilder();
            builder.setPrettyPrinting();
            builder.disableHtmlEscaping();
            builder.create();
        }
    }
    public static FileHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }
    public boolean verifyMd5(final String md5dg, final File updateFile) {
        // An empty expected digest or a null file is rejected before any stream is opened.
        if (TextUtils.isEmpty(md5dg) || updateFile == null) {
            Log.e(TAG, "MD5 string empty or updateFile null");
            return false;
        }
        String calculatedDigest = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream is = new FileInputStream(updateFile);
            byte[] buffer = new byte[8192];
            int read;
            try {
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
                // bytes is fed into the digest.
                while ((read = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
                byte[] md5sum = digest.digest();
                // Signum 1 keeps the 16-byte digest positive, so toString(16) gives hex with no
                // minus sign, but it drops leading zero digits.
                BigInteger bigInt = new BigInteger(1, md5sum);
                String output = bigInt.toString(16);
                // Padding puts those zeros back: a digest whose first byte is 0x0a gives 31 hex
                // chars, and %32s plus the replace turns the leading space into '0'.
                output = String.format("%32s", output).replace(' ', '0');
                calculatedDigest = output;
            } catch (IOException e) {
                throw new RuntimeException("Unable to process file for MD5", e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception on closing MD5 input stream", e);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest", e);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
        }

        // Only the two logged failures above leave this null.
        if (calculatedDigest == null) {
            Log.e(TAG, "calculatedDigest null");
            return false;
        }
        Log.v(TAG, "Calculated digest: " + calculatedDigest);
        Log.v(TAG, "Provided digest: " + md5dg);

        // The comparison ignores case, so an upper-case expected string matches the lower-case hex
        // built above.
        return calculatedDigest.equalsIgnoreCase(md5dg);
    }
    /**
     * Any failure, including a missing archive, is logged here and thrown on to the caller.
     */
    public void unzip(String zipFilePath, String destDirectory) throws IOException {
        final int BUFFER_SIZE = 1024 * 10;
        try {
            File destDir = new File(destDirectory);
            // The trailing slash lets entry names be appended directly below; destDir was already
            // built from the unmodified string.
            if (!destDirectory.endsWith("/")) {
                destDirectory += "/";
            }
            if (!destDir.isDirectory()) {
                destDir.mkdirs();
            }
            // The added separator stops a sibling such as /out2 from passing a prefix test meant
            // for /out.
            String destCanonical = destDir.getCanonicalPath() + File.separator;
            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath), BUFFER_SIZE));
            ZipEntry entry;
            try {
                while ((entry = zipIn.getNextEntry()) != null) {
                    String filePath = destDirectory + entry.getName();
                    // Entry names are used as given, so a name like ../x resolves outside and is
                    // dropped by the check below.
                    File file = new File(filePath);

                    // skip entries that would end up outside the destination directory
                    if (!file.getCanonicalPath().startsWith(destCanonical)) {
                        continue;
                    }

                    if (!entry.isDirectory()) {
                        // An archive can list a file without a separate entry for its folder, so
                        // missing parents are created here.
                        File parent = file.getParentFile();
                        if (null != parent) {
                            if (!parent.isDirectory()) {
                                parent.mkdirs();
                            }
                        }
                        // Append is false, so an existing file at this path is overwritten.
                        FileOutputStream fos = new FileOutputStream(file, false);
                        BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                        try {
                            int bytesRead;
                            byte[] buffer = new byte[BUFFER_SIZE];
                            while ((bytesRead = zipIn.read(buffer, 0, buffer.length)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }
                            zipIn.closeEntry();
                        } finally {
                            // Flush and close run even when copying fails, so the file handle is
                            // released before the exception propagates.
                            bos.flush();
                            bos.close();
                        }
                    } else {
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                    }
                }
            } finally {
                zipIn.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unzip exception", e);
            // Only IOException or unchecked exceptions can reach here, so rethrowing still fits
            // the method's throws clause.
            throw e;
        }
    }
}
