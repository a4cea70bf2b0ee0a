/*
 * Static helpers sharing one table of powers of ten. Packed ints holding a 27-bit mantissa, a sign
 * bit and a decimal exponent are decoded to longs scaled by 10^4 or to display text. parseFixed
 * turns typed text into the same 10^4-scaled longs, and formatDecimal prints a scaled long with
 * rounding. The other methods stand alone: tag and line extraction, hex parsing, ellipsis
 * truncation, and triangle and gradient drawing on an lcdui Graphics.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NumberUtil
{
   /**
    * Index n holds 10^n for n from 0 to 15, so every scale used as an index below must stay in
    * that range.
    */
   public static final long[] POWERS_OF_TEN =
   {
      1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L
   };
   public static boolean logEnabled = false;
   public static boolean isNegativeFlag = false;
   public static String logPrefix = "";
   public static int sendCount = 0;


   // bit 27 of a packed value holds the sign of the mantissa
   private static boolean isNegativeBit(int value)
   {
      if((value & 134217728) != 0 )
      {
         return true;
      }
      else
      {
         return false;
      }
   }


   // packed value: bits 0-26 mantissa, bit 27 sign, bits 28-30 exponent, bit 31 exponent direction
   public static long toLong(int value, int scale)
   {
      if(value == -1)
      {
         return -1L;
      }
      else
      {
         long mantissa = (value & 134217728) == 0?(long)(value & 134217727):-((long)(value & 134217727));
         // The scale argument is overwritten, so only value decides the result. Exponent e from
         // bits 28-30 gives scale e+4 with bit 31 clear and 4-e with it set, which is the number
         // times 10^4. For example, mantissa 123 with e 2 and bit 31 set gives scale 2 and 12300,
         // which is 1.23.
         scale = (value & Integer.MIN_VALUE) == 0?((value & 1879048192) >> 28) + 4:4 - ((value & 1879048192) >> 28);
         long result;
         if(scale > 0)
         {
            result = mantissa * POWERS_OF_TEN[scale];
         }
         else
         {
            result = mantissa / POWERS_OF_TEN[-scale];
         }

         return result;
      }
   }


   public static StringBuffer format(int value, StringBuffer buffer)
   {
      if(buffer == null)
      {
         buffer = new StringBuffer();
      }

      // Integer.MIN_VALUE is a sentinel that yields an empty buffer.
      buffer.setLength(0);
      if(value == Integer.MIN_VALUE)
      {
         return buffer;
      }
      else
      {
         int exponent = (value & 1879048192) >> 28;
         int mantissa = value & 134217727;
         boolean fractional = (Integer.MIN_VALUE & value) != 0;
         int i;
         if(fractional)
         {
            if(isNegativeBit(value))
            {
               buffer.append('-');
            }

            // Adds the leading zeros a short mantissa needs, e.g. two for mantissa 5 with exponent
            // 2.
            for(i = exponent; i >= 0 && POWERS_OF_TEN[i] > mantissa; --i)
            {
               buffer.append('0');
            }

            buffer.append(mantissa * 10);
            i = buffer.length() - 1;

            // shift the digits right to make room for the decimal point
            while(exponent > 0)
            {
               buffer.setCharAt(i, buffer.charAt(i - 1));
               --i;
               --exponent;
            }

            // The mantissa was appended times ten to leave a spare last character, which still
            // fits an int since 134217727 * 10 < 2^31. For mantissa 123 and exponent 2, "1230" has
            // its last two digits shifted right to "1223", and this write gives "1.23". Mantissa 5
            // goes from "0050" to "0.05".
            buffer.setCharAt(i, '.');
         }
         else
         {
            int signed;
            if(isNegativeBit(value))
            {
               signed = -mantissa;
            }
            else
            {
               signed = mantissa;
            }

            buffer.append(signed);

            for(i = 0; i < exponent; ++i)
            {
               buffer.append('0');
            }
         }

         return buffer;
      }
   }


   public static String formatDecimal(long value, int scale, int digits)
   {
      String result = "";
      long whole = value / POWERS_OF_TEN[scale];
      long fraction = value % POWERS_OF_TEN[scale];
      // Both parts are checked because a value between -1 and 0, such as -5 at scale 4, has whole
      // 0 and only a negative fraction.
      if(whole < 0L || fraction < 0L)
      {
         whole = 0L - whole;
         fraction = 0L - fraction;
         result = result + "-";
      }

      // round half up at the requested number of digits
      if(scale > digits)
      {
         fraction += 5L * POWERS_OF_TEN[scale - digits - 1];
      }

      // Rounding can carry: 19999 at scale 4 with two digits gives fraction 9999 + 50 = 10049, so
      // the text is "2.00". 12345 gives fraction 2345 + 50 = 2395, cut to "1.23".
      if(fraction >= POWERS_OF_TEN[scale])
      {
         ++whole;
         fraction -= POWERS_OF_TEN[scale];
      }

      result = result + String.valueOf(whole);
      if(digits != 0)
      {
         result = result + ".";
      }

      result = result + padDigits(fraction, scale, digits);
      return result;
   }


   // parses a decimal string into a value scaled by 10000
   public static long parseFixed(String text)
   {
      if(text == null || text.length() == 0)
      {
         return 0L;
      }
      else
      {
         boolean invalid = false;

         // Accepts digits, '.', and '-' at index 0; any other character, or a string that is only
         // ".", makes the result 0.
         for(int i = 0; i < text.length(); ++i)
         {
            char ch = 0;
            valid:
            {
               ch = text.charAt(i);
               if(ch < 48 || ch > 57)
               {
                  if(ch == 46 && !(i == 0 && i == text.length() - 1))
                  {
                     break valid;
                  }

                  if(ch == 45 && i == 0)
                  {
                     break valid;
                  }

                  invalid = true;
                  break;
               }
            }
         }

         if(invalid)
         {
            return 0L;
         }
         else
         {
            int sign = 1;
            if(text.charAt(0) == 45)
            {
               sign = -1;
               // A lone "-" leaves an empty string, which parses as 0.
               text = text.substring(1);
            }

            int fractionDigits = 4;
            int dot;
            if((dot = text.indexOf(".")) < 0)
            {
               return sign * parseWhole(text);
            }
            else
            {
               long signValue = (long)sign;
               long whole = parseWhole(text.substring(0, dot));
               String fractionText;
               long fraction;
               if((fractionText = text.substring(dot + 1, text.length())) != null && fractionText.length() != 0)
               {
                  StringBuffer digits = new StringBuffer(fractionText);

                  // The fraction is forced to exactly four digits, padding or dropping without
                  // rounding, so "-1.5" gives -(10000 + 5000) = -15000 and "2.34567" gives 23456.
                  while(digits.length() < fractionDigits)
                  {
                     digits.append("0");
                  }

                  while(fractionDigits < digits.length())
                  {
                     digits.deleteCharAt(digits.length() - 1);
                  }

                  fraction = Integer.parseInt(digits.toString());
               }
               else
               {
                  fraction = 0L;
               }

               return signValue * (whole + fraction);
            }
         }
      }
   }


   private static long parseWhole(String text)
   {
      if(text == null || text.length() == 0)
      {
         return 0L;
      }
      else
      {
         int digits = 4;
         // Integer.parseInt throws NumberFormatException on text it cannot read; the four
         // multiplications then apply the 10^4 scale in long arithmetic.
         long value = Integer.parseInt(text);

         int i;
         for(i = 0; i < digits; ++i)
         {
            value *= 10;
         }

         return value;
      }
   }


   private static String padDigits(long fraction, int scale, int digits)
   {
      StringBuffer padded = new StringBuffer();
      StringBuffer plain;
      (plain = new StringBuffer()).append(fraction);

      int i;
      // Left-pads to scale digits so leading zeros survive, e.g. 49 at scale 4 becomes "0049"; the
      // right-padding below keeps the final cut in range.
      for(i = 0; i < scale - plain.length(); ++i)
      {
         padded.append("0");
      }

      padded.append(fraction);

      while(padded.length() < digits)
      {
         padded.append("0");
      }

      return padded.toString().substring(0, digits);
   }


   public static int binarySearch(int[] values, int low, int high, int target, int tolerance)
   {
      if(low > high)
      {
         return -1;
      }
      else
      {
         // values[low..high] must be sorted ascending. Any element within tolerance counts, so the
         // first one met is returned, not always the closest: {10, 20, 30} with target 22 and
         // tolerance 3 returns 1. An empty range gives -1.
         int mid = (low + high) / 2;
         return target == values[mid] || Math.abs(target - values[mid]) <= tolerance?mid:(target > values[mid]?binarySearch(values, mid + 1, high, target, tolerance):binarySearch(values, low, mid - 1, target, tolerance));
      }
   }


   public static final int readLine(StringBuffer buffer, String text, int start, int end)
   {
      buffer.setLength(0);
      int lineEnd;
      if((lineEnd = text.indexOf("\r\n", start)) >= start)
      {
         buffer.append(text.substring(start, lineEnd));
         return lineEnd + 2;
      }
      else
      {
         // Without a CRLF the rest up to end is taken, and end + 2 is returned as if a terminator
         // had followed.
         buffer.append(text.substring(start, end));
         return end + 2;
      }
   }


   // reads one line of two-byte characters
   public static final int readLineBytes(StringBuffer buffer, byte[] bytes, int start, int end)
   {
      buffer.setLength(0);
      int pos = start;

      while(pos < end)
      {
         char ch = (char)PacketBuffer.readLe(bytes, pos, 2);
         pos += 2;
         switch(ch)
         {
         case '\n':
            return pos;
         // A CR ends the line only when LF follows; otherwise both characters are kept.
         case '\r':
            ch = (char)PacketBuffer.readLe(bytes, pos, 2);
            pos += 2;
            if(ch == 10)
            {
               return pos;
            }

            buffer.append('\r');
            buffer.append(ch);
            break;
         default:
            buffer.append(ch);
         }
      }

      return pos;
   }


   public static final void drawVerticalArrow(Graphics g, boolean right, int x, int y, int size)
   {
      byte offset = 0;
      int column;
      int span;
      if(right)
      {
         // Draws a filled triangle column by column: column x is one pixel and each next column
         // adds one above and one below, so size 3 ends with 5 pixels at x+2.
         for(column = x; column < x + size; ++column)
         {
            span = 2 * (column - x) + 1;
            g.drawLine(column, offset + y - span / 2, column, offset + y + span / 2);
         }

      }
      else
      {
         for(column = x; column > x - size; --column)
         {
            // span is negative here, but division by two truncates toward zero, so column x-1
            // still covers y-1 to y+1, mirroring the triangle to the left of x.
            span = 2 * (column - x) - 1;
            g.drawLine(column, offset + y - span / 2, column, offset + y + span / 2);
         }

      }
   }


   public static final void drawHorizontalArrow(Graphics g, boolean down, int x, int y, int size)
   {
      byte offset = 0;
      int row;
      int span;
      if(down)
      {
         // The same triangle built from rows, widening below y when down is true and above it
         // otherwise.
         for(row = y; row < y + size; ++row)
         {
            span = 2 * (row - y) + 1;
            g.drawLine(offset + x - span / 2, row, offset + x + span / 2, row);
         }

      }
      else
      {
         for(row = y; row > y - size; --row)
         {
            span = 2 * (row - y) - 1;
            g.drawLine(offset + x - span / 2, row, offset + x + span / 2, row);
         }

      }
   }


   public static void fillGradient(Graphics g, int x, int y, int width, int height, boolean vertical, int startColor, int endColor, int reserved)
   {
      int startRed = startColor >> 16 & 255;
      int startGreen = startColor >> 8 & 255;
      int startBlue = startColor & 255;
      int endRed = endColor >> 16 & 255;
      int endGreen = endColor >> 8 & 255;
      int endBlue = endColor & 255;
      int rows = height;

      for(int row = 0; row < rows; ++row)
      {
         // The start colour's weight is |80 - percent of height|. It is 80% on the top row, 0%
         // around 80% of the way down, then rises again; with 10 rows, row 5 is 30% start and 70%
         // end.
         int startWeight = Math.abs(80 - row * 100 / rows);
         int endWeight = 100 - startWeight;
         g.setColor((startRed * startWeight + endRed * endWeight) / 100, (startGreen * startWeight + endGreen * endWeight) / 100, (startBlue * startWeight + endBlue * endWeight) / 100);
         g.drawLine(x, row + y, width + x, row + y);
      }
   }


   public static final byte[] xorBytes(byte[] bytes)
   {
      if(bytes != null)
      {
         int i;
         // Changes even indexes in place with a fixed mask, so a second call restores the input.
         for(i = 0; i < bytes.length; i += 2)
         {
            bytes[i] = (byte)(bytes[i] ^ 36);
         }
      }

      return bytes;
   }


   public static final String substringBefore(String text, int start, String end)
   {
      return text.substring(start, text.indexOf(end, start));
   }


   public static final String extractTag(String text, String tag)
   {
      String openTag = "<" + tag + ">";
      String closeTag = "</" + tag + ">";
      int pos;
      if((pos = text.indexOf(openTag)) >= 0)
      {
         int start = pos + openTag.length();
         if((pos = text.indexOf(closeTag, start)) >= 0 && start >= 0 && pos > start)
         {
            text = text.substring(start, pos);
         }
         else
         {
            text = null;
         }
      }
      else
      {
         text = null;
      }

      return text;
   }


   public static final String extractTagFrom(String text, String tag, int from)
   {
      String openTag = "<" + tag + ">";
      String closeTag = "</" + tag + ">";
      // If the opening tag is absent, from becomes its length minus one, which the check below
      // rejects: for "<b>", from is 2 and the result is null.
      from = text.indexOf(openTag, from) + openTag.length();
      int end = text.indexOf(closeTag, from);
      if(from >= openTag.length() && end >= 0 && end > from)
      {
         text = text.substring(from, end);
      }
      else
      {
         text = null;
      }

      return text;
   }


   public static void saveAll()
   {
      try
      {
         // Encodes, in order, the profile name, a two-byte count with four-byte colorTable
         // entries, then a two-byte count and each saved item. A null savedItems counts as 0, and
         // any exception is ignored.
         PacketBuffer codec = new PacketBuffer(1024);
         PacketBuffer.writeStringField(codec, Config.profileName);
         int count = PageCanvas.colorTable.length;
         PacketBuffer.writeIntField(codec, count, 2);

         int i;
         for(i = 0; i < count; ++i)
         {
            PacketBuffer.writeIntField(codec, PageCanvas.colorTable[i], 4);
         }

         count = 0;
         if(Config.savedItems != null)
         {
            count = Config.savedItems.length;
         }

         PacketBuffer.writeIntField(codec, count, 2);

         for(i = 0; i < count; ++i)
         {
            Config.savedItems[i].write(codec);
         }
      }
      catch(Exception e)
      {
         ;
      }
   }


   public static long toLong(byte[] bytes)
   {
      long result = 0L;
      long digit = 0L;

      // Reads ASCII hex digits in either case, with index i weighted by 16^(7-i) and non-hex bytes
      // counted as 0. "000000FF" gives 255, while a short input is left-aligned, so "FF" gives
      // 0xFF000000.
      for(int i = bytes.length - 1; i >= 0; --i)
      {
         digit = 0L;
         long value = bytes[i];
         if(value > 47L && value < 58L)
         {
            digit = value - 48L;
         }
         else if(value > 64L && value < 71L)
         {
            digit = value - 55L;
         }
         else if(value > 96L && value < 103L)
         {
            digit = value - 87L;
         }

         long shift = (7 - i) << 2;
         result += digit << (int)shift;
      }

      return result;
   }


   public static final String truncateText(String text, int maxWidth, Font font)
   {
      int width = 0;
      int length = 0;
      if(text == null)
      {
         length = 0;
      }
      else
      {
         length = text.length();
      }

      int count;
      // Text that fits, or null, is returned unchanged.
      for(count = 0; count < length; ++count)
      {
         width += font.charWidth(text.charAt(count));
         if(width >= maxWidth)
         {
            break;
         }
      }

      if(count < length)
      {
         String ellipsis = "...";
         int kept = 0;
         kept = (text = text.substring(0, count)).length();
         int ellipsisWidth = font.stringWidth(ellipsis);
         int removed = 0;

         // drop characters from the end until the ellipsis fits
         for(int i = kept - 1; i >= 0; --i)
         {
            removed += font.charWidth(text.charAt(i));
            if(removed >= ellipsisWidth)
            {
               // Example with 6-pixel characters, maxWidth 30 and a 12-pixel ellipsis: "abcdefgh"
               // is cut to "abcd" and becomes "ab...". Text narrower than the ellipsis is returned
               // cut but without one.
               text = text.substring(0, i) + ellipsis;
               break;
            }
         }
      }

      return text;
   }
}
