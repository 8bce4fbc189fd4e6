package app.introspect;

import com.fasterxml.jackson.databind.introspect.Annotated;

import java.io.Serializable;

/*
 * Serializable base for annotated entities
 */
public abstract class SerializableBase extends Annotated
        implements Serializable {
}
