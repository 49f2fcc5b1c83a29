/*
 * Wraps a File as a Glide SimpleResource, which hands back that same File.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.load.resource.SimpleResource;
import java.io.File;

public class FileSource
  extends SimpleResource<File> {

  public FileSource(File file) {
    super(file);
  }

}
