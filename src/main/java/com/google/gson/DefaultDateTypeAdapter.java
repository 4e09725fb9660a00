/*
 * Gson adapter converting java.util.Date, java.sql.Date or Timestamp to strings and back. Each
 * constructor builds an ordered list of formats: the US-locale one first, then the default-locale
 * one when that differs. For style-based formats on Java 9+, a pre-Java-9 US format follows.
 * Writing uses only the first format; reading tries each in order, then ISO 8601, and converts the
 * result to the configured date class. Both paths lock the format list because DateFormat
 * instances keep mutable parsing state.
 */
package com.google.gson;

import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class DefaultDateTypeAdapter extends TypeAdapter<Date> {
  private final Class<? extends Date> dateType;
  private final List<DateFormat> dateFormats = new ArrayList<DateFormat>();

  public DefaultDateTypeAdapter(Class<? extends Date> type, int dateStyle, int timeStyle) {
    this.dateType = verifyDateType(type);
    dateFormats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
    if (!Locale.getDefault().equals(Locale.US)) {
      dateFormats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
    }
    if (com.google.gson.internal.JavaVersion.isJava9OrLater()) {
      // Lets strings in the older US layout still parse on newer runtimes.
      dateFormats.add(com.google.gson.internal.PreJava9DateFormatProvider.getUsDateTimeFormat(dateStyle, timeStyle));
    }
  }

  DefaultDateTypeAdapter(Class<? extends Date> type, String datePattern) {
    this.dateType = verifyDateType(type);
    dateFormats.add(new SimpleDateFormat(datePattern, Locale.US));
    if (!Locale.getDefault().equals(Locale.US)) {
      dateFormats.add(new SimpleDateFormat(datePattern));
    }
  }

  private static Class<? extends Date> verifyDateType(Class<? extends Date> type) {
    if (type != Date.class && type != java.sql.Date.class && type != Timestamp.class) {
      throw new IllegalArgumentException("Date type must be one of " + Date.class + ", "
          + Timestamp.class + ", or " + java.sql.Date.class + " but was " + type);
    }
    return type;
  }

  @Override public void write(JsonWriter out, Date value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    // DateFormat is not thread-safe, so formatting holds the list's lock; the list always has the
    // US format at index 0.
    synchronized (dateFormats) {
      DateFormat dateFormat = dateFormats.get(0);
      String dateFormatAsString = dateFormat.format(value);
      out.value(dateFormatAsString);
    }
  }

  @Override public Date read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    Date date = deserializeToDate(in.nextString());
    if (dateType == Date.class) {
      return date;
    } else if (dateType == Timestamp.class) {
      // The subclass is rebuilt from the parsed Date's epoch milliseconds.
      return new Timestamp(date.getTime());
    } else if (dateType == java.sql.Date.class) {
      return new java.sql.Date(date.getTime());
    } else {
      // This must never happen: type is verified in the constructor
      throw new AssertionError();
    }
  }

  private Date deserializeToDate(String json) {
    synchronized (dateFormats) {
      for (DateFormat format : dateFormats) {
        try {
          // The first format that parses wins; a ParseException moves on to the next format.
          return format.parse(json);
        } catch (ParseException ignored) {}
      }
      try {
        // ISO 8601 is the last fallback; if it fails, the input string is wrapped in a
        // JsonSyntaxException.
        return ISO8601Utils.parse(json, new ParsePosition(0));
      } catch (ParseException e) {
        throw new JsonSyntaxException(json, e);
      }
    }
  }

  @Override public String toString() {
    DateFormat defaultFormat = dateFormats.get(0);
    // Only SimpleDateFormat exposes its pattern; style-based formats are shown by their class name
    // instead.
    if (defaultFormat instanceof SimpleDateFormat) {
      return "DefaultDateTypeAdapter(" + ((SimpleDateFormat) defaultFormat).toPattern() + ")";
    } else {
      return "DefaultDateTypeAdapter(" + defaultFormat.getClass().getSimpleName() + ")";
    }
  }
}
