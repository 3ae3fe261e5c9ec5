/*
 * Orders strings so that runs of ASCII digits compare by numeric size and all other runs compare
 * as text. compare walks both strings in step, cutting each one into maximal all-digit or
 * all-non-digit chunks with getChunk and advancing a marker by each chunk's length. The first
 * unequal pair of chunks decides the result, and if every chunk matches, the shorter string sorts
 * first. No state is kept between calls.
 */
package com.pelrotro.wfpshop.controllers.components;

import java.util.Comparator;

public class AlphanumComparator implements Comparator<String>
{
    /**
     * 48 to 57 are the char codes of '0' to '9', so digits from other scripts count as non-digits
     * here.
     */
    private final boolean isDigit(char ch)
    {
        return ch >= 48 && ch <= 57;
    }

    /**
     * marker must be below slength, so the chunk always has at least one char; its first char
     * picks the kind, and the run stops before the first char of the other kind or at slength.
     * marker is a local copy, so callers advance their own marker by the chunk's length.
     */
    private final String getChunk(String string, int slength, int marker)
    {
        StringBuilder chunk = new StringBuilder();
        char c = string.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c))
        {
            while (marker < slength)
            {
                c = string.charAt(marker);
                if (!isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        else
        {
            while (marker < slength)
            {
                c = string.charAt(marker);
                if (isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    @Override
    public int compare(String s1, String s2)
    {
        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length)
        {
            String s1thisChunk = getChunk(s1, s1Length, thisMarker);
            thisMarker += s1thisChunk.length();

            String s2thatChunk = getChunk(s2, s2Length, thatMarker);
            thatMarker += s2thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int res = 0;
            if (isDigit(s1thisChunk.charAt(0)) && isDigit(s2thatChunk.charAt(0)))
            {
                // Simple chunk comparison by length.
                int thisChunkLength = s1thisChunk.length();
                // A longer digit run counts as the larger number, e.g. "12" against "9" gives 2 -
                // 1 = 1; leading zeros count toward length, so "007" sorts after "10".
                res = thisChunkLength - s2thatChunk.length();
                // If equal, the first different number counts
                if (res == 0)
                {
                    // With equal lengths the first differing digit decides, e.g. "45" against "47"
                    // returns '5' - '7' = -2.
                    for (int i = 0; i < thisChunkLength; i++)
                    {
                        res = s1thisChunk.charAt(i) - s2thatChunk.charAt(i);
                        if (res != 0)
                        {
                            return res;
                        }
                    }
                }
            }
            else
            {
                // Mixed or non-digit chunks use String.compareTo, which compares char codes and is
                // case-sensitive.
                res = s1thisChunk.compareTo(s2thatChunk);
            }

            if (res != 0)
                return res;
        }
        // Reached only when every chunk pair matched up to the end of one string, e.g. "x1"
        // against "x1a" gives 2 - 3 = -1, and equal strings give 0.
        return s1Length - s2Length;
    }
}
