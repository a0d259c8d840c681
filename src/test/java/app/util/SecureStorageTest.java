/*
 * Robolectric tests of SecurePrefs and two crypto helpers. The first test stores values through
 * the encrypted preferences, reads them back and checks that the plaintext is absent from the
 * backing file. The second forces the plain fallback by removing the AndroidKeyStore provider and
 * clearing SecurePrefs' cached instance.
 */
package app.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import androidx.security.crypto.EncryptedSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    @Test
    public void securePrefsAreEncryptedSharedPreferences_oneHiddenKeySlot_typeMismatchGivesTheDefault()
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SecurePrefs.getPrefs() instanceof EncryptedSharedPreferences);
        SecurePrefs.putString("", "secret-value");
        assertEquals("secret-value", SecurePrefs.getString("", null));
        // This is the backing file for the default preferences name; the assertion below checks
        // that the stored string does not appear in it as text.
        File file = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + ".xml");
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("secret-value"));
        // The same key is overwritten with a long, so the string read below finds a type it does
        // not expect and returns its default.
        SecurePrefs.putLong("", 7);
        assertEquals(7, SecurePrefs.getLong("", -1));
        assertEquals("default", SecurePrefs.getString("", "default"));
    }

    @Test
    public void securePrefsFallBackToPlainPrefsInAFileOfTheirOwnWithoutAndroidKeyStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Security.removeProvider("AndroidKeyStore"); // a host without it; the next app start adds it back
        // The cached static instance has to be cleared, or getPrefs would return the encrypted one
        // built earlier.
        Field prefs = SecurePrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        assertEquals(app.getSharedPreferences(app.getPackageName() + "_plain", Context.MODE_PRIVATE),
                SecurePrefs.getPrefs()); // not the encrypted file
    }

    @Test
    public void aesCipherAndKeyStoreHelper_giveNothing_theirAlgorithmAndAliasNamesAreHidden() {
        assertNull(AesCipher.encrypt("text", "0123456789abcdef"));
        assertNull(AesCipher.decrypt("dGV4dA==", "0123456789abcdef"));
        // Its DEFAULT_SPEC is built for the alias "", which KeyGenParameterSpec refuses: the class cannot load.
        assertThrows(LinkageError.class, () -> KeyStoreHelper.ensureKey(null));
    }
}
