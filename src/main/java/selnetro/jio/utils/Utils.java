package selnetro.jio.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Utility class
 */
public class Utils {
    /**
     * Array storing hex character equivalents
     */
    static char[] hexval = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Convert a char array into hex representation, with customized delimiter.
     * @param buf a char array storing data in binary
     * @return the char array's hex representation
     */
    public static String CharArrayToHex(char[] buf, String delimiter) {
        if (buf == null)
            return null;

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            hex.append(hexval[(buf[i] >> 4) & 0xF]);
            hex.append(hexval[buf[i] & 0xF]);

            // The delimiter goes between pairs only, with none trailing. A null delimiter gives
            // packed hex, e.g. "3B8F" instead of "3B 8F".
            if (delimiter != null && i < buf.length - 1)
                hex.append(delimiter);
        }

        return hex.toString();
    }

    /**
     * Convert a char array into hex representation.
     * @param buf a char array storing data in binary
     * @return the char array's hex representation
     */
    public static String CharArrayToHex(char[] buf) {
        return CharArrayToHex(buf, " ");
    }

    public static char[] ToCharArray(byte[] buf) {
        char[] bb = new char[buf.length];
        for(int i = 0; i < bb.length; i++)
            bb[i] = (char) buf[i];
        return bb;
    }


    /**
     * Converts a char array into Base64 representation.
     * @param buf a char array storing data in binary
     * @return the char array's Base64 representation
     */
    public static String CharArrayToBase64(char[] buf) {
        if (buf == null)
            return null;

        return ByteArrayToBase64(ToByteArray(buf));
    }

    /**
     * Converts a byte array into Base64 representation.
     * @param buf a byte array
     * @return the byte array's Base64 representation
     */
    public static String ByteArrayToBase64(byte[] buf) {
        if (buf == null)
            return null;

        return Base64.getEncoder().encodeToString(buf);
    }

    public static byte[] ToByteArray(char[] buf) {
        if(buf == null) return null;

        byte[] bb = new byte[buf.length];
        for(int i = 0; i < bb.length; i++)
            bb[i] = (byte) buf[i];
        return bb;
    }

    /**
     * Converts a Hex string into char array.
     * @param strBuffer a Hex string
     * @return the string's binary representation as a char array
     */
    public static char[] HexToCharArray(String strBuffer) {
        if (strBuffer == null)
            return null;

        byte[] buffer = null;
        try {
            // Spaces are removed, so "3B 8F" and "3B8F" decode alike. Any failure is printed and
            // yields null.
            strBuffer = strBuffer.replaceAll(" ", "");
            buffer = HexFormat.of().parseHex(strBuffer);
            return ToCharArray(buffer);
        } catch (Exception e) {
            System.out.println("Exception occured : " + e.getMessage());
        }

        return null;
    }

    /**
     * Converts a Hex string into byte array.
     * @param strBuffer a Hex string
     * @return the byte array's binary representation
     */
	public static byte[] HexToByteArray(String strBuffer) throws java.io.IOException
	{
	    if(strBuffer == null) return null;

	    // Unlike HexToCharArray, nothing is caught here, and the decoder's result is returned as
	    // is.
	    strBuffer = strBuffer.replaceAll(" ", "");
        return HexFormat.of().parseHex(strBuffer);
	}
    /**
     * Converts a Base64 string into char array.
     * @param strBuffer a Base64 string
     * @return the char array's binary representation
     */
	public static char[] Base64ToCharArray(String strBuffer)
	{
	    if(strBuffer == null) return null;

	    // Spaces are read as '+', since that sign becomes a space when Base64 text passes through
	    // URL form decoding.
	    strBuffer = strBuffer.replace(" ", "+");

	    byte[] buffer;
        try {
            // The MIME decoder skips line breaks, as Base64 text wrapped at 76 characters has.
            buffer = Base64.getMimeDecoder().decode(strBuffer);

            return ToCharArray(buffer);

        } catch (IllegalArgumentException e) {
            return null;
        }

	}

    /**
     * Converts a Base64 string into byte array.
     * @param strBuffer a Base64 string
     * @return the byte array's binary representation
     */
	public static byte[] Base64ToByteArray(final String strBuffer)
	{
        // Decoding runs with this class's own permissions when a security manager is active. Null
        // or undecodable input yields null.
        return AccessController.doPrivileged(new PrivilegedAction<byte[]>(){
            @Override
            public byte[] run() {
                if(strBuffer == null) return null;

                String tmp = strBuffer.replace(" ", "+");

                try {
                    return Base64.getMimeDecoder().decode(tmp);

                } catch (IllegalArgumentException ex) {
                    return null;
                }
            }});
	}

    /**
     * Converts a byte array into Hex representation.
     * @param buf a byte array
     * @return the byte array's Hex representation
     */
    public static String ByteArrayToHex( byte[] buf, String delimiter )
	{
        if(buf == null) return null;

        StringBuffer hex = new StringBuffer();


        for( int i = 0; i < buf.length; i++ )
		{
            // Masking removes sign extension, so (byte)0xC3 prints "C3", not a negative digit.
            hex.append( hexval[( buf[i] >> 4 ) & 0xF] );
            hex.append( hexval[buf[i] & 0xF] );
            if( delimiter != null && i < buf.length - 1 )
                hex.append( delimiter );
        }

        return hex.toString();
    }

    /**
     * Converts a byte into Hex representation.
     * @param input the byte to be converted.
     * @return the byte's Hex representation
     */
    public static String ByteToHex(byte input) {
        String hex = "";
        hex += hexval[(input >> 4) & 0xF];
        hex += hexval[(input) & 0xF];
        return hex;
    }

    /**
     * Converts a byte array into a char array.
     * @param arr a byte array
     * @return the resulting char array
     */
    public static char[] byteArrayToCharArray(byte[] arr) {
        char[] chars = new char[arr.length];
        for(int i = 0; i < arr.length; i++)
            chars[i] = (char)arr[i];
        return chars;
    }

    /**
     * Converts a char array into a byte array.
     * @param arr a char array
     * @return the resulting byte array
     */
    public static byte[] charArrayToByteArray(char[] arr) {
        byte[] bytes = new byte[arr.length];
        for(int i = 0; i < arr.length; i++)
            bytes[i] = (byte)arr[i];
        return bytes;
    }

    /**
     * Merges two char arrays.
     * @param array1 the first array
     * @param array2 the second array
     * @return the merged array, or the other array if one of them is null
     */
    public static char[] mergeCharArrays(char[] array1, char[] array2) {
        // The other array itself is returned, not a copy, and two nulls give null.
        if(array1 == null) return array2;
        if(array2 == null) return array1;

        char result[] = new char[array1.length + array2.length];
        int ind = 0;
        for (int i = 0; i < array1.length; i++)
            result[ind++] = array1[i];

        for (int i = 0; i < array2.length; i++)
            result[ind++] = array2[i];

        return result;
    }

    /**
     * Merges two byte arrays.
     * @param array1 the first array
     * @param array2 the second array
     * @return the merged array, or the other array if one of them is null
     */
    public static byte[] mergeByteArrays(byte[] array1, byte[] array2) {
        if(array1 == null) return array2;
        if(array2 == null) return array1;

        byte result[] = new byte[array1.length + array2.length];
        int ind = 0;
        for (int i = 0; i < array1.length; i++)
            result[ind++] = array1[i];

        for (int i = 0; i < array2.length; i++)
            result[ind++] = array2[i];

        return result;
    }

    /**
     * Parses an array, extracting TLV's.
     * @param tlv a byte array
     * @param tag a TLV's tag
     * @return an array of TLV values of a specific tag or all tags.
     */
    public static byte[][] parseTLVArray(byte[] tlv, int tag) {
        // Empty or null input throws, while input with no matching tag returns an empty array.
        if ((tlv == null) || (tlv.length < 1))
            throw new IllegalArgumentException("Invalid TLV");

        int tg = 0;
        int len = 0;
        ArrayList<byte[]> al = new ArrayList<byte[]>();
        ByteArrayInputStream is = null;

        try {
            is = new ByteArrayInputStream(tlv);

            // collect the values of the tag of interest, or of all tags when tag is -1
            while (true) {
                // Tag and length are two bytes each, big-endian. For example, 5F 20 00 03 41 42 43
                // gives tag 0x5F20 and a 3-byte value.
                tg = is.read();
                tg <<= 8;
                tg += is.read();

                // end of stream
                if (tg <= -1) {
                    break;
                }

                len = is.read();
                len <<= 8;
                len += is.read();

                // end of stream
                if (len <= -1) {
                    break;
                }

                byte[] value = new byte[len];
                // If fewer than len bytes remain, the rest of value stays zero.
                is.read(value, 0, len);

                // A tag of -1 collects every value. Repeated tags are all kept, in stream order.
                if ((tag == -1) || (tag == tg)) {
                    al.add(value);
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        byte[][] vals = new byte[al.size()][];
        al.toArray(vals);
        return vals;
    }

    /**
     * Copies elements from a byte array into another byte array.
     * @param array a byte array
     * @param start start index
     * @param length number of elements
     * @return a new byte array containing the copied elements
     */
    public static byte[] copyFromArray(byte[] array, int start, int length) {
        // The result always has the requested length. If the source runs out first, the remaining
        // entries stay zero.
        byte[] result = new byte[length];
        for (int i = start, j = 0; i < array.length && j < length; i++, j++)
            result[j] = array[i];

        return result;
    }

    /**
     * Copies elements from a char array into another char array.
     * @param array a char array
     * @param start start index
     * @param length number of elements
     * @return a new char array containing the copied elements
     */
    public static char[] copyFromArray(char[] array, int start, int length) {
        char[] result = new char[length];
        for (int i = start, j = 0; i < array.length && j < length; i++, j++)
            result[j] = array[i];

        return result;
    }

    /**
     * Parses an integer from a byte.
     * @param b a byte to be parsed
     * @return n a resultant integer
     */
    public static int parseInt(byte b) {
        // Parsing the hex text in base 16 treats the byte as unsigned, so "FF" gives 255 rather
        // than -1.
        return Integer.parseInt(ByteArrayToHex(new byte[]{b}, " "), 16);
    }

    public static byte[] ConcatenateByteArrays(byte[] apdu, char[] SMCryptogram) {
        byte[] res = new byte[apdu.length + SMCryptogram.length];
        for(int i = 0; i < apdu.length; i++)
            res[i] = apdu[i];
        for(int i = 0; i < SMCryptogram.length; i++)
            res[i + apdu.length] = (byte)SMCryptogram[i];

        return res;
    }

}
