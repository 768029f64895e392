package com.garlevel.api.client.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.io.IOException;
import java.util.Date;

/**
 * Writes a date as ISO-8601 text in UTC with milliseconds, e.g. "2024-01-05T17:00:00.000+00:00",
 * the form Jackson's default date parsing reads back.
 */
public class DateSerializer extends StdSerializer<Date> {

  private static final long serialVersionUID = 1L;

  public DateSerializer() {
    super(Date.class);
  }

  @Override
  public void serialize(Date value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {
    // A fresh format per call, so no format instance is shared between threads. The colon gives
    // "+00:00" rather than "+0000", so epoch 0 becomes "1970-01-01T00:00:00.000+00:00".
    gen.writeString(new StdDateFormat().withColonInTimeZone(true).format(value));
  }
}
