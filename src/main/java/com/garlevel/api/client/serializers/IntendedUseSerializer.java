/*
 * Jackson serializer that writes an IntendedUse as an object holding only its id, leaving out the
 * name.
 */
package com.garlevel.api.client.serializers;

import com.garlevel.api.client.resources.IntendedUse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes an intended use as its id alone, e.g. {"id":3}.
 */
public class IntendedUseSerializer extends StdSerializer<IntendedUse> {

  private static final long serialVersionUID = 1L;

  /**
   * Passes the handled type to StdSerializer, which reports it as the type this serializer
   * handles.
   */
  public IntendedUseSerializer() {
    super(IntendedUse.class);
  }

  @Override
  public void serialize(IntendedUse value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {
    gen.writeStartObject();
    // writeObjectField takes the Integer id as it is, so a null id is written as "id":null. For
    // example, id 3 gives {"id":3}.
    gen.writeObjectField("id", value.getId());
    gen.writeEndObject();
  }
}
