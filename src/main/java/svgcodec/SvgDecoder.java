/*
 * decode reads the whole stream with androidsvg and wraps the parsed SVG in a SimpleResource that
 * Glide can hold.
 */
package svgcodec;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/** Glide decoder: an SVG document from a stream (androidsvg). */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        // Accepts every stream without looking at its content.
        return true;
    }

    @Override
    public Resource<SVG> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
            throws IOException {
        try {
            // width and height are not used, so the parse ignores the requested size.
            return new SimpleResource<>(SVG.getFromInputStream(source));
        } catch (SVGParseException e) {
            // A parse failure is rethrown as the IOException that decode declares, with the
            // original error kept as its cause.
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
