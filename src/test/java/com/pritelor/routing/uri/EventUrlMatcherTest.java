/*
 * Tests EventUrlMatcher.parse on event links under the azimov scheme. A link with a path after the
 * event code matches and yields the event code, the scheme as appCode, the path with its query as
 * rawPath, and each query parameter. A link that ends at the event code does not match, yet still
 * reports appCode.
 */
package com.pritelor.routing.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs under Robolectric with a plain Application, so the test does not depend on the app's own
 * start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventUrlMatcherTest {

    private final EventUrlMatcher matcher = new EventUrlMatcher();

    @Test
    public void eventLinkGivesEventCodePathAndQuery() {
        // The query repeats tag, to show how repeated keys come back next to single ones.
        UrlMatchResult result = matcher.parse(URI.create("azimov://event/conf19/schedule?day=2&tag=a&tag=b"));

        assertTrue(result.getMatched());
        assertEquals("conf19", result.getParams().get("eventCode"));
        assertEquals("azimov", result.getParams().get("appCode"));
        // rawPath keeps the query string exactly as written, and the event code is not part of it.
        assertEquals("/schedule?day=2&tag=a&tag=b", result.getParams().get("rawPath"));
        assertEquals("2", result.getParams().get("day"));
        // A repeated key gives a list in query order, while a single key such as day gives a plain
        // string.
        assertEquals(Arrays.asList("a", "b"), result.getParams().get("tag"));
    }

    @Test
    public void linkWithoutEventPathDoesNotMatch() {
        // The link stops at the event code and has no path after it.
        UrlMatchResult result = matcher.parse(URI.create("azimov://event/conf19"));

        assertFalse(result.getMatched());
        assertFalse(result.getParams().containsKey("eventCode"));
        assertEquals("azimov", result.getParams().get("appCode"));
    }
}
