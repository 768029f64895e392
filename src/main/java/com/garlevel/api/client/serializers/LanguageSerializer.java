/*
 * Jackson serializer that writes a Language as an object holding only its code, leaving out the
 * display name.
 */
package com.garlevel.api.client.serializers;

import com.garlevel.api.client.resources.Language;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a language as its code alone, e.g. {"languageCode":"fr"}.
 */
public class LanguageSerializer extends StdSerializer<Language> {

  private static final long serialVersionUID = 1L;

  public LanguageSerializer() {
    super(Language.class);
  }

  @Override
  public void serialize(Language value, JsonGenerator gen, SerializerProvider provider)
      throws IOException {
    gen.writeStartObject();
    // The code is written exactly as stored, with no change of case. For example, code fr with
    // display French gives {"languageCode":"fr"}.
    gen.writeStringField("languageCode", value.getLanguageCode());
    gen.writeEndObject();
  }
}
