/*
 * Checks the utility classes by their public results, with Robolectric supplying the Context that
 * the encrypted file test writes through.
 */
package ru.valrilix.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Amounts, day counts, request XML and encrypted object files. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void summs() {
        // A value of -50 prints as "-0.50", so Summ holds hundredths; in the same way, "5E-2"
        // parses to 5.
        assertEquals("-0.50", new Summ(-50).toString());
        assertEquals("0.00", new Summ().toFullString());
        assertEquals(5, new Summ("5E-2").getValue());
        // Adding to the result of from(null) must not change what a later from(null) returns,
        // which stays 0; the same holds for notNull.
        Summ.from(null).add(100);
        assertEquals(0, Summ.from(null).getValue());
        Summ.notNull(null).add(100);
        assertEquals(0, Summ.notNull(null).getValue());
    }

    @Test
    public void dayAcrossSpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // GregorianCalendar months start at zero, so 2 and 3 are March and April; noon to noon
            // across the change must count as one day, and the finally block restores the default
            // zone for other tests.
            assertEquals(1, DateUtils.dayFrom(new GregorianCalendar(2024, 2, 31, 12, 0).getTime(),
                    new GregorianCalendar(2024, 3, 1, 12, 0).getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void requestEscapesValues() throws Exception {
        // The ampersand in both the attribute and the text must come back whole after a standard
        // XML parse, so toBytes has to escape it.
        Node auth = new Node("auth").addAttribute("login", "r&d").addNode("e-mail", "r&d");
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(auth.toBytes())).getDocumentElement();
        assertEquals("r&d", e.getAttribute("login"));
        assertEquals("r&d", e.getTextContent().trim());
    }

    @Test
    public void encryptedObjectRoundTrip() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(Safe.saveObjectEx(ctx, "ex", "secret data", "observer1234"));
        assertEquals("secret data", Safe.readObjectEx(ctx, "ex", "observer1234"));
    }
}
