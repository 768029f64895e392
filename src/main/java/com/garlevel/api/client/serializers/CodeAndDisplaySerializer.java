/*
 * Jackson serializer that writes a CodeAndDisplay as an object with one field, leaving out the
 * display text.
 */
package com.garlevel.api.client.serializers;

import com.garlevel.api.client.resources.CodeAndDisplay;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a coded value as its code alone, e.g. {"code":"approved"}.
 */
public class CodeAndDisplaySerializer extends StdSerializer<CodeAndDisplay> {

  private static final long serialVersionUID = 1L;

  /**
   * Passes the handled type to StdSerializer, which reports it as the type this serializer writes.
   */
  public CodeAndDisplaySerializer() {
    super(CodeAndDisplay.class);
  }

  @Override
  public void serialize(CodeAndDisplay value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {
    gen.writeStartObject();
    // The display is never written: code approved with display Approved produces
    // {"code":"approved"}, and a null code is written as null.
    gen.writeStringField("code", value.getCode());
    gen.writeEndObject();
  }
}
