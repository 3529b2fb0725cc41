package com.fenrovex.image;

import javax.ws.rs.core.StreamingOutput;

/**
 * Contract for fetching an image by bucket and name as a stream written into the HTTP response.
 */
public interface ImageService {
  /**
   * Returns a StreamingOutput that writes the image content.
   * @param bucketName represents the selected bucket where the image is found.
   * @param imageName a String with the name of the image.
   * @return a StreamingOutput that downloads the image into the response stream.
   */
  StreamingOutput downloadImage(String bucketName, String imageName);
}
