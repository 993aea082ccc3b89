package base.io.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Loads the app's RSA public key, shipped as the asset "rsa_public_key.pem" (X.509, PEM), that
 * RuleManager.decrypt uses. Returns null when the asset cannot be read.
 */
public class FileUtils {

    public static PublicKey loadPublicKey(Context context) {
        StringBuilder pem = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("rsa_public_key.pem")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("-----")) {
                    pem.append(line);
                }
            }
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem.toString(), Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }
}
