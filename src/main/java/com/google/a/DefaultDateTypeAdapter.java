package com.google.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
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

final class DefaultDateTypeAdapter extends TypeAdapter {
  private final Class<? extends Date> a;
  private final List<DateFormat> b = new ArrayList<DateFormat>();

  public DefaultDateTypeAdapter(Class<? extends Date> type, int dateStyle, int timeStyle) {
    this.a = a(type);
    // The US-locale format is added first, so writing always uses it and reading tries it first.
    b.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
    // The default-locale format is added only when it differs from US, which avoids a duplicate
    // attempt.
    if (!Locale.getDefault().equals(Locale.US)) {
      b.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
    }
    if (com.google.gson.internal.JavaVersion.isJava9OrLater()) {
      b.add(com.google.gson.internal.PreJava9DateFormatProvider.getUsDateTimeFormat(dateStyle, timeStyle));
    }
  }

  DefaultDateTypeAdapter(Class<? extends Date> type, String datePattern) {
    this.a = a(type);
    b.add(new SimpleDateFormat(datePattern, Locale.US));
    if (!Locale.getDefault().equals(Locale.US)) {
      b.add(new SimpleDateFormat(datePattern));
    }
  }

  private static Class<? extends Date> a(Class<? extends Date> type) {
    // Only these three types are accepted, so read never reaches its final branch.
    if (type != Date.class && type != java.sql.Date.class && type != Timestamp.class) {
      throw new IllegalArgumentException("Date type must be one of " + Date.class + ", "
          + Timestamp.class + ", or " + java.sql.Date.class + " but was " + type);
    }
    return type;
  }

  @Override public Object read(JsonReader in) throws IOException {
    return a(in);
  }

  @Override public void write(JsonWriter out, Object value) throws IOException {
    a(out, (Date) value);
  }

  public void a(JsonWriter out, Date value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    // The shared formats are used only under this lock, because DateFormat instances keep mutable
    // state.
    synchronized (b) {
      DateFormat dateFormat = b.get(0);
      String dateFormatAsString = dateFormat.format(value);
      out.value(dateFormatAsString);
    }
  }

  public Date a(JsonReader in) throws IOException {
    // A JSON null is consumed and read as a null Date.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    Date date = a(in.nextString());
    if (a == Date.class) {
      return date;
    } else if (a == Timestamp.class) {
      // The subtypes are rebuilt from the parsed milliseconds.
      return new Timestamp(date.getTime());
    } else if (a == java.sql.Date.class) {
      return new java.sql.Date(date.getTime());
    } else {
      // This must never happen: type is verified in the constructor
      throw new AssertionError();
    }
  }

  private Date a(String json) {
    synchronized (b) {
      // Formats are tried in insertion order, and the first one that succeeds wins.
      for (DateFormat format : b) {
        try {
          return format.parse(json);
        } catch (ParseException ignored) {}
      }
      try {
        if (false) {
          throw (ParseException) null;
        }
        // ISO 8601 is the last resort, parsed from the start of the string.
        return ISO8601Utils.parse(json, new ParsePosition(0));
      } catch (ParseException e) {
        // The failure keeps both the unparsed text and its cause.
        throw new JsonSyntaxException(json, e);
      }
    }
  }

  @Override public String toString() {
    DateFormat defaultFormat = b.get(0);
    if (defaultFormat instanceof SimpleDateFormat) {
      return "DefaultDateTypeAdapter(" + ((SimpleDateFormat) defaultFormat).toPattern() + ")";
    } else {
      return "DefaultDateTypeAdapter(" + defaultFormat.getClass().getSimpleName() + ")";
    }
  }
}
