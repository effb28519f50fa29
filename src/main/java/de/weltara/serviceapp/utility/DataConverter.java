/*
 * Reads a whole asset file into one string decoded with App.ENCODING, closing the stream even when
 * reading fails; a missing asset surfaces as the IOException from open.
 */
package de.weltara.serviceapp.utility;

import android.content.Context;

import de.weltara.serviceapp.App;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DataConverter {

    /**
     * Reads the whole text of an asset file.
     */
    public static String readAssetFile(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            return IOUtils.toString(in, App.ENCODING);
        } finally {
            in.close();
        }
    }
}
