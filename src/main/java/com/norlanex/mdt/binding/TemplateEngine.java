/*
 * Fills a text by replacing regex matches with values looked up in a model. renderTemplate passes
 * each match's first group to resolve. resolve splits that group into parts and walks them one at
 * a time through map lookups, public no-argument methods named by a prefix plus the capitalized
 * part, or declared fields. A part with no method and no field gives null, which leaves the match
 * unchanged. Any other exception is logged and also gives null.
 */
package com.norlanex.mdt.binding;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TemplateEngine {
    private static char keyOne = 15541;
    private static char keyTwo = 42779;
    private static char keyThree = 44740;
    private static char keyFour = 29875;

    // Follows a separated key path through maps, getters and declared fields of the model.
    private static Object resolve(Object model, String key) {
        try {
            String[] parts = key.split(decodeString("").intern());
            int length = parts.length;
            // -~i equals i + 1.
            for (int i = 0; i < length; i = -~i) {
                String part = parts[i];
                Object next;
                // A null reached midway, such as a map without the key, ends the walk, and null is
                // returned.
                if (model == null) {
                    break;
                }
                if (model instanceof Map) {
                    next = ((Map) model).get(part);
                } else {
                    try {
                        Method method = model.getClass().getMethod(decodeString("")
                                .intern() + Character.toUpperCase(part.charAt(0)) + part.substring(1));
                        next = method.invoke(model);
                    } catch (NoSuchMethodException ex) {
                        try {
                            // getDeclaredField searches only the model's own class, not its
                            // superclasses. setAccessible lets private fields be read.
                            Field field = model.getClass().getDeclaredField(part);
                            field.setAccessible(true);
                            next = field.get(model);
                        } catch (NoSuchFieldException ex2) {
                            return null;
                        }
                    }
                }
                model = next;
            }
            return model;
        } catch (Exception ex) {
            decodeString("").intern();
            LogUtil.error();
        }
        return null;
    }

    private static String decodeString(String key) {
        char[] keyChars = key.toCharArray();
        char[] result = new char[keyChars.length];
        char[] temp = new char[2];
        // Text is decoded two chars at a time through CharPairCipher with the four static keys, so
        // the input length must be even.
        for (int i = 0; i < keyChars.length; i += 2) {
            temp[0] = keyChars[i];
            temp[1] = keyChars[i + 1];
            CharPairCipher.decode(temp, keyThree, keyOne, keyFour, keyTwo);
            result[i] = temp[0];
            result[i + 1] = temp[1];
        }
        // The first decoded char holds the length of the returned text, which starts at index 1.
        return new String(result, 1, result[0]);
    }

    /**
     * Replaces every match of the pattern by the model value found for its first group;
     * matches without a value are left as they are.
     */
    public static String renderTemplate(Pattern pattern, String text, Object model) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            StringBuffer buffer = new StringBuffer(text.length() + 100);
            do {
                Object resolved = resolve(model, matcher.group(1));
                // When nothing resolves, appendReplacement is skipped. The next appendReplacement
                // or appendTail then copies the matched text unchanged.
                if (resolved != null) {
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(resolved.toString()));
                }
            } while (matcher.find());
            matcher.appendTail(buffer);
            return buffer.toString();
        }
        return text;
    }
}
