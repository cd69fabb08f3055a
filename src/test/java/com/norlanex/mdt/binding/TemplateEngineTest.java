/*
 * Checks that renderTemplate returns the very same String instance when the brace pattern finds
 * nothing to replace in the text.
 */
package com.norlanex.mdt.binding;

import org.junit.Test;

import java.util.Collections;
import java.util.regex.Pattern;

import static org.junit.Assert.assertSame;

public class TemplateEngineTest {

    @Test
    public void leavesATextWithoutMatchesAsItIs() {
        String text = "https://ads.example.com/click?id=7";
        assertSame(text, TemplateEngine.renderTemplate(Pattern.compile("\\{([^}]+)\\}"), text,
                Collections.singletonMap("id", "8")));
    }
}
