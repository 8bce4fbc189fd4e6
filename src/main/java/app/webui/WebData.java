/*
 * Serializable record of a named web resource's encoding, bytes and flags.
 */
package app.webui;

import java.io.Serializable;

public class WebData implements Serializable {
    public String name, encoding;
    public byte[] content;
    public boolean compressed, cached;
}
