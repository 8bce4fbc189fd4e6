package app.introspect;

import java.io.Serializable;

/*
 * Serializable base for annotated entities
 */
public abstract class SerializableBase extends y2.a_2
        implements Serializable {
}
