/*
 * Checks that GetVersionCode's main prints exactly the version name and one line separator.
 * System.out is swapped for a buffer and restored in finally, so later tests still print to the
 * console.
 */
package air.com.telvator.fairwaysolitaire2.google;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GetVersionCodeTest {
    @Test
    public void printsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("2.28.0" + System.lineSeparator(), printed.toString());
    }
}
