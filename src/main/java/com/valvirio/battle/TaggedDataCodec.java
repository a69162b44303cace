/*
 * Writes and reads a tagged text format in which every value sits between <name> and </name>. The
 * write methods append to one buffer. Elements tagged "A" become list items and any other tag
 * becomes a map key, so Card, Ability and Material objects are wrapped in "A". parse feeds text to
 * loadInput. readValue, readKey and readElement then walk it recursively with cursor and
 * matchOffset, building nested HashMap and ArrayList objects whose leaves are strings.
 */
package com.valvirio.battle;

import android.util.Base64;

import com.valvirio.card.ui.Card;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TaggedDataCodec {

public TaggedDataCodec()
{
    buffer = new StringBuilder();
    cursor = 0;
    values = new HashMap();
}

/**
 * For "<id>3</id><num>2</num>" this returns a map with id "3" and num "2". The first tag must not
 * be "A" and the text must contain a tag, because loadInput casts the result to HashMap.
 */
static public HashMap parse(String string)
{
    TaggedDataCodec taggeddatacodec = new TaggedDataCodec();
    taggeddatacodec.loadInput(string);
    return taggeddatacodec.getMap();
}

private void writeMapEntries(HashMap hashmap)
{
    String s;
    // Each entry becomes <key>value</key> in HashMap iteration order; values must be Strings or
    // the cast throws.
    for (Iterator iterator = hashmap.keySet().iterator(); iterator.hasNext(); writeString((String)hashmap.get(s), s))
        s = (String)iterator.next();

}

public void writeSha256(String s, String s1)
{
    try {
        byte abyte0[] = s.getBytes("UTF-8");
        MessageDigest messagedigest = MessageDigest.getInstance("SHA-256");
        // The 32-byte digest is written as 64 hex characters; on either exception nothing is
        // written.
        writeBytes(messagedigest.digest(abyte0), s1);
    } catch (UnsupportedEncodingException e) { e.printStackTrace(); } catch (NoSuchAlgorithmException e1) { e1.printStackTrace(); }
}

public void clear()
{
    buffer.delete(0, buffer.length());
    values.clear();
    cursor = 0;
    matchOffset = 0;
}

public void writeBoolean(boolean flag, String s)
{
    writeString(String.valueOf(flag), s);
}

public void writeFlag(boolean flag, String s)
{
    String s1;
    if (flag)
        s1 = "1";
    else
        s1 = "0";
    writeString(s1, s);
}

public void writeString(String s, String s1)
{
    openTag(s1);
    if (s != null)
        buffer.append(s);
    closeTag(s1);
}

public void writeInt(int i, String s)
{
    String s1 = String.valueOf(i);
    writeString(s1, s);
}

public void writeMap(HashMap hashmap, String s)
{
    openTag(s);
    if (hashmap != null)
        writeMapEntries(hashmap);
    closeTag(s);
}

public void writeCard(Card card)
{
    openTag("A");
    card.writeTo(this);
    closeTag("A");
}

public void writeAbility(Ability ability)
{
    openTag("A");
    ability.writeTo(this);
    closeTag("A");
}

public void writeMaterial(Material material)
{
    openTag("A");
    material.writeTo(this);
    closeTag("A");
}

public void writeBase64(String s, String s1)
{
    try {
        openTag(s1);
        byte abyte0[] = s.getBytes("UTF-8");
        // Flag 0 is Base64.DEFAULT, which wraps the output with newlines; readValue treats a lone
        // "\n" as empty.
        String s2 = new String(Base64.encode(abyte0, 0));
        buffer.append(s2);
        closeTag(s1);
        return;
    } catch (UnsupportedEncodingException unsupportedencodingexception) {
        return;
    }
}

public void writeBytes(byte abyte0[], String s)
{
    openTag(s);
    int i = abyte0.length;
    StringBuilder stringbuilder = new StringBuilder();
    for (int j = 0; j < i; ) {
        // %02x on a Byte prints negative values as unsigned, so every byte gives two lowercase hex
        // digits; {10, -1} becomes "0aff".
        stringbuilder.append(String.format("%1$02x", new Object[] {
            Byte.valueOf(abyte0[j])
        }));
        j++;
    }

    buffer.append(stringbuilder);
    closeTag(s);
}

public void openTag(String s)
{
    buffer.append("<");
    buffer.append(s);
    buffer.append(">");
}

public void closeTag(String s)
{
    buffer.append("</");
    buffer.append(s);
    buffer.append(">");
}

private void loadInput(String s)
{
    buffer.append(s);
    cursor = 0;
    HashMap hashmap = (HashMap)readValue();
    values = hashmap;
}

// Moves the cursor and returns the tag name found there, or null
public String readKey(String s)
{
    String s3;
    int i;
    int j;
    int k;

    // When a tag name is given, the cursor first moves past that tag's closing tag.
    if (s != null)
    {
        String s4 = String.format("</%s>", new Object[] {
            s
        });
        int l = buffer.indexOf(s4, cursor);
        cursor = l + s4.length();
    }
    i = buffer.indexOf("<", cursor);
    j = buffer.indexOf("</", cursor);
    k = buffer.indexOf(">", cursor);
    // A "<" that starts a closing tag yields null, which tells readValue that the current element
    // holds text rather than children.
    if (i != -1 && k != -1 && i != j)
        s3 = buffer.substring(i + 1, k);
    else
        s3 = null;
    return s3;
}

private Object readElement(String s)
{
    int depth = 1;
    Object obj = null;
    String s1 = String.format("<%s>", new Object[] {
        s
    });
    String s2 = String.format("</%s>", new Object[] {
        s
    });
    int i = buffer.indexOf(s1, cursor);
    int j = buffer.indexOf(s2, cursor);
    // matchOffset is the length of the text between this opening tag and the first following
    // closing tag; readValue uses it to cut out leaf text.
    matchOffset = j - s1.length() - i;
    int l = s1.length() + i;
    int i1 = buffer.indexOf(s1, l);
    // When the same name nests inside itself, depth counting moves j to the closing tag that
    // matches the outer opening tag.
    if (i1 != -1 && i1 < j)
    {
        int j1 = i1 + s1.length();
        while (depth >= 0)
        {
            int k = buffer.indexOf(s1, j1);
            j = buffer.indexOf(s2, j1);
            if (k != -1 && k < j)
            {
                j1 = k + s1.length();
                depth++;
                continue;
            }
            depth--;
            j1 = j + s2.length();
        }
    }
    // If either tag is missing, null is returned and the cursor stays where it was.
    if (i != -1 && j != -1)
    {
        cursor = i + s1.length();
        obj = readValue();
        cursor = j + s2.length();
    }
    return obj;
}

public Object readValue()
{
    String s = readKey(null);
    Object obj;
    if (s != null)
    {
        if (s.equals("A"))
        {
            obj = new ArrayList();
            for (; s != null; )
            {
                Object obj2 = readElement(s);
                ((ArrayList) (obj)).add(obj2);
                s = readKey(null);
            }

        }
        else
        {
            obj = new HashMap();
            for (; s != null; )
            {
                Object obj4 = readElement(s);
                ((HashMap) (obj)).put(s, obj4);
                s = readKey(null);
            }

        }
    }
    else
    {
        // There is no child tag here, so the element's text is taken; empty text or a lone newline
        // becomes an empty ArrayList instead of a string.
        String s1 = buffer.substring(cursor, cursor + matchOffset);
        obj = s1;
        if (s1.length() == 0 || s1.equals("\n"))
            obj = new ArrayList();
    }
    return obj;
}

public HashMap getMap()
{
    return values;
}

public void release()
{
    buffer.delete(0, buffer.length());
    // buffer becomes null, so any later write or read throws; release has to be the last call.
    buffer = null;
    if (values != null)
    {
        values.clear();
        values = null;
    }
}

public String getText() {
    return buffer.toString();
}

/**
 * SaveDataManager reads its written save parts through toString().
 */
public String toString() {
    return getText();
}

private StringBuilder buffer;
private int cursor;
private HashMap values;
private int matchOffset;
}
