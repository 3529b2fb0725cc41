package com.fenrovex.image;

import com.google.inject.AbstractModule;

public class ImageServiceModule extends AbstractModule {

  /**
   * Binds the service interface to the implementation.
   */
  @Override
  protected void configure() {
    // Each injection gets a new ImageServiceImpl, since no scope is declared.
    bind(ImageService.class).to(ImageServiceImpl.class);
  }

}
