/*
 * Copies character data from readers or streams to writers in 4096-char chunks, and reads a whole
 * InputStream into a String using the platform default charset; no stream is closed here.
 */
package com.velvetec.compat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IoUtils {
  public static final char fileSeparator = File.separatorChar;
  public static final String lineSeparator;

  static {
    // Printing an empty line into a string buffer captures the separator PrintWriter uses on this
    // platform.
    final StringWriter buffer = new StringWriter(4);
    final PrintWriter out = new PrintWriter(buffer);
    out.println();
    lineSeparator = buffer.toString();
  }
  

  public static String readToString(InputStream in) throws IOException{
    StringWriter writer = new StringWriter();
    copyStreamToWriter(in, writer);
    return writer.toString();
  }

  public static long copyLarge(Reader input, Writer output)
          throws IOException {
      char[] buffer = new char[4096];
      long count = 0;
      int n = 0;
      while (-1 != (n = input.read(buffer))) {
          output.write(buffer, 0, n);
          count += n;
      }
      return count;
  }

  public static void copyStreamToWriter(InputStream inputStream, Writer writer) throws IOException{
    copyReaderToWriter(new InputStreamReader(inputStream), writer);
  }

  public static int copyReaderToWriter(Reader src, Writer dst)throws IOException{
      long count = copyLarge(src, dst);
      // The data is fully copied either way; only the returned count becomes -1 when it exceeds
      // Integer.MAX_VALUE.
      if (count > Integer.MAX_VALUE) {
          return -1;
      }
      return (int) count;
  }
}
