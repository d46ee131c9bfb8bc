/*
 * A subclass of mp4parser's IsoFile that adds nothing beyond two constructors, each passing its
 * argument straight to the superclass parser.
 */
package com.galvera.Galvera.session;

import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.DataSource;

import java.io.IOException;

/**
 * An MP4 file's boxes, read from a path or a data source.
 */
public class IsoReader extends IsoFile {

	public IsoReader(String path) throws IOException {
		super(path);
	}

	public IsoReader(DataSource dataSource) throws IOException {
		super(dataSource);
	}
}
