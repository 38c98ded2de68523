/*
 * Builds a LoginRequest, prepares it and compares its raw body with a fixed expected string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.galririx.GalririxTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A request carrying a password is sent as its parameters in key order, each value form-encoded, followed by the
 * signature keyed with Base64(MD5(pass as sent)). Expected text computed independently with Python's base64,
 * hashlib, hmac and urllib.parse.quote.
 */
@RunWith(GalririxTestRunner.class)
public class PdsRequestBodyTest {

    @Test
    public void loginBodyIsTheSortedFormWithThePasswordKeyedSignature() {
        LoginRequest request = new LoginRequest("ann@example.com", "tent>stove1");
        request.prepare();
        // The keys appear in the order cid, email, pass, sig. In the values, @, /, + and = are
        // form-encoded as %40, %2F, %2B and %3D.
        assertEquals("cid=Android-1.0&email=ann%40example.com&pass=dGVudD5zdG92ZTE%3D"
                + "&sig=SDVOZqwiXkNSgFrC%2Fq6Rcff%2B7I0%3D", new String(request.getRequestBody()));
    }
}
