package com.galrara.midp.runtime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;

/**
 * Reads the main attributes of a JAR manifest: the lines before the first blank line, in UTF-8,
 * with continuation lines.
 */
final class ManifestParser {
    Hashtable parse(InputStream aInputStream, Hashtable aProperties) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(aInputStream, "UTF-8"));
        StringBuffer main = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null && line.length() > 0) {
            main.append(line).append('\n');
        }
        return new JADFile(null, "UTF-8").load(aProperties, new StringReader(main.toString()));
    }
}
