package com.torvolio.ecg.pdf.buildconfig;

import java.io.File;

/**
 * A ValueSource typed to File. The constructor only hands the file to ValueSource.
 */
public class FileSource
  extends ValueSource<File> {

  public FileSource(File file) {
    super(file);
  }

}
