package com.norlanex.mdt.binding;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class FormEncoder
{
  private static long cipherKey = -982566951702659550L;
  private static final Pattern pairSeparator = Pattern.compile(decodeString("").intern());
  private List pairs;
  
  public FormEncoder()
  {
    pairs = new ArrayList();
  }
  
  private FormEncoder(List pairList)
  {
    pairs = pairList;
  }
  
  public static List<NameValue> parseQuery(String query)
  {
    String[] parts = pairSeparator.matcher(query).replaceAll(decodeString("").intern()).split(decodeString("").intern(), -1);
    List<NameValue> result = new ArrayList<NameValue>(parts.length);
    for (int j = 0; j < parts.length; j++)
    {
      String part = parts[j];
      String name;
      String value;
      int k = part.indexOf('=');
      if (k != -1)
      {
        name = part.substring(0, k);
        value = part.substring(k + 1);
      }
      else
      {
        name = part;
        value = null;
      }
      try
      {
        name = URLDecoder.decode(name, decodeString("").intern());
        if (value != null) {
          value = URLDecoder.decode(value, decodeString("").intern());
        }
        result.add(new NameValue(name, value));
      }
      catch (UnsupportedEncodingException e)
      {
        throw new RuntimeException(e);
      }
    }
    return result;
  }
  
  // Decodes an obfuscated string constant; the first four chars of the output are a key prefix.
  private static String decodeString(String encoded)
  {
    char[] chars = StringCipher.transform(cipherKey, encoded.toCharArray());
    for (int k = 4; k < chars.length; k++) {
      chars[k] = ((char) (chars[k] ^ chars[(k % 4)] ^ cipherKey * (k - 4)));
    }
    return new String(chars, 4, chars.length - 4);
  }
  
  public static String encodePairs(List<NameValue> pairList, String charset)
  {
    try
    {
      StringBuilder builder = new StringBuilder();
      Iterator<NameValue> iterator = pairList.iterator();
      while (iterator.hasNext())
      {
        NameValue pair = iterator.next();
        String name = URLEncoder.encode(pair.name, charset);
        String value = pair.value == null ? null : URLEncoder.encode(pair.value, charset);
        if (builder.length() > 0) {
          builder.append('&');
        }
        builder.append(name);
        if (value != null) {
          builder.append('=').append(value);
        }
      }
      return builder.toString();
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public static FormEncoder fromQuery(String query)
  {
    return new FormEncoder(parseQuery(query));
  }
  
  public final FormEncoder add(String name, Object value)
  {
    pairs.add(new NameValue(name, value));
    return this;
  }
  
  public final String toQueryString()
  {
    String charset = decodeString("").intern();
    return encodePairs(pairs, charset);
  }
  
  public static final class NameValue
  {
    public String name;
    public String value;
    
    public NameValue(String name, Object value)
    {
      this.name = name;
      this.value = value == null ? null : value.toString();
    }
  }
}
