/*
 * Jackson serializer that writes a Vendor as an object holding only its id, leaving out the name.
 */
package com.garlevel.api.client.serializers;

import com.garlevel.api.client.resources.Vendor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a vendor as its id alone, e.g. {"id":5}.
 */
public class VendorSerializer extends StdSerializer<Vendor> {

  private static final long serialVersionUID = 1L;

  public VendorSerializer() {
    super(Vendor.class);
  }

  @Override
  public void serialize(Vendor value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {
    gen.writeStartObject();
    // The Integer id goes through writeObjectField, so a null id is written as null. For example,
    // id 5 gives {"id":5}.
    gen.writeObjectField("id", value.getId());
    gen.writeEndObject();
  }
}
