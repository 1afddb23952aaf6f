/*
 * Unit checks of helpers that need no screen: the AES and RSA ciphers, the throttled executor, the
 * delta clock, the BackPressed listener chain, date text, the saved login and locale setting.
 * Robolectric runs them so that preferences and the application object are available.
 */
package com.telbevel.isoddesign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.models.LoginResponse;
import com.telbevel.isoddesign.network.MyAPI;
import com.telbevel.isoddesign.utils.BackPressed;
import com.telbevel.isoddesign.utils.Utils;
import com.testfairy.h.concurrent.ThrottledExecutor;
import com.testfairy.h.crypto.AesCipher;
import com.testfairy.h.crypto.RsaCipher;
import com.testfairy.h.timing.DeltaClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static final byte[] TEXT = "store 1001".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aesRoundTripsAndDecryptsOnlyWhenAskedTo() throws Exception {
        // 16-byte key and IV give AES-128 with an IV one block long.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8), iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        // The third argument allows decryption; with false, the test expects decrypt to throw
        // NoSuchAlgorithmException instead of giving back the text.
        AesCipher both = new AesCipher(key, iv, true);
        assertArrayEquals(TEXT, both.decryptFromBase64(both.encryptToBase64(TEXT)));
        AesCipher encryptOnly = new AesCipher(key, iv, false);
        assertThrows(NoSuchAlgorithmException.class, () -> encryptOnly.decrypt(encryptOnly.encrypt(TEXT)));
    }

    @Test
    public void rsaRoundTripsAndRefusesToDecryptWithoutAPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key holds this 10-byte text in a single RSA block.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        // One cipher made from the public key alone encrypts to Base64, and another given both
        // keys decrypts it back to the same bytes.
        assertArrayEquals(TEXT, new RsaCipher(publicKey, privateKey).decryptFromBase64(new RsaCipher(publicKey).encryptToBase64(TEXT)));
        RsaCipher publicOnly = new RsaCipher(publicKey);
        // Without a private key, decrypt is expected to throw rather than return bytes.
        assertThrows(NoSuchAlgorithmException.class, () -> publicOnly.decrypt(publicOnly.encrypt(TEXT)));
    }

    @Test
    public void theThrottledExecutorRunsEveryTaskButNoMoreThanItsLimitAtOnce() throws Exception {
        // Six tasks of about 50 ms each overlap, so a limit of 2 is both reached and tested
        // against being exceeded.
        ThrottledExecutor executor = new ThrottledExecutor(2);
        AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(6);
        for (int i = 0; i < 6; i++)
            executor.submit(() -> {
                // accumulateAndGet with max keeps the highest running count seen by any thread,
                // updated atomically.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                running.decrementAndGet();
                done.countDown();
            });
        // The wait is capped at five seconds, so a task that never runs fails the test instead of
        // hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(2, most.get());
    }

    @Test
    public void theDeltaClockGivesSecondsAndKeepsRepeatedDeltasDistinct() {
        DeltaClock clock = new DeltaClock();
        // The difference between the two values comes back in seconds: 1006 minus 1000 gives 6.0.
        // Repeating the same delta adds 0.000001 each time, giving 6.000001 and then 6.000002. A
        // new delta of 7 comes back exact.
        assertEquals(6.0, clock.tick(1006, 1000), 0);
        assertEquals(6.000001, clock.tick(1006, 1000), 1e-9);
        assertEquals(6.000002, clock.tick(1006, 1000), 1e-9);
        assertEquals(7.0, clock.tick(1007, 1000), 0);
    }

    @Test
    public void backPressedCallsItsListenersInOrderUntilRemoved() {
        List<String> calls = new ArrayList<>();
        BackPressed.IBackPressed first = () -> calls.add("first"), second = () -> calls.add("second");
        // BackPressed.instance() is shared by every test, so both listeners are removed at the end
        // and hasListener is checked false.
        BackPressed.instance().addListener(first);
        BackPressed.instance().addListener(second);
        // The first press calls both listeners in the order they were added; after first is
        // removed, only second is called.
        BackPressed.instance().onBackPressed();
        BackPressed.instance().removeListener(first);
        BackPressed.instance().onBackPressed();
        BackPressed.instance().removeListener(second);
        assertEquals(List.of("first", "second", "second"), calls);
        assertTrue(!BackPressed.instance().hasListener());
    }

    @Test
    public void datesAreGivenFromSecondsAndNothingFromOtherText() {
        // The input is seconds since the epoch, as text; text that is not a number gives an empty
        // string, not an exception.
        assertEquals("01 Dec, 2024", Utils.getDate("1733054400"));
        assertEquals("", Utils.getDate("soon"));
    }

    @Test
    public void theLoginIsKeptInPreferencesUntilDeleted() {
        LoginResponse login = new LoginResponse();
        login.storeID = "1001";
        login.authToken = "token";
        // saveObject writes the login to preferences, where getObject finds it; after
        // deleteObject, getObject returns null.
        login.saveObject();
        assertEquals("token", LoginResponse.getObject().authToken);
        login.deleteObject();
        assertNull(LoginResponse.getObject());
    }

    @Test
    public void aLanguageWithARegionSetsBothAndIsSentAsGiven() {
        // "pt-rBR" is written in Android's resource-qualifier form. The default Locale gets
        // language pt and region BR, while preferences and MyAPI keep the string exactly as given.
        ZaggApplication.getInstance().setLanguageByLocale("pt-rBR");
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals("pt-rBR", Utils.getDefaultPreferences().getString(Utils.locale, ""));
        assertEquals("pt-rBR", MyAPI.getCurrentLanguage());
    }
}
